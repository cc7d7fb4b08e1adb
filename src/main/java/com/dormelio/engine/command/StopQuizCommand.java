package com.dormelio.engine.command;

/**
 * Command implementation which stops the quiz that is running in the live
 * session.
 *
 */
public interface StopQuizCommand extends Command
{
}
