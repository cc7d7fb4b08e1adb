package com.dormelio.engine.command;

/**
 * Command implementation which can lower any previously raised hand from
 * the end-user or currently selected end-user.
 *
 */
public interface LowerHandCommand extends Command
{
}
