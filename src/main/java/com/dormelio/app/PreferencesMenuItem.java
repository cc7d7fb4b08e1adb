package com.dormelio.app;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * This class is a subclassed JMenuItem that's used exclusively for Application
 * menu items that represent the <em>Preferences</em> option.  On Mac OS X, this is
 * removed from the menu bar structure and later accessed when necessary to 
 * respond to a <em>Preferences</em> event.
 *
 */
public class PreferencesMenuItem extends JMenuItem
{
    /**
     * ApplicationMenuBar finds this item by its type on Mac OS X, hides it and removes it from the
     * menus; handleMacPreferences then clicks it. A plain JMenuItem labelled Preferences is not
     * recognised, while any subclass of this one is.
     */
    static final long serialVersionUID=6085986087914924027L;

    /**
     * Creates a <code>PreferencesMenuItem</code> with no text or icon.
     */
    public PreferencesMenuItem()
    {
    }

    /**
     * Creates a <code>PreferencesMenuItem</code> with the given icon.
     */
    public PreferencesMenuItem(Icon icon)
    {
        super(icon);
    }

    /**
     * Creates a <code>PreferencesMenuItem</code> with the given text.
     */
    public PreferencesMenuItem(String text)
    {
        super(text);
    }

    /**
     * Creates a <code>PreferencesMenuItem</code> whose properties are taken
     * from the given action.
     */
    public PreferencesMenuItem(Action action)
    {
        super(action);
    }

    /**
     * Creates a <code>PreferencesMenuItem</code> with the given text and icon.
     */
    public PreferencesMenuItem(String text, Icon icon)
    {
        super(text, icon);
    }

    /**
     * Creates a <code>PreferencesMenuItem</code> with the given text and
     * keyboard mnemonic.
     */
    public PreferencesMenuItem(String text, int mnemonic)
    {
        super(text, mnemonic);
    }
}
