package com.dormelio.engine.command;

/**
 * Command implementation which can raise a hand for the current user.
 *
 */
public interface RaiseHandCommand extends Command
{
}
