package com.dormelio.engine.command;

/**
 * Command implementation which publishes the poll statistics to the whiteboard.
 *
 */
public interface PublishPollStatisticsToWhiteboardCommand extends Command
{
}
