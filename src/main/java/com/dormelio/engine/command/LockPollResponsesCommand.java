package com.dormelio.engine.command;

/**
 * Command implementation which locks the poll responses, so they can no longer change.
 *
 */
public interface LockPollResponsesCommand extends Command
{
}
