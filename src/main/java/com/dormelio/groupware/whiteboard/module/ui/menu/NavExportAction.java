package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.AbstractWBFileFilter;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.module.FileUtils;
import com.dormelio.groupware.whiteboard.module.ImageSaveProcessor;
import com.dormelio.groupware.whiteboard.module.PDFSaveProcessor;
import com.dormelio.groupware.whiteboard.module.SaveProcessor;
import com.dormelio.groupware.whiteboard.module.WBDSaveProcessor;
import com.dormelio.groupware.whiteboard.module.WhiteboardBean;
import com.dormelio.groupware.whiteboard.module.WhiteboardPDFFileFilter;
import com.dormelio.groupware.whiteboard.module.WhiteboardPNGFileFilter;
import com.dormelio.groupware.whiteboard.module.WhiteboardWBDFileFilter;
import com.dormelio.groupware.whiteboard.module.WhiteboardWBPFileFilter;
import com.dormelio.groupware.whiteboard.module.ui.ControllerPane;
import com.dormelio.groupware.whiteboard.module.ui.FileChoice;
import com.dormelio.gui.ModalDialog;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.tree.TreePath;

/**
 * Export the specified screen to a file
 */
public class NavExportAction
   extends WBAbstractAction
{
   /**
    * Selection given by the owner; if it is null or empty, actionPerformed asks the user for
    * paths.
    */
   TreePath[] paths;
   /**
    * Paths and depth for the current pass, reset from paths and depth at the start of each loop
    * pass.
    */
   TreePath[] pathsToProcess;
   int depth;
   int selectedDepth;
   File fileToSave;
   /**
    * Created on first use and reused, so later exports open it with its previous state.
    */
   PathSelectionDialog selectionDialog = null;

   AbstractWBFileFilter wbFilter = new WhiteboardWBDFileFilter();
   AbstractWBFileFilter wpFilter = new WhiteboardWBPFileFilter();
   AbstractWBFileFilter pdfFilter = new WhiteboardPDFFileFilter();
   AbstractWBFileFilter imgFilter = new WhiteboardPNGFileFilter();
   /**
    * Filters are compared by identity below to choose the save processor, so these same instances
    * are passed to the file chooser.
    */
   AbstractWBFileFilter[] filters = new AbstractWBFileFilter[]{
      wbFilter, wpFilter, pdfFilter, imgFilter};

    /**
     * @param context whiteboard context
     * @param housing owner
     * @param paths contained paths associated with current export action
     * @param depth of selected paths
     */
    public NavExportAction (WhiteboardContext context,
                           Object housing,
                           TreePath[] paths,
                           int depth)
   {
      super(context, housing, "NavExportAction");

      this.depth = depth;
      setPaths(paths);
   }


   public void setPaths(TreePath[] paths)
   {
      this.paths = paths;
   }


   public void actionPerformed(ActionEvent e)
   {
      SaveProcessor saveProcessor = null;
      FileChoice choice = null;
      // Never changed in this method, so the selectionMode != 2 test below always holds.
      int selectionMode = 1;
      // Stays true across loop passes, so a multi-image export is confirmed at most once.
      boolean validated = false;

      //cannot save proprietary files
      if (context.getController().isProprietary())
      {
         ModalDialog.showMessageDialogAsync(-1,
                                            context.getFrame(),
                                            i18n.getString(StringsProperties.NAVEXPORTACTION_PROPRIETARYSAVE),
                                            i18n.getString(StringsProperties.NAVEXPORTACTION_PROPRIETARYSAVETITLE),
                                            1);
         return;
      }

      // loop until valid file to save
      while (true)
      {
         //save the initial exit conditions
         pathsToProcess = paths;
         selectedDepth = depth;

         //create new panel if ones doesnt exist
         if (selectionDialog == null)
         {
            selectionDialog =
               new PathSelectionDialog(context, selectionMode, true, true, true);
         }

         //verify the paths are defined else allow the user to select them
         if (pathsToProcess == null || pathsToProcess.length == 0)
         {
            selectionDialog.setDepthNeeded(false);
            selectionDialog.setVisible(pathsToProcess, depth);

            //determine if the user cancelled the selection dialog
            if (selectionDialog.isCancelled())
            {
               return;
            }

            //else save the returned paths and depth
            pathsToProcess = selectionDialog.getPaths();
            selectedDepth = selectionDialog.getDepth();

            //save any changes we just made
            if (selectedDepth < Integer.MAX_VALUE)
            {
               // Depth is kept for later runs only when the dialog returns less than
               // Integer.MAX_VALUE.
               depth = selectedDepth;
            }
         }

         //here we have a valid selection of the paths of the screens
         //so check if any paths and get the file
         if (pathsToProcess == null || pathsToProcess.length == 0)
         {
            //if could not find any valid paths show warning
            ModalDialog.showMessageDialogAsync(-1,
                                               context.getFrame(),
                                               i18n.getString(StringsProperties.EXPORTACTIONS_NOPATHS),
                                               i18n.getString(StringsProperties.EXPORTACTIONS_NOPATHSTITLE),
                                               0);
            return;
         }

         //by here we have valid path that we have filedialog and
         //now we need a valid file to save, get it from user...
         choice = FileUtils.getSaveFile(context, context.fileToSave, filters);

         //if no choice selected back to main menu
         if (choice == null || choice.getFile() == null)
         {
            return;
         }

         //now to catch the situation where multiple images will be created
         ScreenModel[] screens = ActionUtilities.nodesToScreens(FileUtils.createScreensFromPaths(pathsToProcess));

         //if no screens to save or "simple" image with multiple screens to save then NO!
         int screenCount = screenCount(screens);

         // Only a PNG export of more than one screen needs confirmation; any other choice is
         // accepted at once.
         if ((choice.getFilter() instanceof WhiteboardPNGFileFilter) && !validated &&
             selectionMode != 2 && screenCount > 1)
         {
            // 2 ends the export and 0 accepts; any other result loops back to ask for the paths
            // (if none were given) and the file again.
            int result = ModalDialog.showConfirmDialog(
               context.getFrame(),
               i18n.getString(StringsProperties.EXPORTACTIONS_MULTIIMAGE,
                              Integer.valueOf(screenCount)),
               i18n.getString(StringsProperties.EXPORTACTIONS_MULTIIMAGETITLE),
               1,
               2);

            //if NO then exit
            if (result == 2)
            {
               return;
            }

            //if YES then accept immediately and fall through to continue
            else if (result == 0)
            {
               //ok to use multiple images...
               validated = true;
            }
         }
         else
         {
            //good to continue...
            validated = true;
         }

         if (validated)
         {
            fileToSave = choice.getFile();

            //if we have a valid filename
            if (fileToSave != null)
            {
               //cannot save proprietary files
               if (!context.getController().isProprietary())
               {
                  //NOTE: "Nav"ss, ONLY
                  //order the selected paths in sequential order...
                  pathsToProcess = ActionUtilities.orderPaths(pathsToProcess, context);

                  //create a proper save processor type
                  //first based on chosen file,
                  if (choice.getFilter() == wbFilter)
                  {
                     // Both whiteboard file filters use the WBD processor.
                     saveProcessor = new WBDSaveProcessor(context);
                  }
                  else if (choice.getFilter() == wpFilter)
                  {
                     saveProcessor = new WBDSaveProcessor(context);
                  }

                  //next override if is image/pdf...
                  if (choice.getFilter() == pdfFilter)
                  {
                     // PDF and image choices get a processor of their own.
                     saveProcessor = new PDFSaveProcessor(context);
                  }
                  else if (choice.getFilter() == imgFilter)
                  {
                     saveProcessor = new ImageSaveProcessor(context);
                  }

                  //...and set the paths/depth AFTER building the processor
                  saveProcessor.setPathsToProcess(pathsToProcess);
                  // Paths, depth and file are set after the processor is built, whichever type was
                  // chosen.
                  saveProcessor.setDepth(selectedDepth);
                  saveProcessor.setFileToSave(fileToSave);

                  // Proprietary status is checked again just before writing; this cast requires
                  // the controller to be a ControllerPane.
                  if (!((ControllerPane)context.getController()).isProprietary())
                  {
                     FileUtils.saveThisFile(context, fileToSave.getPath(), saveProcessor);

                     if (!saveProcessor.getFileSaveError())
                     {
                        // The chosen file becomes the next default only when the save reports no
                        // error.
                        context.fileToSave = fileToSave;
                     }
                  }

                  //make sure the main frame is notified so it can clean up as well
                  ((WhiteboardBean)context.getBean()).saveComplete();
               }
            }
            // Any validated pass ends the loop, whether or not a file was written.
            break;
         }
      }
   }


   /**
    * Compute how many screens (drag paths) are present.
    *
    * @param screens are an array of Screen objects.
    * @return the number of 1..::N screens.
    */
   private int screenCount(ScreenModel[] screens)
   {
      // Counts every non-root screen in the array and all of its descendants. Example: a root with
      // two screens, each holding one child screen, gives 4.
      int screenCount = 0;

      //add up the number of drag paths
      for (int i = 0; screens != null && i < screens.length; i++)
      {
         // Also skips the null entries left for non-screen children.
         if (screens[i] instanceof ScreenModel)
         {
            // A root is not counted itself, but its children are.
            if (!(screens[i] instanceof ScreenRoot))
            {
               screenCount++;
            }

            //max: root, 1..::N
            ScreenModel[] screenArray = new ScreenModel[screens[i].getChildCount()];

            //only recurse if children exist
            if (screenArray.length > 0)
            {
               //down a level
               for (int j = 0; j < screenArray.length; j++)
               {
                  WBNode wbnode = screens[i].getChildAt(j);

                  if (wbnode instanceof ScreenModel)
                  {
                     screenArray[j] = (ScreenModel)wbnode;
                  }
                  else
                  {
                     // Non-screen children stay null so the recursive call skips them.
                     screenArray[j] = null;
                  }
               }

               //we are only dealing with 1..:N here and not the root
               screenCount += screenCount(screenArray);
            }
         }
      }

      return screenCount;
   }
}
