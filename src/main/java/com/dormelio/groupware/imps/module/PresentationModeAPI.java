package com.dormelio.groupware.imps.module;

import com.dormelio.groupware.module.Module;
import com.dormelio.imps.ImpsAPI;

import javax.swing.event.ChangeListener;

/**
 * Callers should check isAvailable and isPresentationPermitted first, and should trust the result
 * of present over its argument, since a request to present may still end with nothing shown.
 */
public interface PresentationModeAPI extends ImpsAPI
{
  /**
   * Returns true if this client is capable of taking part in an engaged or
   * presentable state.
   */
  public boolean isAvailable();

  /** Returns true if you have permission to present the presetnation layout. */
  public boolean isPresentationPermitted();

  /** Returns true if the module is presentable. */
  public boolean isPresentable(Module mod);

  /** Sets or removes a modules presentability. */
  public void setPresentable(Module mod, boolean addOrRemove);

  /** Returns true if the user is presenting. */
  public boolean isPresenting();

  /**
   * Engages or disengages presentation mode for <code>mod</code> depending on
   * the value of <code>present</code>.
   *
   * @return true if the presentation will be shown at the completion of the call.
   */
  public boolean present(Module mod, boolean present);

  /** Returns the currently presented module. */
  public Module getPresentedModule();

  /** Returns true if presentation mode is engaged. */
  public boolean isPresentationEngaged();

  /**
   * Adds the given listener to the listener list.  The listener will be notified
   * on all changes to presentation layout engagement.
   */
  public void addPresentationStateListener(ChangeListener listener);

  /**
   * Removes the given listener to the listener list.  The listener will no
   * longer be notified on all changes to presentation layout engagement.
   */
  public void removePresentationStateListener(ChangeListener listener);
}
