package com.dormelio.engine.event;

/**
 * A {@link ModuleListener} that ignores every event.
 */
public class ModuleAdapter implements ModuleListener
{
    public void moduleItemShown(ModuleEvent e)
    {
    }

    public void windowItemShown(ModuleEvent e)
    {
    }
}
