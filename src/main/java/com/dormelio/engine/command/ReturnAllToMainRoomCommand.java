package com.dormelio.engine.command;

/**
 * Command implementation which returns every participant to the main room.
 *
 */
public interface ReturnAllToMainRoomCommand extends Command
{
}
