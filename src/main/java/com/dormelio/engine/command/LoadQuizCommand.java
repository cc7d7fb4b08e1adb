package com.dormelio.engine.command;

/**
 * Command implementation which loads a quiz library file into the quiz module
 * of the live session.
 *
 */
public interface LoadQuizCommand extends Command
{
    /**
     * Sets the file to load.
     *
     * @param fileURL the URL of the quiz library file
     */
    public void setFile(String fileURL);
}
