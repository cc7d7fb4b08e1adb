package com.dormelio.engine.command;

/**
 * Command implementation which closes one breakout room of the session.
 *
 */
public interface CloseRoomCommand extends Command
{
    /**
     * Sets the name of the room to close (the "roomName" parameter).
     */
    public void setRoomName(String roomName);
}
