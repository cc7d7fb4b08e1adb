/*
 * Checked base exception for module failures, with an optional message.
 */
package com.dormelio.engine;

public class ModuleException extends Exception
{
    public ModuleException()
    {
    }

    public ModuleException(String message)
    {
        super(message);
    }
}
