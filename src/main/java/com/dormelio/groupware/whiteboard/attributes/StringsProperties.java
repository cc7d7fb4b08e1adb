/*
 * Names the resource keys for the attributes' localized strings; each constant holds its key,
 * which propName hands to lookups made through PropertiesEnum, as the tool attributes' tab names
 * do.
 */
package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.util.PropertiesEnum;

/**
 * Defines resource keys for I18n lookup.
 */
public enum StringsProperties implements PropertiesEnum
{
  WBIMAGE_CACHELIMIT("WBImage.cacheLimit"),
  POINTERIMAGEATTRIBUTE_DEFAULTNAME("PointerImageAttribute.defaultName"),
  POINTERIMAGEATTRIBUTE_IMAGENAMES("PointerImageAttribute.imageNames"),
  TOOLCOLOR_TABNAME("ToolColor.tabName"),
  TOOLSTROKE_TABNAME("ToolStroke.tabName"),
  TOOLFONTLIST_TABNAME("ToolFontList.tabName");

  private final String propName;

  private StringsProperties(String propName)
  {
    this.propName = propName;
  }

  public String propName()
  {
    return propName;
  }
}
