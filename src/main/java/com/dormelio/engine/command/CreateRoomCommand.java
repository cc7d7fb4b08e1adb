package com.dormelio.engine.command;

/**
 * Command implementation which creates a breakout room.
 *
 */
public interface CreateRoomCommand extends Command
{
    /**
     * Sets the name of the room to create (the "roomName" parameter).
     */
    public void setRoomName(String roomName);
}
