package com.dormelio.engine.command;

/**
 * Command implementation which adds a named index entry to the recording of the
 * current session.
 *
 */
public interface AddRecordingIndexEntryCommand extends Command
{
    /**
     * Sets the name of the index entry (the "entryName" parameter).
     */
    public void setEntryName(String entryName);
}
