/*
 * Lists the property keys for dialog titles, password-prompt messages and modifier-key labels as
 * enum constants. Each constant stores its key string, and propName returns that key, or the
 * constant's own name if no key was given.
 */
package com.dormelio.gui;

import com.dormelio.util.PropertiesEnum;

public enum StringsProperties implements PropertiesEnum
{
   MODALDIALOG_DFTCONFIRMTITLE         ("ModalDialog.dftConfirmTitle"),
   MODALDIALOG_DFTINPUTTITLE           ("ModalDialog.dftInputTitle"),
   MODALDIALOG_DFTMESSAGETITLE         ("ModalDialog.dftMessageTitle"),
   MODALDIALOG_PASSWORDMISMATCH        ("ModalDialog.passwordMismatch"),
   MODALDIALOG_PASSWORDBLANK           ("ModalDialog.passwordBlank"),
   GUISUPPORT_MODKEYSEPARATOR          ("GuiSupport.modKeySeparator"),
   GUISUPPORT_MACMETAMODKEY            ("MacGuiSupport.macMetaModKey"),
   GUISUPPORT_MACCTRLMODKEY            ("MacGuiSupport.macCtrlModKey"),
   GUISUPPORT_MACALTMODKEY             ("MacGuiSupport.macAltModKey"),
   GUISUPPORT_MACSHIFTMODKEY           ("MacGuiSupport.macShiftModKey");

   /**
    * No constant uses this constructor; it would leave propertyName null, so propName would fall
    * back to name().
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
      return propertyName == null ? name() : propertyName;
   }

   private String propertyName;
}
