package com.dormelio.engine.command;

/**
 * Command implementation which sets whose profiles the participants may view.
 *
 */
public interface SetViewableProfilesCommand extends Command
{
    /**
     * Returns the names of the modes that {@link #setMode} accepts.
     */
    public String[] getAvailableModes();

    /**
     * Sets the mode, one of {@link #getAvailableModes}.
     */
    public void setMode(String mode);
}
