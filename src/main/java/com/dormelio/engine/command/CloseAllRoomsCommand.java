package com.dormelio.engine.command;

/**
 * Command implementation which closes every breakout room of the session.
 *
 */
public interface CloseAllRoomsCommand extends Command
{
}
