package com.dormelio.engine;

/**
 * Thrown when the command needs a live session and there is none.
 */
public class CommandNotOnlineException extends CommandExecutionException
{
    public CommandNotOnlineException()
    {
    }

    public CommandNotOnlineException(String message)
    {
        super(message);
    }

    public CommandNotOnlineException(String message, String displayMessage)
    {
        super(message, displayMessage);
    }
}
