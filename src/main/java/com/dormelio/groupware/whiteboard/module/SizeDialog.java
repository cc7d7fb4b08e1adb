package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.module.ui.ScreenSizePanel;
import com.dormelio.groupware.whiteboard.module.ui.ScreenSizePanelListener;
import com.dormelio.gui.component.EasyDialog;
import com.dormelio.util.I18n;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Asks for a screen size (presentation import, screen size of converted files). The OK
 * button is enabled while the size in the panel is valid.
 */
public class SizeDialog extends EasyDialog implements ScreenSizePanelListener
{
    private static I18n i18n = I18n.create(new Object(){});

    private final ScreenSizePanel sizePanel;
    private final JButton okButton;
    private final Dimension startSize;

    /**
     * @param context   the whiteboard context, whose frame owns the dialog
     * @param title     the title
     * @param modal     true for a modal dialog
     * @param width     the size shown first
     * @param height    the size shown first
     * @param maxWidth  the largest width accepted
     * @param maxHeight the largest height accepted
     */
    public SizeDialog(WhiteboardContext context, String title, boolean modal, int width, int height,
        int maxWidth, int maxHeight)
    {
        super(context.getFrame(), title, modal);
        startSize = new Dimension(width, height);
        sizePanel = new ScreenSizePanel(context, this, maxWidth, maxHeight);
        if (width > 0 && height > 0)
            sizePanel.setDefaultSize(startSize);
        setContent(sizePanel);

        okButton = new JButton(i18n.getString(StringsProperties.SIZEDIALOG_OK));
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
            }
        });
        addActionButton(okButton, true);
        addCancelButton(makeButton(0));
        onScreenSizePanelChange();
        pack();
        setLocationRelativeTo(context.getFrame());
    }

    public void onScreenSizePanelChange()
    {
        okButton.setEnabled(sizePanel.isSizeValid());
    }

    private Dimension getChosenSize()
    {
        Dimension d = sizePanel.getSize((Dimension)null);
        return d != null ? d : startSize;
    }

    public int getScreenWidth()
    {
        return getChosenSize().width;
    }

    public int getScreenHeight()
    {
        return getChosenSize().height;
    }
}
