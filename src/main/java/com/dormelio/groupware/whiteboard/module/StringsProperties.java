/*
 * Holds the resource keys of the whiteboard module's localized texts, one enum constant per text.
 * Code in this package passes a constant to an I18n lookup, as ImageSaveProcessor, SizeDialog and
 * StarOfficeFilter do with i18n.getString, and the constant supplies its key string through
 * propName. Each constant's name is its key upper-cased, with every dot turned into an underscore:
 * for example, "FileUtils.cantsavemsg" becomes FILEUTILS_CANTSAVEMSG. The key's own case lives
 * only in the literal, so the literal, not the constant name, has to match the entry in the
 * properties file character for character.
 */
package com.dormelio.groupware.whiteboard.module;

import com.dormelio.util.PropertiesEnum;

/**
 * Each constant maps to a resource key of this package's Strings.properties.
 */
public enum StringsProperties implements PropertiesEnum
{
   /**
    * The constants run in alphabetical order of their names. This one keeps the key's mixed case,
    * "ChangeWhiteboardScreenCmd", even though its name is all upper case.
    */
   CHANGEWHITEBOARDSCREENCMD_BADPARAMSCREENNOTSET("ChangeWhiteboardScreenCmd.badparamscreennotset"), //$NON-NLS-1$
   /**
    * The three Copywhiteboardcmd keys write the prefix with a lower-case "w" and "c", unlike
    * ChangeWhiteboardScreenCmd above. Upper-casing either spelling gives the same style of
    * constant name, which is why the key has to be read from the literal.
    */
   COPYWHITEBOARDCMD_BADCONTEXTNOBREAKOUTROOMS("Copywhiteboardcmd.badcontextnobreakoutrooms"), //$NON-NLS-1$
   COPYWHITEBOARDCMD_BADCONTEXTNOMAINROOM("Copywhiteboardcmd.badcontextnomainroom"), //$NON-NLS-1$
   COPYWHITEBOARDCMD_BADCONTEXTROOMNOTFOUND("Copywhiteboardcmd.badcontextroomnotfound"), //$NON-NLS-1$
   DATAMODEL_DEFAULTWORKGROUPNAME("DataModel.defaultworkgroupname"), //$NON-NLS-1$
   /**
    * The trailing //$NON-NLS-1$ on each line is the Eclipse marker saying that the key literal on
    * that line is not text to externalize. Only the value it names in the properties file is
    * translated.
    */
   FILEUTILS_ALLREADABLEFILESFILTER("FileUtils.allreadablefilesfilter"), //$NON-NLS-1$
   FILEUTILS_CANNOTREPLACE("FileUtils.cannotreplace"), //$NON-NLS-1$
   FILEUTILS_CANNOTREPLACETITLE("FileUtils.cannotreplacetitle"), //$NON-NLS-1$
   FILEUTILS_CANTFINDFILE("FileUtils.cantfindfile"), //$NON-NLS-1$
   FILEUTILS_CANTFINDFILETITLE("FileUtils.cantfindfiletitle"), //$NON-NLS-1$
   FILEUTILS_CANTSAVEMSG("FileUtils.cantsavemsg"), //$NON-NLS-1$
   FILEUTILS_CANTSAVETITLE("FileUtils.cantsavetitle"), //$NON-NLS-1$
   FILEUTILS_EMPTYFILE("FileUtils.emptyfile"), //$NON-NLS-1$
   FILEUTILS_EMPTYFILETITLE("FileUtils.emptyfiletitle"), //$NON-NLS-1$
   FILEUTILS_FILEEXISTSMSG("FileUtils.fileexistsmsg"), //$NON-NLS-1$
   FILEUTILS_FILEEXISTSTITLE("FileUtils.fileexiststitle"), //$NON-NLS-1$
   FILEUTILS_IMPORTPRESENTATION("FileUtils.importpresentation"), //$NON-NLS-1$
   FILEUTILS_IMPORTPRESENTATIONERROR("FileUtils.importpresentationerror"), //$NON-NLS-1$
   FILEUTILS_LOADDIALOG("FileUtils.loaddialog"), //$NON-NLS-1$
   FILEUTILS_LOADDIALOGTITLE("FileUtils.loaddialogtitle"), //$NON-NLS-1$
   FILEUTILS_LOADIMG("FileUtils.loadimg"), //$NON-NLS-1$
   FILEUTILS_SAVEDIALOG("FileUtils.savedialog"), //$NON-NLS-1$
   FILEUTILS_SAVEDIALOGTITLE("FileUtils.savedialogtitle"), //$NON-NLS-1$
   FILEUTILS_SIZEDIALOGTITLE("FileUtils.sizedialogtitle"), //$NON-NLS-1$
   FILEUTILS_TOOBIGTITLE("FileUtils.toobigtitle"), //$NON-NLS-1$
   FILEUTILS_UNKNOWNFILE("FileUtils.unknownfile"), //$NON-NLS-1$
   FILEUTILS_UNKNOWNFILETITLE("FileUtils.unknownfiletitle"), //$NON-NLS-1$
   FILEUTILS_WRONGTYPE("FileUtils.wrongtype"), //$NON-NLS-1$
   GOTONEXTWHITEBOARDSCREENCMD_BADCONTEXTLASTSCREEN("GoToNextWhiteboardScreenCmd.badcontextlastscreen"), //$NON-NLS-1$
   GOTOPREVIOUSWHITEBOARDSCREENCMD_BADCONTEXTFIRSTSCREEN("GoToPreviousWhiteboardScreenCmd.badcontextfirstscreen"), //$NON-NLS-1$
   /**
    * The ImageAcceptIMPS keys keep the upper-case "IMPS" of their prefix, while the constant names
    * merely upper-case the whole key.
    */
   IMAGEACCEPTIMPS_CACHEFULLEXCEPTION("ImageAcceptIMPS.cachefullexception"), //$NON-NLS-1$
   IMAGEACCEPTIMPS_CANNOTCREATESCREEN("ImageAcceptIMPS.cannotcreatescreen"), //$NON-NLS-1$
   IMAGEACCEPTIMPS_INVALIDINSERTIONMODE("ImageAcceptIMPS.invalidinsertionmode"), //$NON-NLS-1$
   IMAGEACCEPTIMPS_INVALIDORIENTATIONMODE("ImageAcceptIMPS.invalidorientationmode"), //$NON-NLS-1$
   IMAGEACCEPTIMPS_INVALIDSIZEMODE("ImageAcceptIMPS.invalidsizemode"), //$NON-NLS-1$
   IMAGEACCEPTIMPS_NAME("ImageAcceptIMPS.name"), //$NON-NLS-1$
   IMAGEACCEPTIMPS_NOTACCESSIBLE("ImageAcceptIMPS.notaccessible"), //$NON-NLS-1$
   /**
    * ImageSaveProcessor looks this text up with the exception message of the failed PNG write as
    * an extra argument, for the body of its error dialog. It looks up
    * IMAGESAVEPROCESSOR_ERRORTITLE with no argument, for that dialog's title.
    */
   IMAGESAVEPROCESSOR_ERROR("ImageSaveProcessor.error"), //$NON-NLS-1$
   IMAGESAVEPROCESSOR_ERRORTITLE("ImageSaveProcessor.errortitle"), //$NON-NLS-1$
   LOADWHITEBOARDCMD_BADPARAMFILENOTSET("LoadWhiteboardCmd.badparamfilenotset"), //$NON-NLS-1$
   LOADWHITEBOARDCMD_BADPARAMINVALIDACTION("LoadWhiteboardCmd.badparaminvalidaction"), //$NON-NLS-1$
   LOADWHITEBOARDCMD_BADPARAMINVALIDURL("LoadWhiteboardCmd.badparaminvalidurl"), //$NON-NLS-1$
   LOADWHITEBOARDCMD_BADPARAMURLNOTSUPPORTED("LoadWhiteboardCmd.badparamurlnotsupported"), //$NON-NLS-1$
   LOADWHITEBOARDCMD_BADRESULTERROROCCURRED("LoadWhiteboardCmd.badresulterroroccurred"), //$NON-NLS-1$
   /**
    * These keys belong to a PDF save processor. They pair in the same way as the image save
    * processor's message and title keys above: one for the message, one for the dialog title.
    */
   PDFSAVEPROCESSOR_ERROR("PDFSaveProcessor.error"), //$NON-NLS-1$
   PDFSAVEPROCESSOR_ERRORTITLE("PDFSaveProcessor.errortitle"), //$NON-NLS-1$
   PROTECTWHITEBOARDCMD_BADCONTEXTCANNOTPROTECT("ProtectWhiteboardCmd.badcontextcannotprotect"), //$NON-NLS-1$
   SCREENVIEWDIALOG_CANCEL("ScreenViewDialog.cancel"), //$NON-NLS-1$
   SCREENVIEWDIALOG_CANCELTIP("ScreenViewDialog.canceltip"), //$NON-NLS-1$
   SCREENVIEWDIALOG_NOSCREENTIP("ScreenViewDialog.noscreentip"), //$NON-NLS-1$
   SCREENVIEWDIALOG_PARTICIPANTTIP("ScreenViewDialog.participanttip"), //$NON-NLS-1$
   SCREENVIEWDIALOG_POPUP("ScreenViewDialog.popup"), //$NON-NLS-1$
   SCREENVIEWDIALOG_SCREENNAME("ScreenViewDialog.screenname"), //$NON-NLS-1$
   SCREENVIEWDIALOG_SCREENTIP("ScreenViewDialog.screentip"), //$NON-NLS-1$
   SCREENVIEWDIALOG_TITLE("ScreenViewDialog.title"), //$NON-NLS-1$
   /**
    * Gives the label of SizeDialog's OK button. The dialog enables that button only while the size
    * in its panel is valid.
    */
   SIZEDIALOG_OK("SizeDialog.ok"), //$NON-NLS-1$
   /**
    * StarOfficeFilter returns this text from getDescription, as the name the chooser shows for
    * folders plus the office program.
    */
   STAROFFICEFILTER_DESCRIPTION("StarOfficeFilter.description"), //$NON-NLS-1$
   STAROFFICEINFORMATION_BADMACOOOAPP("StarOfficeInformation.badmacoooapp"), //$NON-NLS-1$
   STAROFFICEINFORMATION_EMPTYAPPPATH("StarOfficeInformation.emptyapppath"), //$NON-NLS-1$
   STAROFFICEINFORMATION_MISSINGJAR("StarOfficeInformation.missingjar"), //$NON-NLS-1$
   STAROFFICEINFORMATION_NOAPP("StarOfficeInformation.noapp"), //$NON-NLS-1$
   STAROFFICEINFORMATION_NOCLASSES("StarOfficeInformation.noclasses"), //$NON-NLS-1$
   STAROFFICEINFORMATION_NOMACCLASSES("StarOfficeInformation.nomacclasses"), //$NON-NLS-1$
   STAROFFICEINFORMATION_OLDMACOOOAPP("StarOfficeInformation.oldmacoooapp"), //$NON-NLS-1$
   STAROFFICE_BROWSEBUTTON("Staroffice.browsebutton"), //$NON-NLS-1$
   STAROFFICE_NOTAPPLICATION("Staroffice.notapplication"), //$NON-NLS-1$
   STAROFFICE_NOTAPPLICATIONTITLE("Staroffice.notapplicationtitle"), //$NON-NLS-1$
   STAROFFICE_PATHBOX("Staroffice.pathbox"), //$NON-NLS-1$
   STAROFFICE_TITLE("Staroffice.title"), //$NON-NLS-1$
   STAROFFICE_USEDEFAULTBOX("Staroffice.usedefaultbox"), //$NON-NLS-1$
   UNPROTECTWHITEBOARDCMD_BADCONTEXTCANNOTUNPROTECT("UnprotectWhiteboardCmd.badcontextcannotunprotect"), //$NON-NLS-1$
   /**
    * These keys carry the WBDSaveProcessor prefix, for a save processor of the same family as
    * ImageSaveProcessor. Each module that shows a message has such a pair: one key for the text
    * and one for the title.
    */
   WBDSAVEPROCESSOR_ERROR("WBDSaveProcessor.error"), //$NON-NLS-1$
   WBDSAVEPROCESSOR_ERRORTITLE("WBDSaveProcessor.errortitle"), //$NON-NLS-1$
   WHITEBOARDBEAN_AUTOSCALE("WhiteboardBean.autoscale"), //$NON-NLS-1$
   /**
    * The key has two dots, "WhiteboardBean.cachemonitor.msg", and both become underscores. A
    * constant name therefore does not show where the class prefix ends and the rest of the key
    * begins.
    */
   WHITEBOARDBEAN_CACHEMONITOR_MSG("WhiteboardBean.cachemonitor.msg"), //$NON-NLS-1$
   WHITEBOARDBEAN_COPYALLROOMSTOMAINROOM("WhiteboardBean.copyallroomstomainroom"), //$NON-NLS-1$
   WHITEBOARDBEAN_COPYGROUPSTOMAINROOMDIALOGCOPYBUTTON("WhiteboardBean.copygroupstomainroomdialogcopybutton"), //$NON-NLS-1$
   WHITEBOARDBEAN_COPYGROUPSTOMAINROOMDIALOGPROMPT("WhiteboardBean.copygroupstomainroomdialogprompt"), //$NON-NLS-1$
   WHITEBOARDBEAN_COPYGROUPSTOMAINROOMDIALOGTITLE("WhiteboardBean.copygroupstomainroomdialogtitle"), //$NON-NLS-1$
   WHITEBOARDBEAN_COPYMAINROOMTOROOMSITEM("WhiteboardBean.copymainroomtoroomsitem"), //$NON-NLS-1$
   WHITEBOARDBEAN_COPYROOMSTOMAINROOM("WhiteboardBean.copyroomstomainroom"), //$NON-NLS-1$
   WHITEBOARDBEAN_COPYROOMSTOMAINROOMITEM("WhiteboardBean.copyroomstomainroomitem"), //$NON-NLS-1$
   WHITEBOARDBEAN_COPYROOMTOMAINROOM("WhiteboardBean.copyroomtomainroom"), //$NON-NLS-1$
   WHITEBOARDBEAN_COPYSCREENTOGROUPSDIALOGCOPYBUTTON("WhiteboardBean.copyscreentogroupsdialogcopybutton"), //$NON-NLS-1$
   WHITEBOARDBEAN_COPYSCREENTOGROUPSDIALOGPROMPT("WhiteboardBean.copyscreentogroupsdialogprompt"), //$NON-NLS-1$
   WHITEBOARDBEAN_COPYSCREENTOGROUPSDIALOGTITLE("WhiteboardBean.copyscreentogroupsdialogtitle"), //$NON-NLS-1$
   WHITEBOARDBEAN_GETSELECTEDINFO("WhiteboardBean.getselectedinfo"), //$NON-NLS-1$
   WHITEBOARDBEAN_ONEBUTTONOPERATION("WhiteboardBean.onebuttonoperation"), //$NON-NLS-1$
   WHITEBOARDBEAN_PROMPTCHANGED("WhiteboardBean.promptchanged"), //$NON-NLS-1$
   WHITEBOARDBEAN_PROMPTCHANGEDTITLE("WhiteboardBean.promptchangedtitle"), //$NON-NLS-1$
   WHITEBOARDBEAN_PROPRIETARYWHITEBOARD("WhiteboardBean.proprietarywhiteboard"), //$NON-NLS-1$
   WHITEBOARDBEAN_SCALEWHITEBOARD("WhiteboardBean.scalewhiteboard"), //$NON-NLS-1$
   WHITEBOARDBEAN_SELECTSELECTEDTOOLS("WhiteboardBean.selectselectedtools"), //$NON-NLS-1$
   WHITEBOARDBEAN_SELECTUSERTOOLS("WhiteboardBean.selectusertools"), //$NON-NLS-1$
   WHITEBOARDBEAN_SHOWPOSITIONOFTEXT("WhiteboardBean.showpositionoftext"), //$NON-NLS-1$
   WHITEBOARDBEAN_SHOWPOSITIONTOALL("WhiteboardBean.showpositiontoall"), //$NON-NLS-1$
   WHITEBOARDBEAN_SHOWPOSITIONTOALLTOOLTIP("WhiteboardBean.showpositiontoalltooltip"), //$NON-NLS-1$
   WHITEBOARDBEAN_SHOWPOSITIONTOMODERATORS("WhiteboardBean.showpositiontomoderators"), //$NON-NLS-1$
   WHITEBOARDBEAN_SHOWPOSITIONTOMODERATORSTOOLTIP("WhiteboardBean.showpositiontomoderatorstooltip"), //$NON-NLS-1$
   WHITEBOARDBEAN_SHOWPOSITIONTONONE("WhiteboardBean.showpositiontonone"), //$NON-NLS-1$
   WHITEBOARDBEAN_SHOWPOSITIONTONONETOOLTIP("WhiteboardBean.showpositiontononetooltip"), //$NON-NLS-1$
   WHITEBOARDBEAN_SHOWTHUMBNAILS("WhiteboardBean.showthumbnails"), //$NON-NLS-1$
   WHITEBOARDBEAN_SHOWVIEWEDSCREENS("WhiteboardBean.showviewedscreens"), //$NON-NLS-1$
   WHITEBOARDBEAN_STREAMINGMEDIAAPI_PROVIDERWHITEBOARD("WhiteboardBean.streamingmediaapi.providerwhiteboard"), //$NON-NLS-1$
   WHITEBOARDBEAN_TITLE("WhiteboardBean.title"), //$NON-NLS-1$
   WHITEBOARDBEAN_TITLESCALEBOTH("WhiteboardBean.titlescaleboth"), //$NON-NLS-1$
   WHITEBOARDBEAN_TITLESCALESAME("WhiteboardBean.titlescalesame"), //$NON-NLS-1$
   WHITEBOARDBEAN_TITLESCALEX("WhiteboardBean.titlescalex"), //$NON-NLS-1$
   WHITEBOARDBEAN_TITLESCALEY("WhiteboardBean.titlescaley"), //$NON-NLS-1$
   WHITEBOARDCMD_BADRESULTCURRENTSCREENNOTFOUND("Whiteboardcmd.badresultcurrentscreennotfound"), //$NON-NLS-1$
   WHITEBOARDCMD_BADRESULTSCREENNOTFOUND("Whiteboardcmd.badresultscreennotfound"), //$NON-NLS-1$
   WHITEBOARDINFOCOLUMN_COLUMNTOOLTIP("WhiteboardInfoColumn.columntooltip"), //$NON-NLS-1$
   WHITEBOARDINFOCOLUMN_COLUMNTOOLTIPCHAIR("WhiteboardInfoColumn.columntooltipchair"), //$NON-NLS-1$
   WHITEBOARDMODULE_AUTOSCALEARGUMENT("WhiteboardModule.autoscaleargument"), //$NON-NLS-1$
   WHITEBOARDMODULE_BADPRELOAD("WhiteboardModule.badpreload"), //$NON-NLS-1$
   WHITEBOARDMODULE_BADSCREENCOUNTERDEFAULTARG("WhiteboardModule.badscreencounterdefaultarg"), //$NON-NLS-1$
   WHITEBOARDMODULE_BUILTINPALETTENAME("WhiteboardModule.builtinpalettename"), //$NON-NLS-1$
   WHITEBOARDMODULE_COLUMNNAME("WhiteboardModule.columnname"), //$NON-NLS-1$
   WHITEBOARDMODULE_CONTEXTMENU("WhiteboardModule.contextmenu"), //$NON-NLS-1$
   WHITEBOARDMODULE_FOLLOW("WhiteboardModule.follow"), //$NON-NLS-1$
   WHITEBOARDMODULE_LOADARGUMENT("WhiteboardModule.loadargument"), //$NON-NLS-1$
   WHITEBOARDMODULE_NOTAUTOSCALEARGUMENT("WhiteboardModule.notautoscaleargument"), //$NON-NLS-1$
   WHITEBOARDMODULE_NOTFOLLOW("WhiteboardModule.notfollow"), //$NON-NLS-1$
   WHITEBOARDMODULE_PALETTEARGUMENT("WhiteboardModule.paletteargument"), //$NON-NLS-1$
   WHITEBOARDMODULE_PALETTEBUILDERDIALOGTITLE("WhiteboardModule.palettebuilderdialogtitle"), //$NON-NLS-1$
   WHITEBOARDMODULE_PALETTEBUILDERMENUTEXT("WhiteboardModule.palettebuildermenutext"), //$NON-NLS-1$
   WHITEBOARDMODULE_PALETTEEDITMENUTEXT("WhiteboardModule.paletteeditmenutext"), //$NON-NLS-1$
   WHITEBOARDMODULE_PALETTELOADINCOMPLETEMSG("WhiteboardModule.paletteloadincompletemsg"), //$NON-NLS-1$
   WHITEBOARDMODULE_PALETTELOADINCOMPLETETITLE("WhiteboardModule.paletteloadincompletetitle"), //$NON-NLS-1$
   WHITEBOARDMODULE_PALETTEORGANIZEDIALOGTITLE("WhiteboardModule.paletteorganizedialogtitle"), //$NON-NLS-1$
   WHITEBOARDMODULE_PALETTERESOURCE("WhiteboardModule.paletteresource"), //$NON-NLS-1$
   WHITEBOARDMODULE_SCALEBUTTONSARGUMENT("WhiteboardModule.scalebuttonsargument"), //$NON-NLS-1$
   WHITEBOARDMODULE_SHOWMENU("WhiteboardModule.showmenu"), //$NON-NLS-1$
   WHITEBOARDMODULE_SHOWSCREENCOUNTERARG("WhiteboardModule.showscreencounterarg"), //$NON-NLS-1$
   WHITEBOARDPDFFILEFILTER_DESCRIPTION("WhiteboardPDFFileFilter.description"), //$NON-NLS-1$
   WHITEBOARDPNGFILEFILTER_DESCRIPTION("WhiteboardPNGFileFilter.description"), //$NON-NLS-1$
   /**
    * The WhiteboardPublisher keys are also three or four parts deep. For example,
    * "WhiteboardPublisher.type.slide.text" becomes WHITEBOARDPUBLISHER_TYPE_SLIDE_TEXT.
    */
   WHITEBOARDPUBLISHER_DISABLED_MESSAGE("WhiteboardPublisher.disabled.message"), //$NON-NLS-1$
   WHITEBOARDPUBLISHER_DISPLAYNAME("WhiteboardPublisher.displayname"), //$NON-NLS-1$
   WHITEBOARDPUBLISHER_ENABLED_MESSAGE("WhiteboardPublisher.enabled.message"), //$NON-NLS-1$
   WHITEBOARDPUBLISHER_SLIDE_TEXT_HEADER("WhiteboardPublisher.slide.text.header"), //$NON-NLS-1$
   WHITEBOARDPUBLISHER_SLIDE_TRANSITION_MESSAGE("WhiteboardPublisher.slide.transition.message"), //$NON-NLS-1$
   WHITEBOARDPUBLISHER_TYPE_DISABLED("WhiteboardPublisher.type.disabled"), //$NON-NLS-1$
   WHITEBOARDPUBLISHER_TYPE_ENABLED("WhiteboardPublisher.type.enabled"), //$NON-NLS-1$
   WHITEBOARDPUBLISHER_TYPE_SLIDE_TEXT("WhiteboardPublisher.type.slide.text"), //$NON-NLS-1$
   WHITEBOARDPUBLISHER_TYPE_SLIDE_TRANSITION("WhiteboardPublisher.type.slide.transition"), //$NON-NLS-1$
   WHITEBOARDWBDFILEFILTER_DESCRIPTION("WhiteboardWBDFileFilter.description"), //$NON-NLS-1$
   /**
    * The semicolon after the last constant ends the list of constants. A constant added after this
    * one must take over the semicolon, and this line must then end with a comma.
    */
   WHITEBOARDWBPFILEFILTER_DESCRIPTION("WhiteboardWBPFileFilter.description"); //$NON-NLS-1$

   /**
    * Holds the key literal given in the constant's declaration. The constructor sets it once, and
    * no code in the enum changes it afterwards, even though it is not declared final.
    */
   private String propertyName;

   /**
    * An enum constructor cannot be called from outside the enum. It runs once for each constant,
    * when the enum class is initialized, and receives that constant's literal.
    */
   private StringsProperties(String propName)
   {
      this.propertyName = propName;
   }

   /**
    * Implements the one member of PropertiesEnum used here, so that any code that accepts a
    * PropertiesEnum can look up these keys.
    */
   @Override
   public String propName()
   {
      // Returns the key exactly as declared, for example "SizeDialog.ok" for SIZEDIALOG_OK.
      // Renaming a constant therefore leaves its lookup unchanged, but editing a literal changes
      // which properties entry is read.
      return propertyName;
   }
}
