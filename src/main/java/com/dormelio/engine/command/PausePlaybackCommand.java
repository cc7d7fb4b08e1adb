package com.dormelio.engine.command;

/**
 * Command implementation which can pause a currently playing playback session.
 *
 */
public interface PausePlaybackCommand extends Command
{
}
