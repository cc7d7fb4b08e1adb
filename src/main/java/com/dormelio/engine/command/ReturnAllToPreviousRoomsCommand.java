package com.dormelio.engine.command;

/**
 * Command implementation which returns every participant to the breakout room
 * they were in before.
 *
 */
public interface ReturnAllToPreviousRoomsCommand extends Command
{
    /**
     * Determines if moderators are returned too (the "includeModerators" parameter).
     */
    public void setIncludeModerators(boolean includeModerators);
}
