package com.dormelio.engine.event;

import com.dormelio.engine.ConferencingEngine;

import java.io.File;
import java.util.EventObject;

/**
 * An event of the {@link ConferencingEngine} about a document file.
 */
public class EngineEvent extends EventObject
{
    private final File file;

    /**
     * @param engine the engine
     * @param file the document file
     */
    public EngineEvent(ConferencingEngine engine, File file)
    {
        super(engine);
        this.file = file;
    }

    public ConferencingEngine getEngine()
    {
        return (ConferencingEngine) getSource();
    }

    public File getFile()
    {
        return file;
    }
}
