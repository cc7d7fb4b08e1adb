package com.dormelio.engine.event;

import java.util.EventListener;

/**
 * Receives the document requests and reports that modules send through the engine.
 */
public interface EngineListener extends EventListener
{
    /**
     * A module asks that a document be opened by whichever part of the program handles it.
     *
     * @param e the event naming the file
     */
    void openDocument(EngineEvent e);

    /**
     * A module has opened a document.
     *
     * @param e the event naming the file
     */
    void documentOpened(EngineEvent e);
}
