package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows a whiteboard node in a navigator tree with its icon and display name.
 */
public class ToolCellRenderer extends DefaultTreeCellRenderer
{
    private final WhiteboardContext context;

    public ToolCellRenderer(WhiteboardContext context)
    {
        this.context = context;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
        boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        if (value instanceof DisplayNode)
        {
            WBNode node = ((DisplayNode)value).whiteboardPeer();
            if (node != null)
            {
                setText(node.getDisplayName());
                if (node.getIcon() != null)
                    setIcon(node.getIcon());
            }
        }
        return this;
    }
}
