package com.dormelio.engine.command;

/**
 * Command implementation which sets the type of the session's poll.
 *
 */
public interface SetPollTypeCommand extends Command
{
    /**
     * Returns the names of the poll types that {@link #setType} accepts.
     */
    public String[] getAvailableTypes();

    /**
     * Sets the poll type, one of {@link #getAvailableTypes}.
     */
    public void setType(String type);
}
