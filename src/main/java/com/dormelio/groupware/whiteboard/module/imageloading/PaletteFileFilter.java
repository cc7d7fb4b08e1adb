/*
 * Filters a file chooser to directories and to files ending in .jar in any letter case, with a
 * localized description.
 */
package com.dormelio.groupware.whiteboard.module.imageloading;

import com.dormelio.util.I18n;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter for palette files (.jar).
 */
public class PaletteFileFilter extends FileFilter
{
    private static I18n i18n = I18n.create(new Object(){});

    public boolean accept(File f)
    {
        // Directories pass so that browsing still works.
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".jar");
    }

    public String getDescription()
    {
        return i18n.getString(StringsProperties.PALETTEFILEFILTER_DESCRIPTION);
    }
}
