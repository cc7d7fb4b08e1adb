package com.dormelio.plan;

import com.dormelio.util.I18n;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * A splash screen.
 */
class SplashScreen extends JWindow
{
    /**
     * Our background image.
     */
    private Image image;

    /**
     * The label we use to update the splash screen message.
     */
    private JLabel messageLabel;

    /**
     * Constructor.
     *
     * @param i18n resource source
     */
    public SplashScreen(I18n i18n)
    {
        image = i18n.getImage("SplashScreen.image");

        try {
            // This blocks until the image has loaded, so getWidth and getHeight below return real
            // sizes rather than -1. If the wait is interrupted, the sizes may not be known yet.
            MediaTracker mt = new MediaTracker(this);
            mt.addImage(image, 0);
            mt.waitForAll();
        } catch (InterruptedException ex) {
        }

        JPanel c = new JPanel() {
            protected void paintComponent(Graphics g)
            {
                g.drawImage(image, 0, 0, this);
            }
        };

        c.setLayout(new BorderLayout());
        c.setPreferredSize(new Dimension(image.getWidth(c), image.getHeight(c)));
        setContentPane(c);

        Border b = BorderFactory.createEmptyBorder(0, 20, 20, 10);

        // Everywhere except Mac OS X, a grey line border is drawn around the inner padding.
        if (!System.getProperty("os.name").equals("Mac OS X"))
            c.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY), b));
        else
            c.setBorder(b);

        messageLabel = new JLabel();
        messageLabel.setForeground(Color.BLACK);
        c.add(messageLabel, BorderLayout.SOUTH);

        pack();

        Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension s = getSize();

        // The window is centred after pack so it uses its final size. For example, a 1024x768
        // screen and a 400x300 window give (312, 234).
        setLocation((ss.width - s.width) / 2, (ss.height - s.height) / 2);
    }

    /**
     * Sets the message displayed in the splash screen.
     *
     * @param message the message to be displayed
     */
    public void setMessage(String message)
    {
        // The update is posted to the event thread, so this can be called from the launch thread.
        // Messages are applied in the order they were posted.
        SwingUtilities.invokeLater(new ApplyRunner(message));
    }

    /**
     * A private class used to update the message via AWT event dispatch thread.
     */
    private class ApplyRunner implements Runnable
    {
        private String message;

        public ApplyRunner(String message)
        {
            this.message = message;
        }

        public void run()
        {
            messageLabel.setText(message);
        }
    }
}
