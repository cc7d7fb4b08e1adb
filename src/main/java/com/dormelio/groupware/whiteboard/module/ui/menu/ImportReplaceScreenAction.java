package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.WhiteboardModel;
import com.dormelio.groupware.whiteboard.module.FileUtils;
import com.dormelio.gui.ModalDialog;
import com.dormelio.util.log.LogSupport;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreePath;

/**
 *  Replace the selected screen (and all its children) with the imported file.
 */
public class ImportReplaceScreenAction
   extends WBAbstractAction
{
   /**
    * Selected tree paths; the whiteboard peer of each path's last DisplayNode is the screen to
    * replace.
    */
   TreePath[] paths;

   public ImportReplaceScreenAction (WhiteboardContext context,
                                     Object housing,
                                     TreePath[] paths)
   {
      super(context, housing, "ImportReplaceScreenAction");
      setPaths(paths);
   }


   public void setPaths(TreePath[] paths)
   {
      this.paths = paths;
      // Enabled only for a non-null selection for which screenCount reports at least one screen.
      setEnabled(paths != null && screenCount(paths) > 0);
   }


   /**
    * Loads one file and replaces every selected non-root screen with clones of the loaded model's
    * top-level screens, in the same position. Assumes paths holds at least one entry.
    */
   public void actionPerformed(ActionEvent e)
   {
      DisplayNode peer;
      ScreenModel screen;
      boolean watchingScreen = false;

      // The first selected screen's size is used to load the model for all of them.
      peer = (DisplayNode)paths [0].getLastPathComponent();
      screen = (ScreenModel)peer.whiteboardPeer();

      //this will prompt for a file to load and return a model
      WhiteboardModel model =
         FileUtils.getLoadModel(context, context.fileToLoad, true,
                                screen.getScreenSize().width,
                                screen.getScreenSize().height);

      // Nothing is blocked yet, so returning here needs no cleanup.
      if (model == null)
      {
         return;
      }

      //block any incoming drawing data from the wire...
      context.getDataExporter().blockCodecs();

      // The finally below unblocks the codecs on every exit from here, including the return after
      // an exception.
      try
      {
         for (int i = 0; i < paths.length; i++)
         {
            peer = (DisplayNode)paths [i].getLastPathComponent();
            screen = (ScreenModel)peer.whiteboardPeer();

            // Codecs are released only while the warning is raised and blocked again, so the
            // remaining selected screens are still replaced with the wire blocked.
            if (screen instanceof ScreenRoot)
            {
               //cant replace root so show warning
               context.getDataExporter().unblockCodecs();

               ModalDialog.showMessageDialogAsync(
                  -1,
                  context.getFrame(),
                  i18n.getString(StringsProperties.IMPORTREPLACESCREENACTION_CANTREPLACEMESSAGE,
                                 screen.getScreenName()),
                  i18n.getString(StringsProperties.IMPORTREPLACESCREENACTION_CANTREPLACETITLE),
                  0);

               //block the codecs again while we are updating the screens...
               context.getDataExporter().blockCodecs();
            }
            else
            {
               ScreenModel parent = screen.getScreenParent();
               // The index is taken before removal so the new screens take the old screen's slot.
               int screenIndex = parent.getIndex(screen);
               // After insertion this slot holds the first imported screen, which becomes the
               // shown screen.
               int watchingIndex = screenIndex;
               watchingScreen = context.getController().getScreen() == screen;

               // you only need to send this first request if the model exists
               // if the model doesn't exist, this is a local replace and you
               // should only build the model
               if (context.getDataModel() != null)
               {
                  // tell the origin to set the wb prior to the replace
                  screen.setOriginator();

                  //remove the screen to be replaced...
                  parent.remove(screen);
               }

               //insert new screens in place of the removed one
               for (int j = 0; j < model.getChildCount(); j++)
               {
                  ScreenModel child = (ScreenModel)model.getChildAt(j);
                  ScreenModel clonedChild = (ScreenModel)child.clone();
                  // Post-increment keeps the loaded order: replacing the screen at index 2 with
                  // three screens fills 2, 3 and 4. Without a data model the old screen is not
                  // removed and ends up after them, at 5.
                  parent.insert(clonedChild, screenIndex++);
               }

               if (watchingScreen)
               {
                  context.getController().gotoUIScreen(
                     ((ScreenModel)parent.getChildAt(watchingIndex)).getObjectID(),
                     false);
               }
            }
         }

         //delete the working model then enable the wire again...
         model.delete();
      }
      catch (Exception ex)
      {
         // On this path model.delete() is skipped; the finally still unblocks the codecs.
         LogSupport.exception(this, "actionPerformed", ex, true);
         return;
      }
      finally
      {
         //allow incoming drawing data from the wire to proceed again...
         context.getDataExporter().unblockCodecs();
      }
   }
}
