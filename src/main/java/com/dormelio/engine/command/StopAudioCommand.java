package com.dormelio.engine.command;

/**
 * Command implementation which stops transmitting audio.
 *
 */
public interface StopAudioCommand extends Command
{
}
