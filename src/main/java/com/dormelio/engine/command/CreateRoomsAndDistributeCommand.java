package com.dormelio.engine.command;

/**
 * Command implementation which creates a number of breakout rooms and distributes
 * the participants among them.
 *
 */
public interface CreateRoomsAndDistributeCommand extends Command
{
    /**
     * Sets the number of rooms to create (the "roomCount" parameter).
     */
    public void setRoomCount(int roomCount);

    /**
     * Sets the name the rooms' names are built from (the "baseRoomName" parameter).
     */
    public void setBaseRoomName(String baseRoomName);

    /**
     * Determines if moderators are distributed too (the "includeModerators" parameter).
     */
    public void setIncludeModerators(boolean includeModerators);
}
