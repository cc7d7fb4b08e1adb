package com.dormelio.engine.command;

/**
 * Command implementation which stops presenting content.
 *
 */
public interface StopPresentingCommand extends Command
{
}
