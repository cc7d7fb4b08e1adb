/*
 * Declares the resource keys of this package's dialogs, panes, panels, filters and table model as
 * constants, grouped by the class prefix in each key. Each constant holds its key as a string and
 * hands it out through propName, the single method PropertiesEnum requires, so code looks up a
 * text by passing a constant and never spells the key itself. The constant names follow the keys:
 * a key upper-cased, with each dot turned into an underscore, gives the name. For example,
 * "ImagePreview.textsize" becomes IMAGEPREVIEW_TEXTSIZE. The constants are listed in alphabetical
 * order of their names.
 */
package com.dormelio.groupware.whiteboard.module.imageloading;

import com.dormelio.util.PropertiesEnum;

/**
 * Each constant maps to a resource key of this package's Strings.properties.
 */
public enum StringsProperties implements PropertiesEnum
{
   /**
    * Keys of the image capture panel. The key string, not the constant name, is what must match a
    * line of the properties file, so renaming a constant is safe but editing a key string breaks
    * the lookup unless the file is edited too.
    */
   IMAGECAPTUREPANEL_AREATITLE_TITLE("ImageCapturePanel.areatitle.title"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_CANCELCOUNTDOWNBUTTON("ImageCapturePanel.cancelcountdownbutton"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_CAPTURE("ImageCapturePanel.capture"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_CAPTURECANCEL_TEXT("ImageCapturePanel.capturecancel.text"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_DELAYCOUNTDOWN("ImageCapturePanel.delaycountdown"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_DELAYTITLE("ImageCapturePanel.delaytitle"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_ENCODEASJPEG_TEXT("ImageCapturePanel.encodeasjpeg.text"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_ENCODEASPNG_TEXT("ImageCapturePanel.encodeaspng.text"), //$NON-NLS-1$
   /**
    * The four encode-progress keys share the "ImageCapturePanel.encodeprogress." prefix, with
    * title, imaging, scaling and encoding as the last part.
    */
   IMAGECAPTUREPANEL_ENCODEPROGRESS_ENCODING("ImageCapturePanel.encodeprogress.encoding"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_ENCODEPROGRESS_IMAGING("ImageCapturePanel.encodeprogress.imaging"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_ENCODEPROGRESS_SCALING("ImageCapturePanel.encodeprogress.scaling"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_ENCODEPROGRESS_TITLE("ImageCapturePanel.encodeprogress.title"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_ENTIREBUTTON_TEXT("ImageCapturePanel.entirebutton.text"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_ENTIREDELAYEDBUTTON_TEXT("ImageCapturePanel.entiredelayedbutton.text"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_ERRORTITLE("ImageCapturePanel.errortitle"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_HIDEAPPLICATIONCHECKBOX_TEXT("ImageCapturePanel.hideapplicationcheckbox.text"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_HIDEAPPLICATIONCHECKBOX_TOOLTIPTEXT("ImageCapturePanel.hideapplicationcheckbox.tooltiptext"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_HIGHQUALITYBUTTON_TEXT("ImageCapturePanel.highqualitybutton.text"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_JPEGENCODESETTINGS_TITLE("ImageCapturePanel.jpegencodesettings.title"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_LOWQUALITYBUTTON_TEXT("ImageCapturePanel.lowqualitybutton.text"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_MEDIUMQUALITYBUTTON_TEXT("ImageCapturePanel.mediumqualitybutton.text"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_MEMORYERRORMSG("ImageCapturePanel.memoryerrormsg"), //$NON-NLS-1$
   /**
    * The four PNG compression keys differ only in their middle word (default, fast, max, no), so
    * they sort next to one another here.
    */
   IMAGECAPTUREPANEL_PNGDEFAULTCOMPRESSION_TEXT("ImageCapturePanel.pngdefaultcompression.text"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_PNGFASTCOMPRESSION_TEXT("ImageCapturePanel.pngfastcompression.text"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_PNGMAXCOMPRESSION_TEXT("ImageCapturePanel.pngmaxcompression.text"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_PNGNOCOMPRESSION_TEXT("ImageCapturePanel.pngnocompression.text"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_PNGPANELTITLE_TITLE("ImageCapturePanel.pngpaneltitle.title"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_SCALEDOWNTOFIT_TEXT("ImageCapturePanel.scaledowntofit.text"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_SCALEDOWNTOFIT_TOOLTIPTEXT("ImageCapturePanel.scaledowntofit.tooltiptext"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_SCALEUPTOFIT_TEXT("ImageCapturePanel.scaleuptofit.text"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_SCALEUPTOFIT_TOOLTIPTEXT("ImageCapturePanel.scaleuptofit.tooltiptext"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_SELECTEDAREABUTTON_TEXT("ImageCapturePanel.selectedareabutton.text"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_SELECTTYPETITLE_TITLE("ImageCapturePanel.selecttypetitle.title"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_SNAPIMAGE_TEXT("ImageCapturePanel.snapimage.text"), //$NON-NLS-1$
   IMAGECAPTUREPANEL_SNAPIMAGE_TOOLTIPTEXT("ImageCapturePanel.snapimage.tooltiptext"), //$NON-NLS-1$
   /**
    * The image file filter has a single key, its description.
    */
   IMAGEFILEFILTER_DESCRIPTION("ImageFileFilter.description"), //$NON-NLS-1$
   /**
    * Keys of the image input dialog. A key can hold more than one dot after the class prefix, as
    * in "ImageInputDialog.image.file.selection", and each of those dots becomes an underscore in
    * the constant name.
    */
   IMAGEINPUTDIALOG_BLANKIMAGE("ImageInputDialog.blankimage"), //$NON-NLS-1$
   IMAGEINPUTDIALOG_BLANKIMAGETIP("ImageInputDialog.blankimagetip"), //$NON-NLS-1$
   IMAGEINPUTDIALOG_CANCELPALETTE("ImageInputDialog.cancelpalette"), //$NON-NLS-1$
   IMAGEINPUTDIALOG_CANCELPALETTETIP("ImageInputDialog.cancelpalettetip"), //$NON-NLS-1$
   IMAGEINPUTDIALOG_CHOOSERDIALOGTITLE("ImageInputDialog.chooserdialogtitle"), //$NON-NLS-1$
   IMAGEINPUTDIALOG_IMAGE_FILE_SELECTION("ImageInputDialog.image.file.selection"), //$NON-NLS-1$
   IMAGEINPUTDIALOG_IMAGE_PALLETTE("ImageInputDialog.image.pallette"), //$NON-NLS-1$
   IMAGEINPUTDIALOG_NOFILE("ImageInputDialog.nofile"), //$NON-NLS-1$
   IMAGEINPUTDIALOG_NOFILETITLE("ImageInputDialog.nofiletitle"), //$NON-NLS-1$
   IMAGEINPUTDIALOG_OKPALETTE("ImageInputDialog.okpalette"), //$NON-NLS-1$
   IMAGEINPUTDIALOG_OKPALETTETIP("ImageInputDialog.okpalettetip"), //$NON-NLS-1$
   IMAGEINPUTDIALOG_QUERYSIZE("ImageInputDialog.querysize"), //$NON-NLS-1$
   IMAGEINPUTDIALOG_QUERYSIZETITLE("ImageInputDialog.querysizetitle"), //$NON-NLS-1$
   IMAGEINPUTDIALOG_SCREEN_IMAGE_CAPTURE("ImageInputDialog.screen.image.capture"), //$NON-NLS-1$
   IMAGEINPUTDIALOG_UNABLETOLOADIMAGE("ImageInputDialog.unabletoloadimage"), //$NON-NLS-1$
   IMAGEINPUTDIALOG_UNABLETOLOADTITLE("ImageInputDialog.unabletoloadtitle"), //$NON-NLS-1$
   /**
    * Keys of the image preview. They keep the same class prefix and naming pattern as the groups
    * above.
    */
   IMAGEPREVIEW_BIGMESSAGE("ImagePreview.bigmessage"), //$NON-NLS-1$
   IMAGEPREVIEW_ERRORMESSAGE("ImagePreview.errormessage"), //$NON-NLS-1$
   IMAGEPREVIEW_INTERRUPTEDMESSAGE("ImagePreview.interruptedmessage"), //$NON-NLS-1$
   IMAGEPREVIEW_IOERRORMESSAGE("ImagePreview.ioerrormessage"), //$NON-NLS-1$
   IMAGEPREVIEW_NOPREVIEWMESSAGE("ImagePreview.nopreviewmessage"), //$NON-NLS-1$
   IMAGEPREVIEW_PREPAREMESSAGE("ImagePreview.preparemessage"), //$NON-NLS-1$
   IMAGEPREVIEW_SIZEANNOTATION("ImagePreview.sizeannotation"), //$NON-NLS-1$
   IMAGEPREVIEW_TEXTSIZE("ImagePreview.textsize"), //$NON-NLS-1$
   IMAGEPREVIEW_TEXTSTYLE("ImagePreview.textstyle"), //$NON-NLS-1$
   /**
    * Keys of the palette builder dialog, most of them in pairs of a message and its title, such as
    * DUPLICATE and DUPLICATETITLE.
    */
   PALETTEBUILDERDIALOG_CANCELBUTTONTEXT("PaletteBuilderDialog.cancelbuttontext"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_CANCELBUTTONTOOLTIP("PaletteBuilderDialog.cancelbuttontooltip"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_CANNOTWRITE("PaletteBuilderDialog.cannotwrite"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_CLOSEBUTTONTEXT("PaletteBuilderDialog.closebuttontext"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_CLOSEBUTTONTOOLTIP("PaletteBuilderDialog.closebuttontooltip"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_CONFIRM("PaletteBuilderDialog.confirm"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_CONFIRMTITLE("PaletteBuilderDialog.confirmtitle"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_DUPLICATE("PaletteBuilderDialog.duplicate"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_DUPLICATETITLE("PaletteBuilderDialog.duplicatetitle"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_EMPTYTITLE("PaletteBuilderDialog.emptytitle"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_EMPTYTITLETITLE("PaletteBuilderDialog.emptytitletitle"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_EXISTSMESSAGE("PaletteBuilderDialog.existsmessage"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_EXISTSTITLE("PaletteBuilderDialog.existstitle"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_FILEPATHLABEL("PaletteBuilderDialog.filepathlabel"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_LOADTITLE("PaletteBuilderDialog.loadtitle"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_MODIFIEDDATA("PaletteBuilderDialog.modifieddata"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_MODIFIEDTITLE("PaletteBuilderDialog.modifiedtitle"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_NOFILESADDED("PaletteBuilderDialog.nofilesadded"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_NOFILESADDEDTITLE("PaletteBuilderDialog.nofilesaddedtitle"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_NOPALETTES("PaletteBuilderDialog.nopalettes"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_NOPARENTFOLDER("PaletteBuilderDialog.noparentfolder"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_NOSAVEPATH("PaletteBuilderDialog.nosavepath"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_NOSAVEPATHTITLE("PaletteBuilderDialog.nosavepathtitle"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_SAVEASERROR("PaletteBuilderDialog.saveaserror"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_SAVEBUTTONTOOLTIP("PaletteBuilderDialog.savebuttontooltip"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_SAVETITLE("PaletteBuilderDialog.savetitle"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_WILLOVERWRITE("PaletteBuilderDialog.willoverwrite"), //$NON-NLS-1$
   PALETTEBUILDERDIALOG_WILLOVERWRITETITLE("PaletteBuilderDialog.willoverwritetitle"), //$NON-NLS-1$
   /**
    * Keys of the palette builder pane whose prefix is spelled "PaletteBuilderPane". Other pane
    * keys further down use the prefixes "Palletebuilderpane" and "Pallettebuilderpane", and each
    * key must be used exactly as it stands.
    */
   PALETTEBUILDERPANE_ADDTIP("PaletteBuilderPane.addtip"), //$NON-NLS-1$
   PALETTEBUILDERPANE_BLANKTITLE("PaletteBuilderPane.blanktitle"), //$NON-NLS-1$
   PALETTEBUILDERPANE_BROWSETITLE("PaletteBuilderPane.browsetitle"), //$NON-NLS-1$
   PALETTEBUILDERPANE_CONFIRM("PaletteBuilderPane.confirm"), //$NON-NLS-1$
   PALETTEBUILDERPANE_CONFIRMTITLE("PaletteBuilderPane.confirmtitle"), //$NON-NLS-1$
   PALETTEBUILDERPANE_DOWNTIP("PaletteBuilderPane.downtip"), //$NON-NLS-1$
   PALETTEBUILDERPANE_IMAGELOADER("PaletteBuilderPane.imageloader"), //$NON-NLS-1$
   PALETTEBUILDERPANE_LOADINGDIALOG("PaletteBuilderPane.loadingdialog"), //$NON-NLS-1$
   PALETTEBUILDERPANE_PALETTESTIP("PaletteBuilderPane.palettestip"), //$NON-NLS-1$
   PALETTEBUILDERPANE_REMOVETIP("PaletteBuilderPane.removetip"), //$NON-NLS-1$
   PALETTEBUILDERPANE_TITLE("PaletteBuilderPane.title"), //$NON-NLS-1$
   PALETTEBUILDERPANE_TITLETIP("PaletteBuilderPane.titletip"), //$NON-NLS-1$
   PALETTEBUILDERPANE_TOOBIGMESSAGE("PaletteBuilderPane.toobigmessage"), //$NON-NLS-1$
   PALETTEBUILDERPANE_UPTIP("PaletteBuilderPane.uptip"), //$NON-NLS-1$
   /**
    * Keys of the palette edit dialog. Their prefix is "Paletteeditdialog", with a lower-case e and
    * d, so the properties file must use that same case, because property lookup is case-sensitive.
    */
   PALETTEEDITDIALOG_BROWSETITLE("Paletteeditdialog.browsetitle"), //$NON-NLS-1$
   PALETTEEDITDIALOG_CANNOTEDIT("Paletteeditdialog.cannotedit"), //$NON-NLS-1$
   PALETTEEDITDIALOG_CANNOTEDITTITLE("Paletteeditdialog.cannotedittitle"), //$NON-NLS-1$
   PALETTEEDITDIALOG_CONFIRM("Paletteeditdialog.confirm"), //$NON-NLS-1$
   PALETTEEDITDIALOG_CONFIRMTITLE("Paletteeditdialog.confirmtitle"), //$NON-NLS-1$
   PALETTEEDITDIALOG_CREATETITLE("Paletteeditdialog.createtitle"), //$NON-NLS-1$
   PALETTEEDITDIALOG_NOFILESADDED("Paletteeditdialog.nofilesadded"), //$NON-NLS-1$
   PALETTEEDITDIALOG_NOFILESADDEDTITLE("Paletteeditdialog.nofilesaddedtitle"), //$NON-NLS-1$
   /**
    * Keys of the palette entry, again as message and title pairs.
    */
   PALETTEENTRY_ADDIMAGEEXCEEDS("PaletteEntry.addimageexceeds"), //$NON-NLS-1$
   PALETTEENTRY_ADDIMAGEEXCEEDSTITLE("PaletteEntry.addimageexceedstitle"), //$NON-NLS-1$
   PALETTEENTRY_CANNOTTRANSLATE("PaletteEntry.cannottranslate"), //$NON-NLS-1$
   PALETTEENTRY_DUPLICATEENTRY("PaletteEntry.duplicateentry"), //$NON-NLS-1$
   PALETTEENTRY_DUPLICATEENTRYTITLE("PaletteEntry.duplicateentrytitle"), //$NON-NLS-1$
   /**
    * The palette file filter has a single key, its description.
    */
   PALETTEFILEFILTER_DESCRIPTION("PaletteFileFilter.description"), //$NON-NLS-1$
   /**
    * PALLETEBUILDERPANE and PALLETTEBUILDERPANE are spelled as their keys are. Because of that
    * spelling they sort after PALETTEFILEFILTER rather than beside the PALETTEBUILDERPANE group.
    */
   PALLETEBUILDERPANE_MANYSELECTION("Palletebuilderpane.manyselection"), //$NON-NLS-1$
   PALLETEBUILDERPANE_NOSELECTION("Palletebuilderpane.noselection"), //$NON-NLS-1$
   PALLETTEBUILDERPANE_TOOBIGTITLE("Pallettebuilderpane.toobigtitle"), //$NON-NLS-1$
   /**
    * Keys of the property table model, for the palette builder's table.
    */
   PROPERTYTABLEMODEL_DUPLICATE("PropertyTableModel.duplicate"), //$NON-NLS-1$
   PROPERTYTABLEMODEL_FILE("PropertyTableModel.file"), //$NON-NLS-1$
   PROPERTYTABLEMODEL_NOENTRY("PropertyTableModel.noentry"), //$NON-NLS-1$
   PROPERTYTABLEMODEL_TEXT("PropertyTableModel.text"), //$NON-NLS-1$
   PROPERTYTABLEMODEL_UNKNOWN("PropertyTableModel.unknown"), //$NON-NLS-1$
   /**
    * Keys of the select frame, mostly in pairs of a button text and its tooltip, such as SNAP and
    * SNAPTIP.
    */
   SELECTFRAME_CANCEL("SelectFrame.cancel"), //$NON-NLS-1$
   SELECTFRAME_CANCELTIP("SelectFrame.canceltip"), //$NON-NLS-1$
   SELECTFRAME_DELAYEDSNAP("SelectFrame.delayedsnap"), //$NON-NLS-1$
   SELECTFRAME_DELAYEDSNAPTIP("SelectFrame.delayedsnaptip"), //$NON-NLS-1$
   SELECTFRAME_REFRESH("SelectFrame.refresh"), //$NON-NLS-1$
   SELECTFRAME_REFRESHTIP("SelectFrame.refreshtip"), //$NON-NLS-1$
   SELECTFRAME_SELECT_AREA("SelectFrame.select.area"), //$NON-NLS-1$
   SELECTFRAME_SNAP("SelectFrame.snap"), //$NON-NLS-1$
   /**
    * The semicolon ends the constant list. Any new constant goes before it, in the same form: the
    * name, the key in parentheses, and the //$NON-NLS-1$ marker so Eclipse's string
    * externalization does not flag the key literal.
    */
   SELECTFRAME_SNAPTIP("SelectFrame.snaptip"); //$NON-NLS-1$

   /**
    * The field is set only by the constructor, once for each constant, and nothing in this enum
    * changes it afterwards.
    */
   private String propertyName;

   /**
    * Enum constructors are private by rule, so the constants above are the only instances. Each
    * one passes its key here when the enum class is initialised.
    */
   private StringsProperties(String propName)
   {
      this.propertyName = propName;
   }

   /**
    * This is the key the text is looked up under. It is returned exactly as given, with no prefix
    * added and no case changed.
    */
   @Override
   public String propName()
   {
      return propertyName;
   }
}
