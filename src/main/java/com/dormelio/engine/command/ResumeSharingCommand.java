package com.dormelio.engine.command;

/**
 * Command implementation which resumes paused application or screen sharing.
 *
 */
public interface ResumeSharingCommand extends Command
{
}
