package com.dormelio.engine.command;

/**
 * Command implementation which hides the poll responses from the participants.
 *
 */
public interface HidePollResponsesCommand extends Command
{
}
