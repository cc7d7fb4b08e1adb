package com.dormelio.engine.command;

/**
 * Command implementation which stops transmitting video.
 *
 */
public interface StopVideoCommand extends Command
{
}
