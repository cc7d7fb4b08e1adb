/*
 * Gives a file chooser a filter for the wbd extension, with its description read from the
 * localized strings.
 */
package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.AbstractWBFileFilter;
import com.dormelio.util.I18n;

/**
 * Chooser filter for .wbd files.
 */
public class WhiteboardWBDFileFilter extends AbstractWBFileFilter
{
    private static I18n i18n = I18n.create(new Object(){});

    public WhiteboardWBDFileFilter()
    {
        // The extension is passed without its dot.
        super("wbd", i18n.getString(StringsProperties.WHITEBOARDWBDFILEFILTER_DESCRIPTION));
    }
}
