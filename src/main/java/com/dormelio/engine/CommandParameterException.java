package com.dormelio.engine;

/**
 * Thrown when a parameter of the command is wrong or missing.
 */
public class CommandParameterException extends CommandExecutionException
{
    public CommandParameterException()
    {
    }

    public CommandParameterException(String message)
    {
        super(message);
    }

    public CommandParameterException(String message, String displayMessage)
    {
        super(message, displayMessage);
    }
}
