package com.dormelio.groupware.imps.module;

import com.dormelio.groupware.module.Module;
import com.dormelio.imps.ImpsAPI;

import javax.swing.Icon;
import javax.swing.event.ChangeListener;

/**
 * Controller interface for the module which supports the presentation layout and modes.
 */
public interface PresentationLayoutAPI extends ImpsAPI
{

  /** Sets the presentation icon to the given icon. */
  public void setPresentationIcon(Icon icon);

  /** Returns true if the given module can be added as content in the presentation layout. */
  public boolean isPresentable(Module mod);

  /**
   * Adds or removes the given module as presentable content according to the
   * value of <code>addOrRemove</code>.
   */
  public void setPresentable(Module mod, boolean addOrRemove);

  /** Returns a module array of all the presented modules. */
  public Module[] getPresentable();

  /** Returns true if the user is indeed presenting one of the modules. */
  public boolean isPresenting();

  /** Returns true if the module is ready to be presented. */
  public boolean prepareToPresent(Module mod, StringBuffer errMsg);

  /** Adds the given ChangeListener to the list. */
  public void addPresentationStateListener(ChangeListener l);

  /** Removes the given ChangeListener to the list. */
  public void removePresentationStateListener(ChangeListener l);

  /**
   * Sets the presentation for the given module.
   *
   * @param uid the unique identifier for the module
   * @param addOrRemove the presentation action to take on the given module
   */
  public void setPresentedModule(String uid, boolean addOrRemove);

  /** Returns the currently presented module. */
  public Module getPresentedModule();

  /** Returns true if the presentation mode is currently engaged. */
  public boolean isPresentationEngaged();

  /** Sets the state of the presentation engagement/ */
  public void setPresentationEngaged(boolean state);

}
