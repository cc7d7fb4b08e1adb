package com.dormelio.app;

import java.awt.Image;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.border.Border;

/**
 * Convenience class that makes document window construction easier. Frames
 * register themselves with the Application, get the application menu bar
 * under Mac OS, and can show a document's modified state in the title bar
 * under Mac OS.
 */
public class ApplicationFrame extends JFrame implements WindowConstants {
  static final long serialVersionUID = -526_554_030_441_495_383L;

  /**
   * Construct a frame without a title.
   */
  public ApplicationFrame() {
    init();
  }

  /**
   * Construct a titled application frame.
   */
  public ApplicationFrame(String title) {
    super(title);
    init();
  }

  private void init() {
    // Brackets the default size so it is not taken as manual placement.
    initialShowDone = true;
    setSize(300, 320);
    initialShowDone = false;

    // Put a fresh instance of the application menu bar on this frame if
    // available.
    if (System.getProperty("os.name").startsWith("Mac OS")) {
      // Each frame gets its own fresh instance of the application menu bar's class. Without a
      // public no-argument constructor it gets none.
      JMenuBar mb = Application.getMenuBarInstance();
      if (mb != null)
        setJMenuBar(mb);
    }

    // Apply the system icon if available.
    Image icon = Application.getSystemMenuIcon();
    if (icon != null)
      setIconImage(icon);

    // Closing goes through close() so that canClose() can veto it.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close();
      }

      // Fires after dispose. It drops the frame from the application, which may then quit
      // automatically.
      public void windowClosed(WindowEvent e) {
        Application.unregisterFrame(ApplicationFrame.this);
      }
    });

    // Registered last in init, so it runs before any subclass constructor body. The frame stays at
    // the bottom of the order until shown or activated.
    Application.registerFrame(this);
  }

  /**
   * Helper method that implements the preferred border style for the frame.
   *
   * @return The border to set as the border for the content pane.
   */
  protected Border getContentBorder() {
    return ApplicationUtils.getContentBorder();
  }

  /**
   * Helper method that repositions the frame.
   *
   * @param location The desired location, given as one of the <code>LOCATION</code>
   *        constants.
   */
  public void setLocation(int location) {
    ApplicationUtils.setLocation(this, location);
  }

  /**
   * Overridden to track the position of the window so we can determine
   * whether it needs to be positioned when first shown.
   */
  public void setBounds(int x, int y, int width, int height) {
    // Only the position is tracked; frames are never packed, so their size needs no tracking.
    if (!initialShowDone) {
      Point pt = getLocation();
      if ((x != pt.x) || (y != pt.y))
        placedManually = true;
    }

    super.setBounds(x, y, width, height);
  }

  /**
   * Use the title bars of Mac OS to display the modified state of the
   * associated document. Only in effect if this system is running Mac OS.
   *
   * @param modified True if the document associated with the frame has
   *        modifications that need saving.
   */
  private void setModified(boolean modified) {
    if (System.getProperty("os.name").startsWith("Mac OS")) {
      // Set both property names used for the modified marker.
      getRootPane().putClientProperty("windowModified", modified);
      getRootPane().putClientProperty("Window.documentModified", modified);
    }
  }

  /**
   * Overridden to make this the top frame and to position the frame when
   * first shown.
   *
   * @deprecated This method is internal only.
   */
  public void show() {
    // Make this frame the top frame even if already in the list.
    Application.makeTopFrame(this);

    // By now this frame is already first in the frame order.
    willShow();

    if (!initialShowDone) {
      // Set before setLocation, so the positioning below is not taken as manual placement.
      initialShowDone = true;
      // Position the frame unless it's been placed manually.
      if (!placedManually)
        setLocation(1);
    }

    super.show();
  }

  /**
   * Called each time before the frame is shown. This is useful as an
   * alternative to creating a listener for pre-show preparation.
   */
  protected void willShow() {
    // By default, nothing happens.
  }

  /**
   * Closes the frame normally. If the frame can be closed, it is then hidden
   * and disposed.
   *
   * @return <code>true</code> if the frame could be closed;
   *         <code>false</code> otherwise.
   */
  public boolean close() {
    // Tell canClose() whether closing this frame will make the application
    // quit.
    boolean appQuitting = Application.willQuitOnClose(this);
    // appQuitting is worked out before the veto, while this frame is still visible and counted.
    if (!canClose(appQuitting))
      return false;
    closeAndDispose();
    return true;
  }

  /**
   * Called before the frame is closed, either by <code>close()</code> or
   * while the application is quitting. The default implementation returns
   * <code>true</code> without prompting the user.
   *
   * @param appQuitting Whether the application will quit once this frame
   *        is closed.
   * @return <code>true</code> if close operation can continue;
   *         <code>false</code> to veto close operation.
   */
  protected boolean canClose(boolean appQuitting) {
    return true;
  }

  /**
   * Helper method that hides and disposes of the frame.
   */
  void closeAndDispose() {
    setVisible(false);
    dispose();
  }

  /**
   * Returns a property change listener that can be added to a document object
   * to reflect its "modified" and "title" properties in this frame.
   *
   * @return The document listener for this frame.
   */
  public PropertyChangeListener getDocumentListener() {
    // Created once; every call returns the same listener, so it can also be removed with it.
    if (documentListener == null) {
      documentListener = new PropertyChangeListener() {

        public void propertyChange(PropertyChangeEvent e) {
          String prop = e.getPropertyName();

          if (prop.equals("modified")) {
            // The new value must be a non-null Boolean; a null value fails on unboxing.
            boolean modified = ((Boolean)e.getNewValue()).booleanValue();
            setModified(modified);
          } else if (prop.equals("title")) {
            String title = (String)e.getNewValue();
            setTitle(title);
          }
        }
      };
    }

    return documentListener;
  }

  private boolean initialShowDone = false;
  private boolean placedManually = false;

  private PropertyChangeListener documentListener = null;
}
