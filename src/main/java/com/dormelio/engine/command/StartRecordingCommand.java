package com.dormelio.engine.command;

/**
 * Command implementation which starts recording the session.
 *
 */
public interface StartRecordingCommand extends Command
{
}
