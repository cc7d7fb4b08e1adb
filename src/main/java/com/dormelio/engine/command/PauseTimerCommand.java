package com.dormelio.engine.command;

/**
 * Command implementation which pauses the session timer.
 *
 */
public interface PauseTimerCommand extends Command
{
}
