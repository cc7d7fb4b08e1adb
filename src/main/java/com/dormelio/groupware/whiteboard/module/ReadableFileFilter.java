package com.dormelio.groupware.whiteboard.module;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter that accepts what any of the filters added to it accepts: "all readable
 * files" of the open dialog.
 */
public class ReadableFileFilter extends FileFilter
{
    private final String description;
    private final List<FileFilter> filters = new ArrayList<FileFilter>();

    public ReadableFileFilter(String description)
    {
        this.description = description;
    }

    /**
     * Adds a filter whose files this one accepts too; null is ignored.
     */
    public void addChoosableFileFilter(FileFilter filter)
    {
        if (filter != null && filter != this && !filters.contains(filter))
            filters.add(filter);
    }

    /**
     * Adds this filter to a chooser.
     */
    public void addChoosableFileFilter(JFileChooser chooser)
    {
        chooser.addChoosableFileFilter(this);
    }

    /**
     * @return true if the filter was added to this one
     */
    public boolean containsFileFilter(FileFilter filter)
    {
        return filters.contains(filter);
    }

    public boolean accept(File f)
    {
        if (f.isDirectory())
            return true;
        for (FileFilter filter : filters)
            if (filter.accept(f))
                return true;
        return false;
    }

    public String getDescription()
    {
        return description;
    }
}
