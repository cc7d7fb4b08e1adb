package com.dormelio.engine;

/**
 * Thrown when the command needs the chair and the user is not the chair.
 */
public class CommandNotChairException extends CommandExecutionException
{
    public CommandNotChairException()
    {
    }

    public CommandNotChairException(String message)
    {
        super(message);
    }

    public CommandNotChairException(String message, String displayMessage)
    {
        super(message, displayMessage);
    }
}
