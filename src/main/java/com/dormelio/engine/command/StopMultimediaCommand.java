package com.dormelio.engine.command;

/**
 * Command implementation which stops the playing multimedia file.
 *
 */
public interface StopMultimediaCommand extends Command
{
}
