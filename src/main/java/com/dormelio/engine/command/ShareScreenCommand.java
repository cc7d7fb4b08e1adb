package com.dormelio.engine.command;

/**
 * Command implementation which shares the whole screen.
 *
 */
public interface ShareScreenCommand extends Command
{
    /**
     * Determines if the sharing is presented to the participants (the "presenting" parameter).
     */
    public void setPresenting(boolean presenting);
}
