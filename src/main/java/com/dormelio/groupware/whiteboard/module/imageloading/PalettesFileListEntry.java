package com.dormelio.groupware.whiteboard.module.imageloading;

import java.io.File;

/**
 * A palette file: the path it is read from and the URL (or resource path) it came from.
 */
public class PalettesFileListEntry
{
    private final String path;
    private final String url;

    public PalettesFileListEntry(String path, String url)
    {
        this.path = path;
        this.url = url == null ? "" : url;
    }

    public String getPath()
    {
        return path;
    }

    public String getURL()
    {
        return url;
    }

    /**
     * @return the file name of the path
     */
    public String getName()
    {
        return new File(path).getName();
    }

    public String toString()
    {
        return getName();
    }
}
