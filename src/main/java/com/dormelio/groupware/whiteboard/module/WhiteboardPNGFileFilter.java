/*
 * Gives a file chooser a filter for the png extension, with its description read from the
 * localized strings.
 */
package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.AbstractWBFileFilter;
import com.dormelio.util.I18n;

/**
 * Chooser filter for .png files.
 */
public class WhiteboardPNGFileFilter extends AbstractWBFileFilter
{
    private static I18n i18n = I18n.create(new Object(){});

    public WhiteboardPNGFileFilter()
    {
        // The extension is passed without its dot.
        super("png", i18n.getString(StringsProperties.WHITEBOARDPNGFILEFILTER_DESCRIPTION));
    }
}
