package com.dormelio.engine.command;

/**
 * Command implementation which shows the poll responses to the participants.
 *
 */
public interface ShowPollResponsesCommand extends Command
{
}
