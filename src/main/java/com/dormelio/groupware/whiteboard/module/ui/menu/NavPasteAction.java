/*
 * Pastes the screen clipboard into the navigator tree at the selected paths; the constructor
 * decides once whether the action is enabled, and actionPerformed hands the stored paths and
 * clipboard to ActionUtilities.pasteScreens.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreePath;

/**
 * Paste the contents of the clipboard into the whiteboard Nav.
 */
public class NavPasteAction
   extends WBAbstractAction
{
   TreePath[] paths;

   public NavPasteAction(WhiteboardContext context,
                         Object housing,
                         TreePath[] paths)
   {
      super(context, housing, "NavPasteAction");

      this.paths = paths;
      boolean enabled = paths != null && paths.length > 0 &&
            context.getScreenClipboard() != null &&
            context.getScreenClipboard().length > 0;

      // Because of short-circuit evaluation, canCreateTree is only called once the selection and
      // clipboard are known to be non-empty.
      setEnabled( enabled &&
                  //can paste to a screen or exists in selection
                  ActionUtilities.canCreateTree(context, paths) &&

                  //exists on clipboard
                  context.getScreenClipboard() != null &&
                  context.getScreenClipboard().length > 0);
   }


   public void actionPerformed(ActionEvent e)
   {
      // The clipboard is read again here rather than at construction, so the screens pasted are
      // the clipboard's current contents.
      ActionUtilities.pasteScreens(paths,
                                   context,
                                   8,
                                   context.getScreenClipboard());
   }
}
