package com.dormelio.app;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * This class is a subclassed JMenuItem that's used exclusively for Application
 * menu items that represent the <em>Quit</em> option.  On Mac OS X, this is
 * removed from the menu bar structure and later accessed when necessary to 
 * respond to a <em>Quit</em> event.
 *
 */
public class QuitMenuItem extends JMenuItem
{
    /**
     * ApplicationMenuBar recognises this item by type on Mac OS X, detaches it and keeps it for
     * handleMacQuit, which clicks it. Only instances of this class or its subclasses are moved
     * this way.
     */
    static final long serialVersionUID=5799770781510276680L;

    /**
     * Creates a <code>QuitMenuItem</code> with no text or icon.
     */
    public QuitMenuItem()
    {
    }

    /**
     * Creates a <code>QuitMenuItem</code> with the given icon.
     */
    public QuitMenuItem(Icon icon)
    {
        super(icon);
    }

    /**
     * Creates a <code>QuitMenuItem</code> with the given text.
     */
    public QuitMenuItem(String text)
    {
        super(text);
    }

    /**
     * Creates a <code>QuitMenuItem</code> whose properties are taken from
     * the given action.
     */
    public QuitMenuItem(Action action)
    {
        super(action);
    }

    /**
     * Creates a <code>QuitMenuItem</code> with the given text and icon.
     */
    public QuitMenuItem(String text, Icon icon)
    {
        super(text, icon);
    }

    /**
     * Creates a <code>QuitMenuItem</code> with the given text and keyboard
     * mnemonic.
     */
    public QuitMenuItem(String text, int mnemonic)
    {
        super(text, mnemonic);
    }
}
