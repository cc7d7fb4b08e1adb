package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.module.PrintWhiteboardWriter;
import com.dormelio.groupware.whiteboard.module.ui.ControllerPane;
import com.dormelio.gui.ModalDialog;

import java.awt.event.ActionEvent;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.tree.TreePath;

/**
 * Print the specified screen
 */
public class NavPrintAction
   extends WBAbstractAction
{
   /**
    * Selection given by the owner; if it is null or empty, the user picks paths in the dialog.
    */
   TreePath[] paths;
   TreePath[] pathsToProcess;
   /**
    * Depth remembered across runs, updated from the selection dialog.
    */
   int depth;
   int selectedDepth;
   /**
    * Created on first use and reused, so it keeps its state between prints.
    */
   PathSelectionDialog selectionDialog = null;

    /**
     * @param context current whiteboard context
     * @param housing owner
     * @param paths contained paths with print action
     * @param depth of selected paths
     */
    public NavPrintAction (WhiteboardContext context,
                          Object housing,
                          TreePath[] paths,
                          int depth)
   {
      super(context, housing, "NavPrintAction");

      this.depth = depth;
      setPaths(paths);
   }


   public void setPaths(TreePath[] paths)
   {
      this.paths = paths;
   }


   public void actionPerformed(ActionEvent e)
   {
       //do not print proprietary files
       if (context.getController().isProprietary())
       {
          ModalDialog.showMessageDialogAsync(-1,
                                             context.getFrame(),
                                             i18n.getString(StringsProperties.NAVPRINTACTION_PROPRIETARYSAVE),
                                             i18n.getString(StringsProperties.NAVPRINTACTION_PROPRIETARYSAVETITLE),
                                             1);
          return;
       }

      //save the initial exit conditions
      pathsToProcess = paths;
      // Reset from the remembered selection on every run.
      selectedDepth = depth;

      //create new panel if ones does not exist
      if (selectionDialog == null)
      {
         selectionDialog =
            new PathSelectionDialog(context,
                                    1,
                                    true, true, true);
      }

      //are the paths defined: else allow the user to select them
      if (pathsToProcess == null || pathsToProcess.length == 0)
      {
         selectionDialog.setDepthNeeded(false);
         // Shown only when no paths were given.
         selectionDialog.setVisible(pathsToProcess, depth);

         //determine if the user cancelled the paths dialog
         if (selectionDialog.isCancelled())
         {
            return;
         }

         //else save the returned paths and depth
         pathsToProcess = selectionDialog.getPaths();
         selectedDepth = selectionDialog.getDepth();

         if (depth < Integer.MAX_VALUE)
         {
            depth = selectedDepth;
         }
      }

      //can still have proprietary screen here but not the main file
      if (context.getController().isProprietary())
      {
         // Proprietary status is checked again after the dialog, and this exit shows no message.
         return;
      }

      //here we have a valid selection of the paths of the screens
      //so check if any paths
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

      //create a printer job
      PrinterJob printerJob = PrinterJob.getPrinterJob();

      //create a default Page Format for book and page dialog
      PageFormat printerPageFormat = null;

      if (printerJob != null)
      {
         // Landscape is the default, and it is set only when a printer job exists.
         printerPageFormat = printerJob.defaultPage();

         //default to landscape
         printerPageFormat.setOrientation(PageFormat.LANDSCAPE);
      }

      //and show the user a page dialog and get the new format
      if (printerJob != null)
      {
         // pageDialog returns the format passed in when the user cancels, so printing goes on with
         // the landscape default.
         printerPageFormat = printerJob.pageDialog(printerPageFormat);
      }

      //create a book
      Book printerBook = new Book();

      //NOTE: "Nav"ss ONLY
      //order the selected paths in sequential order...
      pathsToProcess = ActionUtilities.orderPaths(pathsToProcess, context);

      //for each path create a new writer list item and append to the book
      //cannot save proprietary files
      if (!((ControllerPane)context.getController()).isProprietary())
      {
         //first start a simple document for all Nav related paths
         PrintWhiteboardWriter writer = new PrintWhiteboardWriter(pathsToProcess, selectedDepth);
         // One book entry covers all paths, with one page per counted screen, all in the same
         // format.
         printerBook.append(writer, printerPageFormat, writer.getScreenCount());

         //only do if supported by this hardware
         if (printerJob != null)
         {
            //tell the job to print the book
            printerJob.setPageable(printerBook);

            //if the user presses print, time to print
            if (printerJob.printDialog())
            {
               try
               {
                  // Runs only when the user confirms the print dialog; a cancel prints nothing.
                  printerJob.print();
               }
               catch (PrinterException pE)
               {
                  // Print failures are reported with the exception's message rather than thrown.
                  ModalDialog.showMessageDialogAsync(-1,
                                                     context.getFrame(),
                                                     i18n.getString(StringsProperties.NAVPRINTACTION_PRINTEXCEPTION,
                                                                    pE.getMessage()),
                                                     i18n.getString(StringsProperties.NAVPRINTACTION_PRINTEXCEPTIONTITLE),
                                                     0);
               }
            }
         }
      }
   }
}
