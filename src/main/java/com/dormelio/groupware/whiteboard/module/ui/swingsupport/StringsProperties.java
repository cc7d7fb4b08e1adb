package com.dormelio.groupware.whiteboard.module.ui.swingsupport;

import com.dormelio.util.PropertiesEnum;

/**
 * Each constant maps to a resource key of this package's Strings.properties.
 */
public enum StringsProperties implements PropertiesEnum
{
   DOC_CHARSOVERLIMIT("Doc.charsoverlimit"), //$NON-NLS-1$
   DOC_CHARSOVERLIMITTITLE("Doc.charsoverlimittitle"); //$NON-NLS-1$

   private String propertyName;

   private StringsProperties(String propName)
   {
      this.propertyName = propName;
   }

   @Override
   public String propName()
   {
      return propertyName;
   }
}
