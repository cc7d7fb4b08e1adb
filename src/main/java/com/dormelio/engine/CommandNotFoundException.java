package com.dormelio.engine;

/**
 * Thrown by {@link ConferencingEngine#newCommand(Class)} when no loaded module implements the requested command.
 */
public class CommandNotFoundException extends Exception
{
    public CommandNotFoundException(String message)
    {
        super(message);
    }
}
