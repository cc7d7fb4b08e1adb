package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

import java.util.EventObject;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell editor of the navigators: only a screen's name can be edited, and only where
 * the screen may be changed (the tree model takes the new name).
 */
public class ToolCellEditor extends DefaultTreeCellEditor
{
    private final WhiteboardContext context;

    public ToolCellEditor(JTree tree, DefaultTreeCellRenderer renderer, WhiteboardContext context)
    {
        super(tree, renderer);
        this.context = context;
    }

    public boolean isCellEditable(EventObject event)
    {
        if (!super.isCellEditable(event) || lastPath == null)
            return false;
        Object node = lastPath.getLastPathComponent();
        return node instanceof DisplayNode && ((DisplayNode)node).whiteboardPeer() instanceof ScreenModel
            && ((ScreenModel)((DisplayNode)node).whiteboardPeer()).isEditable();
    }
}
