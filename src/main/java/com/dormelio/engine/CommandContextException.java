package com.dormelio.engine;

/**
 * Thrown when the situation does not allow the command.
 */
public class CommandContextException extends CommandExecutionException
{
    public CommandContextException()
    {
    }

    public CommandContextException(String message)
    {
        super(message);
    }

    public CommandContextException(String message, String displayMessage)
    {
        super(message, displayMessage);
    }
}
