package com.dormelio.engine.command;

/**
 * Command implementation which plays a loaded multimedia file.
 *
 */
public interface PlayMultimediaCommand extends Command
{
    /**
     * Sets the name of the multimedia file to play (the "fileName" parameter).
     */
    public void setFileName(String fileName);
}
