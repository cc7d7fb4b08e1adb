package com.dormelio.engine.event;

/**
 * An {@link EngineListener} that ignores every event.
 */
public class EngineAdapter implements EngineListener
{
    public void openDocument(EngineEvent e)
    {
    }

    public void documentOpened(EngineEvent e)
    {
    }
}
