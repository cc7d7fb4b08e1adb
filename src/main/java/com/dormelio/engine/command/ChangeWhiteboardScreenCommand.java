package com.dormelio.engine.command;

/**
 * Command implementation which changes the displayed screen of the whiteboard
 * module to the screen named by its parameters.
 *
 */
public interface ChangeWhiteboardScreenCommand extends Command
{
    /**
     * Sets the name or number of the screen to show (the "screen" parameter).
     */
    public void setScreen(String screen);

    /**
     * Determines if the search for the screen starts from the current screen group.
     */
    public void setSearchFromScreenGroup(boolean searchFromScreenGroup);

    /**
     * Determines if the subtopics of the screen group are searched as well.
     */
    public void setSearchSubTopics(boolean searchSubTopics);
}
