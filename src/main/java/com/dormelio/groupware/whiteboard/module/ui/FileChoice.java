package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.AbstractWBFileFilter;

import java.io.File;

/**
 * A file chosen in the save dialog and the filter (file type) it was chosen with.
 */
public class FileChoice
{
    private final File file;
    private final AbstractWBFileFilter filter;

    public FileChoice(File file, AbstractWBFileFilter filter)
    {
        this.file = file;
        this.filter = filter;
    }

    public File getFile()
    {
        return file;
    }

    public AbstractWBFileFilter getFilter()
    {
        return filter;
    }
}
