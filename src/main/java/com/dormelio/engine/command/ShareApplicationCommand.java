package com.dormelio.engine.command;

import com.dormelio.engine.model.ShareableApplication;

/**
 * Command implementation which shares the windows of one application.
 *
 */
public interface ShareApplicationCommand extends Command
{
    /**
     * Returns the running applications that match the requested name, or null if none does.
     */
    public ShareableApplication[] getMatchingApplications(String requestedApplication);

    /**
     * Returns every application that can be shared.
     */
    public ShareableApplication[] getAvailableApplications();

    /**
     * Sets the application to share, by its path, its ID, or both.
     */
    public void setApplication(String path, Object uid);

    /**
     * Determines if the screen's menu bar is shared too (the "includeScreenMenuBar" parameter).
     */
    public void setIncludeScreenMenuBar(boolean includeScreenMenuBar);

    /**
     * Determines if the sharing is presented to the participants (the "presenting" parameter).
     */
    public void setPresenting(boolean presenting);
}
