package com.dormelio.engine.command;

/**
 * Command implementation which makes the current page of the whiteboard module
 * modifiable again.
 *
 */
public interface UnprotectWhiteboardCommand extends Command
{
}
