package com.dormelio.engine.command;

/**
 * Command implementation which loads a multimedia file into the session.
 *
 */
public interface LoadMultimediaCommand extends Command
{
    /**
     * Sets the URL of the multimedia file to load (the "file" parameter).
     */
    public void setFile(String fileURL);
}
