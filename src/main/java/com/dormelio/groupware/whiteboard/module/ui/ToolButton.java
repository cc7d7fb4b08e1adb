package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.util.I18n;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JToggleButton;

/**
 * A tool slip button: it stands for a tool template (and its action), or for the
 * template's reciprocal action.
 */
public class ToolButton extends JToggleButton
{
    private static final I18n i18n = I18n.create(ToolButton.class);

    private final AbstractToolModel tool;
    private final String toolAction;
    private final boolean reciprocal;

    /**
     * @param tool       the tool template
     * @param toolAction the action named after "|" in the slip's tool list, or null
     * @param reciprocal true for the button of the template's reciprocal action
     */
    public ToolButton(AbstractToolModel tool, String toolAction, boolean reciprocal)
    {
        this.tool = tool;
        this.toolAction = toolAction;
        this.reciprocal = reciprocal;
        setIcon(tool.getIcon());
        String name = tool.getDisplayName();
        // An image action's tip is the title of the dialog it opens, such as "Insert Clip Art".
        setToolTipText(toolAction == null ? name : i18n.getStringLegacy("ImageUI." + toolAction + ".title"));
        if (getIcon() == null)
            setText(name);
        setMargin(new Insets(0, 0, 0, 0));
        setPreferredSize(new Dimension(28, 28));
        setFocusable(false);
    }

    public AbstractToolModel getTool()
    {
        return tool;
    }

    public String getToolAction()
    {
        return toolAction;
    }

    public boolean isReciprocal()
    {
        return reciprocal;
    }
}
