package com.dormelio.engine.command;

/**
 * Command implementation which starts transmitting audio.
 *
 */
public interface TransmitAudioCommand extends Command
{
}
