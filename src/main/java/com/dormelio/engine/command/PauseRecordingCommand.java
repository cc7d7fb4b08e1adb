package com.dormelio.engine.command;

/**
 * Command implementation which pauses the recording of the session.
 *
 */
public interface PauseRecordingCommand extends Command
{
}
