package com.dormelio.engine.command;

/**
 * Command implementation which sets the number of participants that may talk at once.
 *
 */
public interface SetMaximumTalkersCommand extends Command
{
    /**
     * Sets the number of talkers (the "talkerCount" parameter).
     */
    public void setTalkerCount(int talkerCount);
}
