package com.dormelio.groupware.whiteboard.dataModel;

/**
 * Implementation of ScreenNameFormat that formats like
 * "Screen 1", "Screen 2", "Screen 3", etc.
 */

public class SimpleScreenNameFormat extends ScreenNameFormat
{
  private String screenName;
  public SimpleScreenNameFormat(String screenName)
  {
    this.screenName = screenName;
  }

  @Override
  public String format(Object index)
  {
    // Example: screenName "Screen" and index 3 give "Screen 3"; a null index gives "Screen null".
    return screenName + " " + index;
  }
}
