package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.util.I18n;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * The tool properties dialog: a window around the tool properties panel of the screen
 * shown.
 */
public class ToolPropertiesDialog extends JDialog implements ToolPropertiesPanelInterface
{
    private static I18n i18n = I18n.create(new Object(){});

    private final ToolPropertiesPanel panel;

    /**
     * @param context the whiteboard context
     * @param screen  the screen whose tools are edited, or null for the screen shown now
     */
    public ToolPropertiesDialog(WhiteboardContext context, ScreenModel screen)
    {
        super(context.getFrame(), i18n.getString(StringsProperties.TOOLPROPERTIESDIALOG_TITLE), false);
        panel = new ToolPropertiesPanel(context, screen != null ? screen
            : (context.getController() != null ? context.getController().getScreen() : null), this);
        getContentPane().add(panel, BorderLayout.CENTER);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        pack();
        Frame owner = context.getFrame();
        setLocationRelativeTo(owner);
    }

    public ToolPropertiesPanel getPanel()
    {
        return panel;
    }
}
