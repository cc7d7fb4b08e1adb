/*
 * A frame whose constructors both call init. Only when AttendeeService reports data capture does
 * init fetch the capture repaint manager, name the root pane after the frame, reinstall it, enable
 * window events and request a repaint.
 */
package com.dormelio.groupware.module.contentcapture;

import com.dormelio.gui.swing.CFrame;

import java.awt.AWTEvent;
import java.awt.Graphics;

import javax.swing.JRootPane;

public class SwingCaptureFrame extends CFrame
{
    private SwingCaptureRepaintManager repaintManager;
    private JRootPane root;

    public SwingCaptureFrame()
    {
        super();
        this.init();
    }

    public SwingCaptureFrame(String title)
    {
        super(title);
        this.init();
    }

    private void init()
    {
        if (AttendeeService.isCapturingData())
        {
            this.root = this.getRootPane();
            this.repaintManager = SwingCaptureRepaintManager.
                getRepaintManager();
            // The root pane copies the frame's name at this point, so a later rename of the frame
            // is not carried over to it.
            this.root.setName(this.getName());
            this.setRootPane(this.root);
            this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
            this.root.repaint();
        }
    }

    public void paint(Graphics g)
    {
        super.paint(g);
    }
}
