package com.dormelio.app;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

/**
 * Convenience class that helps with dialog construction. By default, derives
 * its owner from the top Application frame, is modal, and <b>disposes</b>
 * on close (not hide on close!). Unless it has been moved or sized prior to
 * being shown, it is packed and positioned when first shown.
 */
public class ApplicationDialog extends JDialog implements WindowConstants {
  static final long serialVersionUID = -4_985_546_712_808_551_890L;

  /**
   * Construct an untitled application dialog.
   */
  public ApplicationDialog() {
    this(null);
  }

  /**
   * Construct a titled application dialog.
   */
  public ApplicationDialog(String title) {
    // The owner is the top visible frame at construction time; with no visible frame it is null.
    // The dialog is always modal.
    super(Application.getTopFrame(), title, true);
    init();
  }

  private void init() {
    // Brackets the default size so it is not taken as manual sizing.
    initialShowDone = true;
    setSize(250, 250);
    initialShowDone = false;

    // Closing goes through close() so that canClose() can veto it.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close();
      }
    });

    // Escape goes to the cancel button.
    KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    // Escape does nothing until a cancel button has been set.
    getRootPane().registerKeyboardAction(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        if (cancelButton != null)
          cancelButton.doClick();
      }
    }, ks, JComponent.WHEN_IN_FOCUSED_WINDOW);

  }

  /**
   * Helper method that implements the preferred border style for the dialog.
   *
   * @return The border to set as the border for the content pane.
   */
  protected Border getContentBorder() {
    return ApplicationUtils.getContentBorder();
  }

  /**
   * Helper method that repositions the dialog.
   *
   * @param location The desired location, given as one of the <code>LOCATION</code>
   *        constants.
   */
  public void setLocation(int location) {
    ApplicationUtils.setLocation(this, location);
  }

  /**
   * Overridden to track the size and position of the window so we can
   * determine whether it needs to be packed and/or positioned.
   */
  public void setBounds(int x, int y, int width, int height) {
    // Only changes made before the first show are tracked. setSize and setLocation also count,
    // since they pass through setBounds.
    if (!initialShowDone) {
      Point pt = getLocation();
      if ((x != pt.x) || (y != pt.y))
        placedManually = true;
      Dimension s = getSize();
      if ((width != s.width) || (height != s.height))
        sizedManually = true;
    }

    super.setBounds(x, y, width, height);
  }

  /**
   * Overridden to pack and position the dialog when first shown.
   *
   * @deprecated This method is internal only.
   */
  public void show() {
    // Runs before pack, so content added here is included in the packed size.
    willShow();

    if (!initialShowDone) {
      // Set first, so the pack and setLocation calls below are not taken as manual changes.
      initialShowDone = true;
      if (!sizedManually)
        pack();
      if (!placedManually)
        setLocation(2);
    }
    super.show();
  }

  /**
   * Called each time before the dialog is shown. Useful as an alternative to
   * creating dialog listeners for pre-show preparation.
   */
  protected void willShow() {
    // By default, nothing happens.
  }

  /**
   * Closes the dialog normally. If the dialog can be closed, it is then
   * hidden and disposed.
   *
   * @return <code>true</code> if the dialog could be closed;
   *         <code>false</code> otherwise.
   */
  public boolean close() {
    // On a veto the dialog stays open and visible.
    if (!canClose())
      return false;
    setVisible(false);
    dispose();
    return true;
  }

  /**
   * Called by <code>close()</code> before the dialog is closed. The default
   * implementation returns <code>true</code> without prompting the user.
   *
   * @return <code>true</code> if close operation can continue;
   *         <code>false</code> to veto close operation.
   */
  protected boolean canClose() {
    return true;
  }

  /**
   * Sets the default button for the dialog.
   */
  public void setDefaultButton(JButton button) {
    getRootPane().setDefaultButton(button);
  }

  /**
   * Sets a cancel button for the dialog. This button will get clicked whenever
   * the user presses escape over the dialog. If <code>null</code>, no action
   * will be performed.
   */
  public void setCancelButton(JButton button) {
    cancelButton = button;
  }

  private boolean initialShowDone = false;
  private boolean placedManually = false;
  private boolean sizedManually = false;

  private JButton cancelButton;
}
