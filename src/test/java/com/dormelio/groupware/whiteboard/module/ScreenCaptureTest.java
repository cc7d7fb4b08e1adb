package com.dormelio.groupware.whiteboard.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assume.assumeFalse;

import com.dormelio.groupware.whiteboard.module.imageloading.ImageCapturePanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The capture dialog is kept out of its own snapshot without ending its modal show: the
 * show goes on until the capture is encoded, and the dialog comes back where it was.
 */
public class ScreenCaptureTest
{
    @Test
    public void entireScreenCaptureHandsBackTheImage() throws Exception
    {
        assumeFalse(GraphicsEnvironment.isHeadless());
        final JDialog dialog = new JDialog((Frame) null, "Capture Screen", true);
        final ImageCapturePanel panel = new ImageCapturePanel(dialog, 600, 400);
        final Point[] shownAt = new Point[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog.getContentPane().add(panel);
            dialog.pack();
            find(panel, "Entire Screen").doClick();
            // The dialog's Capture button, pressed while the modal show runs.
            SwingUtilities.invokeLater(() -> {
                shownAt[0] = dialog.getLocation();
                panel.snapImage();
            });
            dialog.setVisible(true);
        });
        try
        {
            assertFalse(panel.isCancelled());
            byte[] bytes = panel.getImageBytes();
            assertNotNull(ImageIO.read(new ByteArrayInputStream(bytes)));
            assertEquals(shownAt[0], dialog.getLocation());
        }
        finally
        {
            dialog.dispose();
        }
    }

    private static AbstractButton find(Container c, String text)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
                return (AbstractButton) child;
            if (child instanceof Container)
            {
                AbstractButton b = find((Container) child, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }
}
