package com.dormelio.engine.command;

/**
 * Command implementation which stops the session timer.
 *
 */
public interface StopTimerCommand extends Command
{
}
