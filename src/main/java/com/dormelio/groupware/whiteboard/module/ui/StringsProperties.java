/*
 * Enumerates the resource keys this UI package looks up in its Strings.properties, one constant
 * per key. Each constant stores its key string and hands it out through propName, which is what
 * PropertiesEnum asks of it. A constant's name is its key upper-cased with the dot replaced by an
 * underscore, so "ControllerPane.followtext" becomes CONTROLLERPANE_FOLLOWTEXT. The constants are
 * grouped by the component prefix before the dot and sorted alphabetically. A new key should
 * follow the same naming so its constant can be found from the key.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.util.PropertiesEnum;

/**
 * Each constant maps to a resource key of this package's Strings.properties.
 */
public enum StringsProperties implements PropertiesEnum
{
   /**
    * Controller pane keys: tooltips for the fill and no-scale views, texts and tooltips for the
    * follow and roam modes, and labels. The trailing //$NON-NLS-1$ marker tells Eclipse's
    * externalization check to leave the key literal on that line untranslated.
    */
   CONTROLLERPANE_FILLPAGETOOLTIP("ControllerPane.fillpagetooltip"), //$NON-NLS-1$
   CONTROLLERPANE_FILLSCREENTOOLTIP("ControllerPane.fillscreentooltip"), //$NON-NLS-1$
   CONTROLLERPANE_FILLWIDTHTOOLTIP("ControllerPane.fillwidthtooltip"), //$NON-NLS-1$
   CONTROLLERPANE_FOLLOWTEXT("ControllerPane.followtext"), //$NON-NLS-1$
   CONTROLLERPANE_FOLLOWTOOLTIP("ControllerPane.followtooltip"), //$NON-NLS-1$
   CONTROLLERPANE_MOVEONSCREEN("ControllerPane.moveonscreen"), //$NON-NLS-1$
   CONTROLLERPANE_NOSCALETOOLTIP("ControllerPane.noscaletooltip"), //$NON-NLS-1$
   CONTROLLERPANE_PROTECTEDLABEL("ControllerPane.protectedlabel"), //$NON-NLS-1$
   CONTROLLERPANE_ROAMTEXT("ControllerPane.roamtext"), //$NON-NLS-1$
   CONTROLLERPANE_ROAMTOOLTIP("ControllerPane.roamtooltip"), //$NON-NLS-1$
   CONTROLLERPANE_WHITEBOARD("ControllerPane.whiteboard"), //$NON-NLS-1$
   /**
    * Image UI keys come in message and title pairs, such as CANNOTLOAD with CANNOTLOADTITLE and
    * TOOBIG with TOOBIGTITLE. This lets a message dialog take its body and its title from matching
    * keys.
    */
   IMAGEUI_CANNOTLOAD("ImageUI.cannotload"), //$NON-NLS-1$
   IMAGEUI_CANNOTLOADTITLE("ImageUI.cannotloadtitle"), //$NON-NLS-1$
   IMAGEUI_NOACTIVECLIPARTPALETTE("ImageUI.noactiveclipartpalette"), //$NON-NLS-1$
   IMAGEUI_TOOBIG("ImageUI.toobig"), //$NON-NLS-1$
   IMAGEUI_TOOBIGTITLE("ImageUI.toobigtitle"), //$NON-NLS-1$
   /**
    * Image dialog keys keep the lower-case "Imgdialog" prefix in the key, while the constant name
    * is upper-cased as usual.
    */
   IMGDIALOG_BADSIZE("Imgdialog.badsize"), //$NON-NLS-1$
   IMGDIALOG_BADSIZETITLE("Imgdialog.badsizetitle"), //$NON-NLS-1$
   IMGDIALOG_ERRORREADINGIMG("Imgdialog.errorreadingimg"), //$NON-NLS-1$
   IMGDIALOG_FILEREADING("Imgdialog.filereading"), //$NON-NLS-1$
   IMGDIALOG_NULLIMAGE("Imgdialog.nullimage"), //$NON-NLS-1$
   IMGDIALOG_SCREENCREATE("Imgdialog.screencreate"), //$NON-NLS-1$
   /**
    * Keys of the JDOM navigator's close and import actions.
    */
   JDOMNAVIGATOR_CLOSE("JDOMNavigator.close"), //$NON-NLS-1$
   JDOMNAVIGATOR_IMPORT("JDOMNavigator.import"), //$NON-NLS-1$
   /**
    * Navigator pane keys. Where a tooltip exists, as with NEXT and NEXTTIP, it takes the same stem
    * plus "tip".
    */
   NAVIGATORPANE_COPY("NavigatorPane.copy"), //$NON-NLS-1$
   NAVIGATORPANE_CUT("NavigatorPane.cut"), //$NON-NLS-1$
   NAVIGATORPANE_EXPLORER("NavigatorPane.explorer"), //$NON-NLS-1$
   NAVIGATORPANE_EXPLORERTIP("NavigatorPane.explorertip"), //$NON-NLS-1$
   NAVIGATORPANE_EXPLORERTITLE("NavigatorPane.explorertitle"), //$NON-NLS-1$
   NAVIGATORPANE_NEXT("NavigatorPane.next"), //$NON-NLS-1$
   NAVIGATORPANE_NEXTTIP("NavigatorPane.nexttip"), //$NON-NLS-1$
   NAVIGATORPANE_POSITION("NavigatorPane.position"), //$NON-NLS-1$
   NAVIGATORPANE_PREVIOUS("NavigatorPane.previous"), //$NON-NLS-1$
   NAVIGATORPANE_PREVIOUSTIP("NavigatorPane.previoustip"), //$NON-NLS-1$
   /**
    * New screen dialog keys: buttons, error messages with their titles, border and column labels,
    * and the screen count range message.
    */
   NEWSCREENDIALOG_ADDERROR("NewScreenDialog.adderror"), //$NON-NLS-1$
   NEWSCREENDIALOG_ADDERRORTITLE("NewScreenDialog.adderrortitle"), //$NON-NLS-1$
   NEWSCREENDIALOG_APPLY("NewScreenDialog.apply"), //$NON-NLS-1$
   NEWSCREENDIALOG_CANCEL("NewScreenDialog.cancel"), //$NON-NLS-1$
   NEWSCREENDIALOG_CANNOTDOOK("NewScreenDialog.cannotdook"), //$NON-NLS-1$
   NEWSCREENDIALOG_CANNOTDOOKTITLE("NewScreenDialog.cannotdooktitle"), //$NON-NLS-1$
   NEWSCREENDIALOG_DIALOGTITLE("NewScreenDialog.dialogtitle"), //$NON-NLS-1$
   NEWSCREENDIALOG_EMPTYNAME("NewScreenDialog.emptyname"), //$NON-NLS-1$
   NEWSCREENDIALOG_EMPTYNAMETITLE("NewScreenDialog.emptynametitle"), //$NON-NLS-1$
   NEWSCREENDIALOG_LOCATIONBORDER("NewScreenDialog.locationborder"), //$NON-NLS-1$
   NEWSCREENDIALOG_NAMECOLUMN("NewScreenDialog.namecolumn"), //$NON-NLS-1$
   NEWSCREENDIALOG_NUMBERCOLUMN("NewScreenDialog.numbercolumn"), //$NON-NLS-1$
   NEWSCREENDIALOG_NUMBEROFSCREENS("NewScreenDialog.numberofscreens"), //$NON-NLS-1$
   NEWSCREENDIALOG_OK("NewScreenDialog.ok"), //$NON-NLS-1$
   NEWSCREENDIALOG_SCREENCOUNTRANGE("NewScreenDialog.screencountrange"), //$NON-NLS-1$
   NEWSCREENDIALOG_SCREENNUMBERBORDER("NewScreenDialog.screennumberborder"), //$NON-NLS-1$
   /**
    * Screen size panel keys for its radio buttons, width and height labels, title and tip.
    */
   SCREENSIZEPANEL_CANVASRADIOTEXT("ScreenSizePanel.canvasradiotext"), //$NON-NLS-1$
   SCREENSIZEPANEL_COMBORADIOTEXT("ScreenSizePanel.comboradiotext"), //$NON-NLS-1$
   SCREENSIZEPANEL_HEIGHTTEXT("ScreenSizePanel.heighttext"), //$NON-NLS-1$
   SCREENSIZEPANEL_SIZEPANELTITLE("ScreenSizePanel.sizepaneltitle"), //$NON-NLS-1$
   SCREENSIZEPANEL_SIZETIP("ScreenSizePanel.sizetip"), //$NON-NLS-1$
   SCREENSIZEPANEL_WIDTHTEXT("ScreenSizePanel.widthtext"), //$NON-NLS-1$
   TOOLNAVIGATOR_ITEM("ToolNavigator.item"), //$NON-NLS-1$
   /**
    * Tool slip keys; each ends in "tip" for a button tooltip or is a text of the erase
    * confirmation.
    */
   TOOLSLIP_CANCEL("ToolSlip.cancel"), //$NON-NLS-1$
   TOOLSLIP_CONFIRMERASE("ToolSlip.confirmerase"), //$NON-NLS-1$
   TOOLSLIP_ERASERALLOBJECTS("ToolSlip.eraserallobjects"), //$NON-NLS-1$
   TOOLSLIP_ERASERMYOBJECTS("ToolSlip.erasermyobjects"), //$NON-NLS-1$
   TOOLSLIP_ERASERMYTIP("ToolSlip.erasermytip"), //$NON-NLS-1$
   TOOLSLIP_ERASERTIP("ToolSlip.erasertip"), //$NON-NLS-1$
   TOOLSLIP_ERASETITLE("ToolSlip.erasetitle"), //$NON-NLS-1$
   TOOLSLIP_NEWSCREENTIP("ToolSlip.newscreentip"), //$NON-NLS-1$
   TOOLSLIP_OPENPRESENTATIONTIP("ToolSlip.openpresentationtip"), //$NON-NLS-1$
   TOOLSLIP_SELECTTIP("ToolSlip.selecttip"), //$NON-NLS-1$
   /**
    * Keys of the whiteboard data dialog, for reading, writing and conversion messages and for
    * memory warnings.
    */
   WBDDIALOG_CANCEL("Wbddialog.cancel"), //$NON-NLS-1$
   WBDDIALOG_DATACONVERSION("Wbddialog.dataconversion"), //$NON-NLS-1$
   WBDDIALOG_ERRORCONVERTINGWBD("Wbddialog.errorconvertingwbd"), //$NON-NLS-1$
   WBDDIALOG_ERRORCONVERTINGWBDMSG("Wbddialog.errorconvertingwbdmsg"), //$NON-NLS-1$
   WBDDIALOG_ERRORREADINGWBD("Wbddialog.errorreadingwbd"), //$NON-NLS-1$
   WBDDIALOG_ERRORREADINGWBDMSG("Wbddialog.errorreadingwbdmsg"), //$NON-NLS-1$
   WBDDIALOG_ERRORWRITINGWBDMSG("Wbddialog.errorwritingwbdmsg"), //$NON-NLS-1$
   WBDDIALOG_ERRORWRITINGWBDTITLE("Wbddialog.errorwritingwbdtitle"), //$NON-NLS-1$
   WBDDIALOG_FILEREADING("Wbddialog.filereading"), //$NON-NLS-1$
   WBDDIALOG_FILEWRITING("Wbddialog.filewriting"), //$NON-NLS-1$
   WBDDIALOG_MEMORYERRORREADINGWBDMSG("Wbddialog.memoryerrorreadingwbdmsg"), //$NON-NLS-1$
   WBDDIALOG_MEMORYWARNINGMSG("Wbddialog.memorywarningmsg"), //$NON-NLS-1$
   /**
    * The semicolon ends the constant list; everything after it is shared by all constants.
    */
   WBDDIALOG_MEMORYWARNINGTITLE("Wbddialog.memorywarningtitle"); //$NON-NLS-1$

   /**
    * Set once per constant by the constructor and never changed afterwards.
    */
   private String propertyName;

   /**
    * An enum constructor can only be run by the constant declarations above, so each key is fixed
    * when the class loads.
    */
   private StringsProperties(String propName)
   {
      this.propertyName = propName;
   }

   /**
    * Implements PropertiesEnum; callers get the resource key rather than the constant's name().
    */
   @Override
   public String propName()
   {
      return propertyName;
   }
}
