package com.dormelio.engine.command;

/**
 * Command implementation which can copy the contents of entire whiteboards from
 * any number of identified breakout rooms into the current main front-page.
 * This only applies to multi-page bitmap whiteboards, and to all screens
 * present within.
 *
 */
public interface CopyWhiteboardsToMainRoomCommand extends Command
{
    /** Parameter name for a String array of the room names to copy to,
     * with the underlying array as returned by {@link #getAvailableBreakoutRooms}.*/
    public static final String PARAM_ROOMS      = "rooms";

    /**
     * Returns an array of all available rooms containing whiteboards from
     * which the whiteboard screen contents can be copied.  The names to
     * be returned will not be null nor empty, and will indicate the logical
     * room names.  If no rooms can be detected as available, then an empty
     * String array will be returned, and this command cannot be successfully
     * executed as it has no where to copy the whiteboard.
     *
     * @return  the room names of all available rooms into which the whiteboard
     *          screen can be copied
     */
    public String[] getAvailableBreakoutRooms();

    /**
     * Adds one of the available rooms (as returned by {@link #getAvailableBreakoutRooms})
     * to the list of rooms from which to copy the whiteboard.
     */
    public void addBreakoutRoom(String roomName);
}
