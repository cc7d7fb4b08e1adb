package com.dormelio.engine.command;

/**
 * Command implementation which creates as many breakout rooms as groups of the
 * given size need and splits the participants among them.
 *
 */
public interface CreateRoomsAndSplitCommand extends Command
{
    /**
     * Sets the number of participants of a group (the "groupSize" parameter).
     */
    public void setGroupSize(int groupSize);

    /**
     * Sets the name the rooms' names are built from (the "baseRoomName" parameter).
     */
    public void setBaseRoomName(String baseRoomName);

    /**
     * Determines if moderators are split too (the "includeModerators" parameter).
     */
    public void setIncludeModerators(boolean includeModerators);
}
