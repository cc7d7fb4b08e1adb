/*
 * Checked ModuleException subtype for a module that cannot be found.
 */
package com.dormelio.engine;

public class ModuleNotFoundException extends ModuleException
{
    public ModuleNotFoundException()
    {
    }

    public ModuleNotFoundException(String message)
    {
        super(message);
    }
}
