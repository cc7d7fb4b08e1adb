package com.dormelio.groupware.whiteboard.module.presentations;

import java.io.File;

/**
 * Drives a PowerPoint program to export a presentation: one image per slide into the
 * export folder and the slides' titles, notes and texts into the metadata file (the
 * format PowerPointMetaData reads).
 */
public interface PowerPointLoader
{
    /**
     * @return true if the user cannot cancel while the program exports
     */
    public boolean isCancelDisabledDuringLoad();

    /**
     * @return true if the PowerPoint program is installed and usable
     */
    public boolean isAvailable();

    /**
     * @return true if the program also reads the XML formats (pptx)
     */
    public boolean isXMLSupported();

    public void load(File exportPath, File pptFile, File metaData, int slideType, int wbWidth, int wbHeight);
}
