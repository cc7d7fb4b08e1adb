package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.DisplayModel;
import com.dormelio.groupware.whiteboard.dataModel.WhiteboardModel;
import com.dormelio.groupware.whiteboard.module.FileUtils;
import com.dormelio.groupware.whiteboard.module.ui.DisplayUtilities;
import com.dormelio.groupware.whiteboard.module.ui.JDOMNavigator;

import java.awt.event.ActionEvent;

/**
 * Imports a Wbd file into the Nav UI
 */
public class ImportToNavAction
   extends WBAbstractAction
{
   public ImportToNavAction (WhiteboardContext context, Object housing)
   {
      super(context, housing, "ImportToNavAction");
      // Needs no selection, so it is always enabled.
      setEnabled(true);
   }

   /**
    * Get the parent model for the tree converted from jDom.
    * Show up the screen navigator dialog.
    *
    * @param e action event.
    */
   public void actionPerformed(ActionEvent e)
   {
      //this will prompt for a file to load and return a model
      WhiteboardModel model =
            FileUtils.getLoadModel(context, context.fileToLoad, true, 651, 551);

      // Without a loaded model no navigator is shown.
      if (model == null)
      {
         return;
      }

      //create the display tree model from the whiteboard model
      DisplayModel treeModel = DisplayUtilities.createScreenTreeModel(model, context);

      //create and show the import navigator dialog
      JDOMNavigator nav = new JDOMNavigator(context,
                                            i18n.getString(
                                                  StringsProperties.IMPORTTONAVACTION_TITLE,
                                                  context.fileToLoad.getPath()),
                                            treeModel);
      // The navigator shows a tree built from the loaded model, not the live whiteboard; its title
      // carries the path of context.fileToLoad.
      nav.show();
   }
}
