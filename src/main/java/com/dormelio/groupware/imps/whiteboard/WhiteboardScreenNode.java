package com.dormelio.groupware.imps.whiteboard;

/**
 * Interface for whiteboard screen node objects representing structured
 * screens.
 */
public interface WhiteboardScreenNode
{
  /**
   * Gets the name of the screen represented by this node, as it was set by
   * its owner.
   *
   * @return user-specified name of the screen as a String
   */
  public String getName();

  /**
   * A utility function used to parse the XML representation of the screen
   * and return it's PresenterNotes element, if present.
   *
   * @return a string containing the value of the PresenterNotes element
   * within the wb:LearningObj element of a screen element
   */
  public String getPresenterNotes();

  /**
   * The parent of this screen node.
   */
  public WhiteboardScreenNode getParent();

  /**
   * Gets the number of screens contained within this screen.
   */
  public int getChildCount();

  /**
   * Gets the indexed screen contained within this screen.
   */
  public WhiteboardScreenNode getChild(int index);
}
