package com.dormelio.engine;

/**
 * Thrown by {@link ConferencingEngine#newCommand(Class)} when a command class cannot be instantiated.
 */
public class CommandInstantiationException extends Exception
{
    public CommandInstantiationException(String message)
    {
        super(message);
    }
}
