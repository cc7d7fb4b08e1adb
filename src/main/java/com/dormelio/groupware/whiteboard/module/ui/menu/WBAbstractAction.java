package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.gui.Mnemonic;
import com.dormelio.util.I18n;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.tree.TreePath;

/**
 * A whiteboard menu action. Its text (with its mnemonic marked as Mnemonic reads it) is the
 * value of the key named after the action, e.g. "NavExportAction" in this package's
 * Strings.properties.
 */
public abstract class WBAbstractAction extends AbstractAction
{
    protected static I18n i18n = I18n.create(new Object(){});

    protected WhiteboardContext context;
    /** The component or window the action belongs to, or null. */
    protected Object housing;

    /**
     * @param context the whiteboard context
     * @param housing the owner, or null
     * @param name    the action's name, also the key of its text
     */
    public WBAbstractAction(WhiteboardContext context, Object housing, String name)
    {
        super(i18n.getString(name));
        this.context = context;
        this.housing = housing;
        putValue(ACTION_COMMAND_KEY, name);
    }

    /**
     * @return a menu item for the action, with the mnemonic of its text
     */
    public static JMenuItem menuItemFactory(Action action)
    {
        JMenuItem item = new JMenuItem(action);
        Object text = action.getValue(NAME);
        if (text instanceof String)
            Mnemonic.setTextAndMnemonic(item, (String)text);
        return item;
    }

    /**
     * @return a menu item for this action
     */
    public JMenuItem menuItemFactory()
    {
        return menuItemFactory(this);
    }

    /**
     * @return how many screens (not roots) the paths end in
     */
    protected int screenCount(TreePath[] paths)
    {
        int count = 0;
        for (int i = 0; paths != null && i < paths.length; i++)
        {
            Object last = paths[i].getLastPathComponent();
            if (last instanceof DisplayNode && ((DisplayNode)last).whiteboardPeer() instanceof ScreenModel
                && !(((DisplayNode)last).whiteboardPeer() instanceof ScreenRoot))
                count++;
        }
        return count;
    }

    /**
     * Gives a menu item the action's enabled state.
     */
    public void evaluateEnable(JMenuItem item)
    {
        if (item != null)
            item.setEnabled(isEnabled());
    }
}
