package com.dormelio.engine;

/**
 * Thrown when a command fails. Besides its message for the log it may carry a message for the
 * user.
 */
public class CommandExecutionException extends Exception
{
    private String displayMessage;

    public CommandExecutionException()
    {
    }

    public CommandExecutionException(String message)
    {
        super(message);
    }

    /**
     * @param message the message for the log
     * @param displayMessage the localized message for the user
     */
    public CommandExecutionException(String message, String displayMessage)
    {
        super(message);
        this.displayMessage = displayMessage;
    }

    /**
     * Returns the localized message for the user.
     *
     * @return the message, or null if the command gave none
     */
    public String getDisplayMessage()
    {
        return displayMessage;
    }
}
