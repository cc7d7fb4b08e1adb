package com.dormelio.groupware.whiteboard.dataModel;

/**
 * Superclass for defining naming of screens. Whenever a screen
 * creation requires a name, it is defined using this abstact class.
 * The format method in this class is called whenever a name is required.
 * Only the index value should be formatted into name that is createed. For
 * example format(5) should return Draft 5 for draft screens, or Group 5 for
 * auto grouped screens.
 */

public abstract class ScreenNameFormat
{
  /**
   * Receives the screen index as an Object; subclasses put it into the name, for example by string
   * concatenation.
   */
  public abstract String format(Object o);
}
