package com.dormelio.engine.command;

/**
 * Command implementation which resumes the paused session timer.
 *
 */
public interface ResumeTimerCommand extends Command
{
}
