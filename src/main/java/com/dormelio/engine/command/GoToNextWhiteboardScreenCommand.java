package com.dormelio.engine.command;

/**
 * Command implementation which shows the next screen of the whiteboard module.
 *
 */
public interface GoToNextWhiteboardScreenCommand extends Command
{
    /**
     * Determines if the move stays within the current topic (the "withinCurrentTopic" parameter).
     */
    public void setWithinCurrentTopic(boolean withinCurrentTopic);
}
