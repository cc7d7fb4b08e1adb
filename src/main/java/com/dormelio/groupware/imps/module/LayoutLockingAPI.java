package com.dormelio.groupware.imps.module;

import com.dormelio.imps.ImpsAPI;

/**
 * Layout locking API for implementing classes that handle view locking for the
 * current layout.  When a layout is locked a user is prevented from changing
 * their view in any way.
 */
public interface LayoutLockingAPI extends ImpsAPI
{
  /** Returns true if this layout locking is active. */
  public boolean isViewLocked();

  /** Sets the layout locking state to the given value. */
  public void setViewLocked(boolean state);
}
