/*
 * Checked ModuleException subtype for module creation failures, optionally carrying a message.
 */
package com.dormelio.engine;

public class ModuleInstantiationException extends ModuleException
{
    public ModuleInstantiationException()
    {
    }

    public ModuleInstantiationException(String message)
    {
        super(message);
    }
}
