package com.dormelio.engine;

/**
 * Thrown when the command needs a playback and there is none.
 */
public class CommandNotPlaybackException extends CommandExecutionException
{
    public CommandNotPlaybackException()
    {
    }

    public CommandNotPlaybackException(String message)
    {
        super(message);
    }

    public CommandNotPlaybackException(String message, String displayMessage)
    {
        super(message, displayMessage);
    }
}
