/*
 * Builds a child screen name from the parent's name: a dot separates the index when the parent
 * name ends in a digit, and a space separates it otherwise.
 */
package com.dormelio.groupware.whiteboard.dataModel;

/**
 * Implementation of ScreenNameFormat that formats like
 * "Screen 1", "Screen 2" "Screen 10.1", "Screen 10.2", etc.
 */

public class SubIndexNameFormat extends ScreenNameFormat
{
  private String parentName;

  public SubIndexNameFormat(String parentName)
  {
    this.parentName = parentName;
  }

  @Override
  public String format(Object index)
  {
    // "Screen 10" with index 2 gives "Screen 10.2"; "Draft" gives "Draft 2".
    if (endsWithNumber(parentName))
    {
      return parentName + "." + index;
    }
    else
    {
      return parentName + " " + index;
    }
  }

  private boolean endsWithNumber(String str)
  {
    // parentName must be non-empty, since its last character is read.
    return Character.isDigit(str.charAt(str.length() - 1));
  }
}
