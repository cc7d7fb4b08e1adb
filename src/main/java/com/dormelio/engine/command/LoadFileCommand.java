package com.dormelio.engine.command;

/**
 * Command implementation which hands a file out to the participants of the session.
 *
 */
public interface LoadFileCommand extends Command
{
    /**
     * Sets the URL of the file to load (the "file" parameter).
     */
    public void setFile(String fileURL);

    /**
     * Determines if the participants are asked before the file is loaded (the
     * "promptParticipants" parameter).
     */
    public void setPromptParticipants(boolean promptParticipants);
}
