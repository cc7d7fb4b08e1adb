package com.dormelio.groupware.whiteboard.module.ui.dnd;

import java.awt.datatransfer.DataFlavor;

/**
 * Whiteboard tools moved as whiteboard XML (a whiteboard document as text) between
 * whiteboards.
 */
public class WBNodeSelection
{
    /** Whiteboard XML as a String. */
    public static final DataFlavor wbXMLFlavor =
        new DataFlavor("text/x-wbxml; class=java.lang.String", "Whiteboard XML");

    private WBNodeSelection()
    {
    }
}
