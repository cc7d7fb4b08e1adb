package com.dormelio.groupware.imps.module;

import com.dormelio.imps.ImpsAPI;

import javax.swing.Icon;

/**
 * Layouts are named by strings; isLayoutValid lets a caller check a name before passing it to
 * applyLayout.
 */
public interface LayoutAPI extends ImpsAPI
{
  /**
   * Icon sizes in pixels, 16 and 24, for the size argument of getLayoutIcon.
   */
  public final static int ICON_SMALL   = 16;
  public final static int ICON_MEDIUM  = 24;
  /**
   * Property name for the layout controller; changing this literal changes the key for every user
   * of the constant.
   */
  public final static String LAYOUT_PROPERTY  = "layoutController";

  /** Returns a String array of all the supported layouts. */
  public String[] getLayouts();

  /** Returns the name of the current layout chosen. */
  public String getCurrentLayout();

  /** Returns the name of the default layout. */
  public String getDefaultLayout();

  /** Returns true if the layout is valid. */
  public boolean isLayoutValid(String layout);

  /** Returns true if this layout position is locked. */
  public boolean isPositionLocked(String layout);

  /**
   * Returns true if the content is shown in this layout.  This is generally
   * the opposite of isPositionLocked, but this is not a requirement.
   */
  public boolean isContentShown(String layout);

  /** Returns the display name of the given layout. */
  public String getDisplayName(String layout);

  /** Returns the icon of this layout. */
  public Icon getLayoutIcon(String layout, int size);

  /** Returns the tool tip of this layout. */
  public String getToolTip(String layout);

  /** Applies the given layout to the client. */
  public void applyLayout(String layout);
}
