package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.module.ui.ScreenRelationPanel;

import javax.swing.tree.TreePath;

/**
 * Class ImportSelectionDialog extends PathSelectionDialog to provide a way to
 * to select screens to do something to (using the normal select mechanism)
 * and where to insert screens or attach the created parents.
 */
public class ImportSelectionDialog
   extends PathSelectionDialog
{
   TreePath [] paths;
   /**
    * Its settings are saved and restored together with the base dialog's.
    */
   ScreenRelationPanel creationLocation;

    /**
     * @param context owning context
     * @param paths to base selection on
     */
    public ImportSelectionDialog(WhiteboardContext context, TreePath[] paths)
   {
      //create a per-selection screen dialog to use when doing import
      super(context, 2, true, false, true);

      //set paths to use as starting point of selections
      this.paths = paths;
      // Import does not use the extent panel, so it is removed before the creation panel is added.
      dialogPanel.remove(extentPanel);    //no extent panel

      //add creation order panel
      creationLocation = new ScreenRelationPanel(
         i18n.getString(StringsProperties.IMPORTSELECTIONDIALOG_CREATIONTITLE),
         1, true);
      // The creation panel goes at user panel index 0.
      addUserPanel(creationLocation, 0);
   }


   /**
    * Change whether the bottom buttons are enabled or disabled for a
    * the creation location panel.
    *
    * @param enable <code>true</code> enabled, <code>false</code> otherwise.
    * @param buttons mask of the buttons to change.
    */
   public void enableButtons(boolean enable, int buttons)
   {
      creationLocation.enableButtons(enable, buttons);
   }


   /**
    * Change the text of one of the rollover buttons in the creation
    * location pane.
    *
    * @param text the text to set.
    * @param straightButtons the index of the straight button to modify the
    * text of.
    */
   public void setButtonText(String text, int straightButtons)
   {
      // New text can change the button's size.
      creationLocation.setButtonText(text, straightButtons);
      // The dialog is packed again so it fits the changed button.
      pack();
   }


   /**
    * Get the request screen relation with respect to selected screens.
    *
    * @return the desired relationship with selected screens.
    */
   public int getImportRelation()
   {
      // Read by the caller after the dialog closes.
      return creationLocation.getSelectedRelation();
   }


   /**
    * Turn the dialog invisable or visible. Restore all settings if
    * the dialog was cancelled.
    *
    * @param visible
    */
   @Override
   public void setVisible(boolean visible)
   {
      // turn dialog invisable or visible
      super.setVisible(visible);

      // when the users clicks off the dialog restore back to orig insert
      if (isCancelled())
      {
         // restore all settings
         restoreSettings();
      }
   }


   /**
    * Set the relation panel and call the super.setVisible.
    *
    * @param paths the current selection before rollover action happened.
    */
   public void setVisible(TreePath[] paths)
   {
      // if panel is showing bypass the selectPanel
      selectPanel.setVisible((paths == null));

      //save all current settings
      creationLocation.saveSettings();

      //perform rollover directly on the selection panel
      setVisible(paths, 1);
   }


   /**
    * Save all return settings.
    */
   @Override
   public void saveSettings()
   {
      // Both the base dialog and the creation panel are saved, so a cancel can restore either one.
      super.saveSettings();
      creationLocation.saveSettings();
   }


   /**
    * Restore all return settings.
    */
   @Override
   public void restoreSettings()
   {
      // Called from setVisible(boolean) on cancel; reverts both parts to the last saved state.
      super.restoreSettings();
      creationLocation.restoreSettings();
   }
}
