/*
 * Gives a file chooser a filter for the wbp extension, with its description read from the
 * localized strings.
 */
package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.AbstractWBFileFilter;
import com.dormelio.util.I18n;

/**
 * Chooser filter for .wbp files.
 */
public class WhiteboardWBPFileFilter extends AbstractWBFileFilter
{
    private static I18n i18n = I18n.create(new Object(){});

    public WhiteboardWBPFileFilter()
    {
        // The extension is passed without its dot.
        super("wbp", i18n.getString(StringsProperties.WHITEBOARDWBPFILEFILTER_DESCRIPTION));
    }
}
