/*
 * Names the localized strings of this package's components as enum constants, each tied to a
 * property key; code passes a constant to I18n.getString, as ProgressSteps does for its cancel
 * button.
 */
package com.dormelio.gui.component;

import com.dormelio.util.PropertiesEnum;

public enum StringsProperties implements PropertiesEnum
{
   OPERATIONDIALOG_TITLE               ("OperationDialog.title"),
   OPERATIONDIALOG_CANCELBUTTON        ("OperationDialog.cancelButton"),
   EASYDIALOG_CANCELBUTTON             ("EasyDialog.cancelButton"),
   PREFERENCESDIALOG_TITLE             ("PreferencesDialog.title"),
   PREFERENCESDIALOG_OKBUTTON          ("PreferencesDialog.okButton"),
   PREFERENCESDIALOG_APPLYBUTTON       ("PreferencesDialog.applyButton"),
   PREFERENCESDIALOG_RESETBUTTON       ("PreferencesDialog.resetButton"),
   CCOLORPICKER_CHOOSERTITLE           ("CColorPicker.chooserTitle"),
   PROGRESSDIALOG_CANCELBUTTON         ("ProgressDialog.cancelButton"),
   PROGRESSSTEPS_CANCELBUTTON          ("ProgressSteps.cancelButton");

   /**
    * A constant built without a key leaves propertyName null, so propName falls back to the
    * constant's own name.
    */
   private StringsProperties()
   {
   }

   private StringsProperties(String propName)
   {
      propertyName = propName;
   }

   public String propName()
   {
      // For example, PROGRESSSTEPS_CANCELBUTTON yields "ProgressSteps.cancelButton".
      return propertyName == null ? name() : propertyName;
   }

   private String propertyName;
}
