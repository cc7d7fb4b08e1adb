/*
 * Selects tools on a screen when the mouse is released over their rows in a navigator tree.
 * setScreen must supply both the screen and the tree first; until then releases are ignored. A
 * release resolves the row to a tool and either replaces or extends the screen's selection while
 * holding the data model's lock. It then repaints the controller.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Mouse adapter of the tool navigator's tree: clicking tools in the tree selects them on
 * the screen (control or shift adds to the selection).
 */
public class ToolEditMouseAdapter extends MouseAdapter
{
    private final WhiteboardContext context;
    private final AbstractNavigator navigator;
    private ScreenModel screen = null;
    private JTree tree = null;

    public ToolEditMouseAdapter(WhiteboardContext context, AbstractNavigator navigator)
    {
        this.context = context;
        this.navigator = navigator;
    }

    /**
     * Called whenever the navigator shows another screen; passing null for either argument turns
     * the adapter off.
     */
    public void setScreen(ScreenModel screen, JTree tree)
    {
        this.screen = screen;
        this.tree = tree;
    }

    public void mouseReleased(MouseEvent e)
    {
        // Acts only on release, so pressing and dragging over rows changes nothing until the
        // button is let go.
        if (screen == null || tree == null)
            return;
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        // A release over empty space or over a row that is not a DisplayNode changes nothing.
        if (path == null || !(path.getLastPathComponent() instanceof DisplayNode))
            return;
        WBNode node = ((DisplayNode)path.getLastPathComponent()).whiteboardPeer();
        // Rows such as screens are skipped, so only tools are selected this way.
        if (!(node instanceof AbstractToolModel))
            return;
        AbstractToolModel tool = (AbstractToolModel)node;
        // The deselect and select steps run under the data model's lock, so other threads that
        // take the same lock never see the selection cleared but not yet set again.
        synchronized (context.getDataModel())
        {
            // Without control, shift or meta the click replaces the selection; with any of them
            // the tool is added. A tool that is not selectable still clears the selection on a
            // plain click.
            if (!e.isControlDown() && !e.isShiftDown() && !e.isMetaDown())
                screen.deSelectAllTools();
            if (tool.isSelectable())
                screen.selectTool(tool);
        }
        context.getController().repaint();
    }
}
