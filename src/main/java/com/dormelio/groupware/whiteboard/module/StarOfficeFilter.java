package com.dormelio.groupware.whiteboard.module;

import com.dormelio.util.I18n;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter of the office preferences panel: folders and the office program
 * (soffice, soffice.exe, soffice.bin or an .app bundle).
 */
public class StarOfficeFilter extends FileFilter
{
    private static I18n i18n = I18n.create(new Object(){});

    public boolean accept(File f)
    {
        if (f.isDirectory())
            return true;
        String name = f.getName().toLowerCase();
        return name.equals("soffice") || name.equals("soffice.exe") || name.equals("soffice.bin")
            || name.endsWith(".app");
    }

    public String getDescription()
    {
        return i18n.getString(StringsProperties.STAROFFICEFILTER_DESCRIPTION);
    }
}
