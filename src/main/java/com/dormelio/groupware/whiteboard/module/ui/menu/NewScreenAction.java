/*
 * Menu action that opens the new-screen dialog. The stored tree paths are turned into nodes, the
 * nodes into screens, and those screens go as parents to the controller's postNewScreenDialog over
 * the context frame.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreePath;

/**
 * New Screen...: opens the new screen dialog for the selected screens.
 */
public class NewScreenAction extends WBAbstractAction
{
    private TreePath[] paths;

    public NewScreenAction(WhiteboardContext context, Object housing, TreePath[] paths)
    {
        super(context, housing, "NewScreenAction");
        setPaths(paths);
    }

    /**
     * Replaces the paths read by the next actionPerformed; the array is stored as given, not
     * copied.
     */
    public void setPaths(TreePath[] paths)
    {
        this.paths = paths;
    }

    public void actionPerformed(ActionEvent e)
    {
        ScreenModel[] parents = ActionUtilities.nodesToScreens(ActionUtilities.pathsToNodes(paths));
        context.getController().postNewScreenDialog(context.getFrame(), parents);
    }
}
