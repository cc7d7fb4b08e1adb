/*
 * Enum of the resource keys for the localized texts of this package's actions and dialogs, which
 * pass its constants to I18n.getString. Each constant stores its key string when it is constructed
 * and returns it from propName, the PropertiesEnum method. Each constant name is its key
 * upper-cased with the dot replaced by an underscore, so "ScreenPropertiesAction.ok" becomes
 * SCREENPROPERTIESACTION_OK.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.util.PropertiesEnum;

/**
 * Each constant maps to a resource key of this package's Strings.properties.
 */
public enum StringsProperties implements PropertiesEnum
{
   /**
    * Texts of the align and distribute dialog: directions and alignments, plus its prompt and
    * title.
    */
   ALIGNDISTRIBUTEACTION_ACROSS("AlignDistributeAction.across"), //$NON-NLS-1$
   ALIGNDISTRIBUTEACTION_BOTTOM("AlignDistributeAction.bottom"), //$NON-NLS-1$
   ALIGNDISTRIBUTEACTION_CENTER("AlignDistributeAction.center"), //$NON-NLS-1$
   ALIGNDISTRIBUTEACTION_DOWN("AlignDistributeAction.down"), //$NON-NLS-1$
   ALIGNDISTRIBUTEACTION_LEFT("AlignDistributeAction.left"), //$NON-NLS-1$
   ALIGNDISTRIBUTEACTION_MIDDLE("AlignDistributeAction.middle"), //$NON-NLS-1$
   ALIGNDISTRIBUTEACTION_PROMPT("AlignDistributeAction.prompt"), //$NON-NLS-1$
   ALIGNDISTRIBUTEACTION_RIGHT("AlignDistributeAction.right"), //$NON-NLS-1$
   ALIGNDISTRIBUTEACTION_TITLE("AlignDistributeAction.title"), //$NON-NLS-1$
   ALIGNDISTRIBUTEACTION_TOP("AlignDistributeAction.top"), //$NON-NLS-1$
   /**
    * Export messages, each a message and title pair, e.g. EXPORTACTIONS_NOPATHS with
    * EXPORTACTIONS_NOPATHSTITLE.
    */
   EXPORTACTIONS_MULTIIMAGE("Exportactions.multiimage"), //$NON-NLS-1$
   EXPORTACTIONS_MULTIIMAGETITLE("Exportactions.multiimagetitle"), //$NON-NLS-1$
   EXPORTACTIONS_NOPATHS("Exportactions.nopaths"), //$NON-NLS-1$
   EXPORTACTIONS_NOPATHSTITLE("Exportactions.nopathstitle"), //$NON-NLS-1$
   /**
    * Import texts: a cannot-replace message with its title, and two dialog titles.
    */
   IMPORTREPLACESCREENACTION_CANTREPLACEMESSAGE("ImportReplaceScreenAction.cantreplacemessage"), //$NON-NLS-1$
   IMPORTREPLACESCREENACTION_CANTREPLACETITLE("ImportReplaceScreenAction.cantreplacetitle"), //$NON-NLS-1$
   IMPORTSELECTIONDIALOG_CREATIONTITLE("ImportSelectionDialog.creationtitle"), //$NON-NLS-1$
   IMPORTTONAVACTION_TITLE("ImportToNavAction.title"), //$NON-NLS-1$
   /**
    * Navigator export and print texts; PRINTEXCEPTION and PROPRIETARYSAVE each pair with a
    * matching key ending in TITLE.
    */
   NAVEXPORTACTION_PROPRIETARYSAVE("NavExportAction.proprietarysave"), //$NON-NLS-1$
   NAVEXPORTACTION_PROPRIETARYSAVETITLE("NavExportAction.proprietarysavetitle"), //$NON-NLS-1$
   NAVPRINTACTION_PRINTEXCEPTION("NavPrintAction.printexception"), //$NON-NLS-1$
   NAVPRINTACTION_PRINTEXCEPTIONTITLE("NavPrintAction.printexceptiontitle"), //$NON-NLS-1$
   NAVPRINTACTION_PROPRIETARYSAVE("NavPrintAction.proprietarysave"), //$NON-NLS-1$
   NAVPRINTACTION_PROPRIETARYSAVETITLE("NavPrintAction.proprietarysavetitle"), //$NON-NLS-1$
   /**
    * Read by NewScreenGroupAction for its input dialog's default name, prompt and title.
    */
   NEWSCREENGROUPACTION_DEFAULTNAME("NewScreenGroupAction.defaultname"), //$NON-NLS-1$
   NEWSCREENGROUPACTION_PROMPT("NewScreenGroupAction.prompt"), //$NON-NLS-1$
   NEWSCREENGROUPACTION_TITLE("NewScreenGroupAction.title"), //$NON-NLS-1$
   /**
    * Read by PathSelectionDialog for its radio buttons, borders, check box, buttons and window
    * title.
    */
   PATHSELECTIONDIALOG_ALLSCREENS("PathSelectionDialog.allscreens"), //$NON-NLS-1$
   PATHSELECTIONDIALOG_CANCEL("PathSelectionDialog.cancel"), //$NON-NLS-1$
   PATHSELECTIONDIALOG_CHOSENSCREENS("PathSelectionDialog.chosenscreens"), //$NON-NLS-1$
   PATHSELECTIONDIALOG_CURRENTSCREEN("PathSelectionDialog.currentscreen"), //$NON-NLS-1$
   PATHSELECTIONDIALOG_EXTENTBORDER("PathSelectionDialog.extentborder"), //$NON-NLS-1$
   PATHSELECTIONDIALOG_OK("PathSelectionDialog.ok"), //$NON-NLS-1$
   PATHSELECTIONDIALOG_SCREENSBORDER("PathSelectionDialog.screensborder"), //$NON-NLS-1$
   PATHSELECTIONDIALOG_SUBSCREENS("PathSelectionDialog.subscreens"), //$NON-NLS-1$
   PATHSELECTIONDIALOG_TITLE("PathSelectionDialog.title"), //$NON-NLS-1$
   /**
    * Read by ScreenPropertiesAction for the name label, the OK button and the dialog title.
    */
   SCREENPROPERTIESACTION_NAME("ScreenPropertiesAction.name"), //$NON-NLS-1$
   SCREENPROPERTIESACTION_OK("ScreenPropertiesAction.ok"), //$NON-NLS-1$
   SCREENPROPERTIESACTION_TITLE("ScreenPropertiesAction.title"), //$NON-NLS-1$
   /**
    * Tool properties dialog texts; TITLE is read by ToolPropertiesDialog for its window title.
    */
   TOOLPROPERTIESDIALOG_APPLYTEXT("ToolPropertiesDialog.applytext"), //$NON-NLS-1$
   TOOLPROPERTIESDIALOG_CANCELTEXT("ToolPropertiesDialog.canceltext"), //$NON-NLS-1$
   TOOLPROPERTIESDIALOG_OKTEXT("ToolPropertiesDialog.oktext"), //$NON-NLS-1$
   TOOLPROPERTIESDIALOG_SNAPINERROR("ToolPropertiesDialog.snapinerror"), //$NON-NLS-1$
   TOOLPROPERTIESDIALOG_SNAPINERRORTITLE("ToolPropertiesDialog.snapinerrortitle"), //$NON-NLS-1$
   TOOLPROPERTIESDIALOG_TITLE("ToolPropertiesDialog.title"); //$NON-NLS-1$

   /**
    * The resource key, set once by the constructor; the field is not final, but nothing in the
    * enum reassigns it.
    */
   private String propertyName;

   private StringsProperties(String propName)
   {
      this.propertyName = propName;
   }

   /**
    * Implements PropertiesEnum by returning the stored key unchanged.
    */
   @Override
   public String propName()
   {
      return propertyName;
   }
}
