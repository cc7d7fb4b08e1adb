package com.dormelio.groupware.imps.module;

import com.dormelio.groupware.module.Module;
import com.dormelio.imps.ImpsAPI;

import java.awt.Component;

/**
 * Controller interface for the auxiliary content and layout.
 */
public interface AuxiliaryControllerAPI extends ImpsAPI
  {

  /**
   * Sets the auxiliary contents for the given module to the given container.
   * This method should only be called when the component in the module that
   * takes up the auxiliary system is initially built.
   */
  public void setAuxiliaryContent(Module mod, Component contents);

  /**
   * Updates the auxiliary contents for the given module when changing from
   * one container to another.
   */
  public void updateAuxiliaryContent(Module mod, Component contents);

  /**
   * Removes the auxiliary contents for the given module.
   */
  public void removeAuxiliaryContent(Module mod, Component contents);

  /**
   *  Returns true if the auxiliary component is showing.
   *
   * @return true if auxiliary is showing
   */
  public boolean isAuxiliaryShowing();

  /**
   * Returns true if the auxiliary content is activated.
   * @return true if the auxiliary content is activated.
   */
  public boolean isAuxiliaryContentInUse();

  /**
   * Shows the view associated the auxiliary window.
   */
  public void showAuxiliary();

  /**
   * Shows the primary view.
   */
  public void showPrimary();

  /**
   * Toggles between primary and auxiliary views.
   */
  public void toggleAuxiliary();
  }
