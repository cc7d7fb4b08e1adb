package com.dormelio.engine.command;

/**
 * Command implementation which starts a web tour.
 *
 */
public interface StartWebTourCommand extends Command
{
    /**
     * Sets the URL the tour starts at (the "url" parameter).
     */
    public void setURL(String url);
}
