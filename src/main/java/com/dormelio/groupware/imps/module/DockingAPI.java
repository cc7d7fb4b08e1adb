package com.dormelio.groupware.imps.module;

import com.dormelio.imps.ImpsAPI;

/**
 * The dock mode is held as a single char code.
 */
public interface DockingAPI extends ImpsAPI
{
  /** Returns true if the content is docked. */
  public boolean isDocked();

  /** Returns mode the docking position is kept in. */
  public char getDockMode();

  /** Sets the mode of the docking position. */
  public void setDockMode(char mode);
}
