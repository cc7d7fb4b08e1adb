package com.dormelio.engine.command;

/**
 * Command implementation which shares a region of the screen.
 *
 */
public interface ShareScreenRegionCommand extends Command
{
    /**
     * Sets the region to share, in screen coordinates (the "region" parameter).
     */
    public void setRegion(int x, int y, int width, int height);

    /**
     * Determines if the sharing is presented to the participants (the "presenting" parameter).
     */
    public void setPresenting(boolean presenting);
}
