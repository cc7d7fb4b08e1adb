package com.dormelio.engine.command;

/**
 * Command implementation which starts transmitting video.
 *
 */
public interface TransmitVideoCommand extends Command
{
}
