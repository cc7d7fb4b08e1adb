package com.dormelio.engine.command;

/**
 * Command implementation which loads a whiteboard file into the whiteboard module,
 * placed by one of the available actions relative to a screen.
 *
 */
public interface LoadWhiteboardCommand extends Command
{
    /**
     * Sets the URL of the whiteboard file to load (the "file" parameter).
     */
    public void setFile(String fileURL);

    /**
     * Returns the names of the actions that {@link #setAction} accepts.
     */
    public String[] getAvailableActions();

    /**
     * Sets how the loaded screens are placed, one of {@link #getAvailableActions}.
     */
    public void setAction(String action);

    /**
     * Sets the name or number of the screen the action applies to (the "screen" parameter).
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
