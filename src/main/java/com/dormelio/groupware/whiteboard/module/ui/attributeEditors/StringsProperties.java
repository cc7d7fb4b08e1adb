/*
 * Names the resource keys for the texts of the quick colour panel, the font editor's size error
 * and the stroke editor, so code passes a constant instead of a literal key.
 */
package com.dormelio.groupware.whiteboard.module.ui.attributeEditors;

import com.dormelio.util.PropertiesEnum;

/**
 * Each constant maps to a resource key of this package's Strings.properties.
 */
public enum StringsProperties implements PropertiesEnum
{
   QUICKCOLORPANEL_CHOOSERTITLE("QuickColorPanel.choosertitle"), //$NON-NLS-1$
   QUICKCOLORPANEL_DISPLAYNAME("QuickColorPanel.displayname"), //$NON-NLS-1$
   QUICKCOLORPANEL_MORE("QuickColorPanel.more"), //$NON-NLS-1$
   QUICKCOLORPANEL_TABNAME("QuickColorPanel.tabname"), //$NON-NLS-1$
   TOOLFONTEDITORUI_BADSIZE("ToolFontEditorUI.badsize"), //$NON-NLS-1$
   TOOLFONTEDITORUI_BADSIZETITLE("ToolFontEditorUI.badsizetitle"), //$NON-NLS-1$
   TOOLSTROKEEDITORUI_DISPLAYNAME("ToolStrokeEditorUI.displayname"), //$NON-NLS-1$
   TOOLSTROKEEDITORUI_TABNAME("ToolStrokeEditorUI.tabname"), //$NON-NLS-1$
   TOOLSTROKEEDITORUI_WIDTH("ToolStrokeEditorUI.width"); //$NON-NLS-1$

   private String propertyName;

   private StringsProperties(String propName)
   {
      this.propertyName = propName;
   }

   /**
    * Gives the key stored by the constructor, which is what PropertiesEnum asks for;
    * QUICKCOLORPANEL_MORE, for example, gives QuickColorPanel.more.
    */
   @Override
   public String propName()
   {
      return propertyName;
   }
}
