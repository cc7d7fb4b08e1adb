/*
 * Gives a file chooser a filter for the pdf extension, with its description read from the
 * localized strings.
 */
package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.AbstractWBFileFilter;
import com.dormelio.util.I18n;

/**
 * Chooser filter for .pdf files.
 */
public class WhiteboardPDFFileFilter extends AbstractWBFileFilter
{
    private static I18n i18n = I18n.create(new Object(){});

    public WhiteboardPDFFileFilter()
    {
        // The extension is passed without its dot.
        super("pdf", i18n.getString(StringsProperties.WHITEBOARDPDFFILEFILTER_DESCRIPTION));
    }
}
