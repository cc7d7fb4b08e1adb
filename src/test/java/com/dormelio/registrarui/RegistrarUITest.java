/*
 * Drives the licensing dialog from a second thread while checkLicense blocks the test thread. The
 * helper thread polls every 100 ms until a showing LicensingDialog exists. On the event thread it
 * then enters the path of a hand-made bad key, presses Activate, reads the message area and
 * presses Cancel. The test thread expects checkLicense to return false, the invalid-licence
 * message to have been shown, and no key file in the temporary home.
 */
package com.dormelio.registrarui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * With no key, checkLicense opens the licensing dialog; a tampered key is refused there and
 * cancelling returns false. Needs a display (xvfb-run).
 */
public class RegistrarUITest
{
  /**
   * Button labels and the expected message come from this bundle, so the comparisons follow its
   * text rather than fixed strings.
   */
  private final ResourceBundle i18n = ResourceBundle.getBundle("com.dormelio.registrarui.Strings");

  @Test
  public void noKeyOpensLicensingDialogAndCancelQuits() throws Exception
  {
    // Without a display the test is skipped rather than failed.
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    String home = System.getProperty("user.home");
    File tmp = Files.createTempDirectory("registrarui").toFile();
    // Restored in the finally block so later tests see the real home again.
    System.setProperty("user.home", tmp.getPath());
    try
    {
      byte[] block = new byte[128];
      Arrays.fill(block, (byte) 0x5A);
      block[0] = 0x01;
      final File tampered = new File(tmp, "tampered.ekey");
      Files.write(tampered.toPath(),
        ("<eKey>" + Base64.getEncoder().encodeToString(block) + "</eKey>").getBytes("UTF-8"));

      // One-element array that lets the anonymous thread hand the message text back to the test
      // thread.
      final String[] shown = new String[1];
      Thread user = new Thread()
      {
        public void run()
        {
          try
          {
            LicensingDialog dialog = null;
            // The loop has no limit; if no dialog ever shows, this thread keeps polling and join
            // below stops waiting after 10 s.
            while (dialog == null)
            {
              Thread.sleep(100);
              for (Window w : Window.getWindows())
                if (w instanceof LicensingDialog && w.isShowing())
                  dialog = (LicensingDialog) w;
            }
            final LicensingDialog d = dialog;
            // The dialog is touched only on the event thread. doClick runs the Activate listeners
            // before getText, so the message read is the one Activate produced.
            SwingUtilities.invokeAndWait(new Runnable()
            {
              public void run()
              {
                // The first text field found depth-first is taken to be the key path field.
                find(d, JTextField.class, null).setText(tampered.getPath());
                find(d, AbstractButton.class, i18n.getString("LicensingDialog.activateButton")).doClick();
                shown[0] = find(d, JTextArea.class, null).getText();
                find(d, AbstractButton.class, i18n.getString("LicensingDialog.cancelButton")).doClick();
              }
            });
          }
          catch (Exception ex)
          {
            ex.printStackTrace();
          }
        }
      };
      user.start();
      // Blocks until Cancel closes the dialog; cancelling must make checkLicense return false.
      assertFalse(RegistrarUI.checkLicense(null, "Plan_Key_002", "Plan", "1.0", true));
      // Waits at most 10 s for the helper thread, so shown[0] is read after it has finished.
      user.join(10000);
      assertEquals(i18n.getString("LicensingDialog.licenseInvalidMessage"), shown[0]);
      // The refused key must not have been copied to this path under the temporary home.
      assertFalse(new File(tmp, ".dormelio/Plan/reg.ekey").exists());
    }
    finally
    {
      System.setProperty("user.home", home);
    }
  }

  /** The first component of the type (with the text, if given) below the container. */
  static <T extends Component> T find(Container c, Class<T> type, String text)
  {
    for (Component child : c.getComponents())
    {
      // A match needs the type and, when text is given, equal button text; the cast means text is
      // only meant for button types. Children are searched depth-first, before later siblings.
      if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
        return type.cast(child);
      if (child instanceof Container)
      {
        T found = find((Container) child, type, text);
        if (found != null)
          return found;
      }
    }
    // Null when no component below c matches.
    return null;
  }
}
