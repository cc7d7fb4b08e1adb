/*
 * Menu action that loads a whiteboard file into the document after chosen screens. The tree paths
 * from the constructor or setPaths are the targets. actionPerformed hands context.fileToLoad, the
 * AFTER position, the screen shown now and those targets to FileUtils.loadWBD.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.module.FileUtils;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreePath;

/**
 * Open Whiteboard...: asks for a whiteboard, presentation or image file and loads its
 * screens after the selected screen (the screen shown now when none is selected).
 */
public class ImportWBDAction extends WBAbstractAction
{
    private TreePath[] paths;

    public ImportWBDAction(WhiteboardContext context, Object housing, TreePath[] paths, String name)
    {
        super(context, housing, name);
        setPaths(paths);
    }

    public void setPaths(TreePath[] paths)
    {
        this.paths = paths;
    }

    public void actionPerformed(ActionEvent e)
    {
        ScreenModel current = context.getController().getScreen();
        TreePath[] target = paths;
        // A null or empty selection falls back to a one-node path whose node wraps the screen
        // shown now, so the load receives at least one target path.
        if (target == null || target.length == 0)
        {
            DisplayNode peer = new DisplayNode();
            peer.setUserObject(current);
            target = new TreePath[] {new TreePath(peer)};
        }
        FileUtils.loadWBD(context, context.fileToLoad, true, ActionUtilities.AFTER, current, target);
    }
}
