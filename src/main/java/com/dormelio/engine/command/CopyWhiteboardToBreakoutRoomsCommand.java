package com.dormelio.engine.command;

/**
 * Command implementation which can copy one screen of a bitmap whiteboard to any
 * number of breakout rooms.
 *
 */
public interface CopyWhiteboardToBreakoutRoomsCommand extends Command
{
    /** Parameter name for the screen number to be copied, if not the current. */
    public static final String PARAM_SCREEN = "screen";

    /** Parameter name which determines if the search is to occur from the
     * current screen group as set by the {@link #PARAM_SCREEN} parameter. */
    public static final String PARAM_SEARCH_FROM_SCREEN_GROUP =
            "searchFromScreenGroup";

    /** Parameter name which determines if the subtopics of the
     * current screen group as set by the index parameter should be searched. */
    public static final String PARAM_SEARCH_SUB_TOPICS =
            "searchSubTopics";

    /** Parameter name for a String array of the room names to copy to,
     * with the underlying array as returned by {@link #getAvailableBreakoutRooms}.*/
    public static final String PARAM_ROOMS = "rooms";

    /**
     * Sets the index of the screen to be copied, or if not specified, indicates
     * the currently displayed screen will be copied.  The passed in value will be
     * validated to be within the range of the displayed screen, and if it is not
     * present, will default to the current screen being displayed.
     */
    public void setScreen(String index);

    /**
     * Determines if the search is to occur from the current screen group
     * as defined by the index specified (or defaulted) with
     * {@link #setScreen(String)}.  The default is to search from just the passed in
     * screen or the current screen and not restrict by a group.
     * The passed in index will
     * be treated as the starting point for the
     * group of screens to search from, so any one of the screens in the group
     * will be sufficient to include all of the group for finding
     * duplicates.
     */
    public void setSearchFromScreenGroup(boolean searchFromScreenGroup);

    /**
     *  Determines if the subtopics of the screen group as defined
     * by the index specified should be searched to check for possible duplicates.
     */
    public void setSearchSubTopics(boolean searchSubTopics);

    /**
     * Returns an array of all available rooms into which the selected whiteboard
     * screen can be copied.  The names to be returned will not be null nor empty,
     * and will indicate the logical room names.  If no rooms can be detected as
     * available, then an empty String array will be returned, and this command
     * cannot be successfully executed as it has no where to copy the whiteboard.
     *
     * @return  the room names of all available rooms into which the whiteboard
     *          screen can be copied
     */
    public String[] getAvailableBreakoutRooms();

    /**
     * Adds one of the available rooms (as returned by {@link #getAvailableBreakoutRooms})
     * to the list of rooms into which to copy the whiteboard.
     * <p>
     * Like the {@link WhiteboardCopyCommand}, this command requires that the
     * command be explicitly posted to the immediate target destination room.
     */
    public void addBreakoutRoom(String roomName);
}
