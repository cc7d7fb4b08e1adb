package com.dormelio.engine.command;

/**
 * Command implementation which unlocks the poll responses.
 *
 */
public interface UnlockPollResponsesCommand extends Command
{
}
