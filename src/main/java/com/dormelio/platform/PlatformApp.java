package com.dormelio.platform;

/**<p>
 * Application handler interface.  This provides access to the
 * application-specific versions of things like the About dialog and the
 * Quit method if implemented.
 * </p>
 *
 */
public interface PlatformApp
{

  // Methods

  /**<p>As an event handler, this method is called when the "About" box is
   * selected in the application's menus.</p>
   */
  public void doAbout();

  /**<p>As an event handler, this method is called when the "Quit" option is
   * selected in the application's menus.</p>
   */
  public void doQuit();

}
