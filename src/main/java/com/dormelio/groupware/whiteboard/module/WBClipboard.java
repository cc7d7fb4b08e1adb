package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

import java.awt.datatransfer.Clipboard;

/**
 * The whiteboard's own clipboard, kept in its context: tools and screens cut or copied
 * inside the whiteboard go here when the system clipboard is not to be used.
 */
public class WBClipboard extends Clipboard
{
    private final WhiteboardContext context;

    public WBClipboard(WhiteboardContext context)
    {
        super("Whiteboard");
        this.context = context;
    }

    public WhiteboardContext getContext()
    {
        return context;
    }
}
