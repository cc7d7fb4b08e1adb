package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.util.I18n;

import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * Where new screens go with respect to the selected one: after it, at the end of its
 * level, before it, or below it (ActionUtilities.AFTER, AT_END, BEFORE, SUBTOPIC).
 */
public class ScreenRelationPanel extends JPanel
{
    private static I18n i18n = I18n.create(new Object(){});

    private static final int[] RELATIONS = {ActionUtilities.AFTER, ActionUtilities.AT_END,
        ActionUtilities.BEFORE, ActionUtilities.SUBTOPIC};

    private final Map<Integer, JRadioButton> buttons = new LinkedHashMap<Integer, JRadioButton>();
    private final ButtonGroup group = new ButtonGroup();
    private int savedRelation;

    /**
     * @param title            the border title
     * @param selectedRelation the relation chosen at first
     * @param vertical         true to stack the choices, false to put them in one row
     */
    public ScreenRelationPanel(String title, int selectedRelation, boolean vertical)
    {
        super(vertical ? new GridLayout(0, 1) : new GridLayout(1, 0));
        setBorder(new TitledBorder(title));
        String[] keys = {"ScreenRelationPanel.after", "ScreenRelationPanel.atEnd",
            "ScreenRelationPanel.before", "ScreenRelationPanel.subtopic"};
        for (int i = 0; i < RELATIONS.length; i++)
        {
            JRadioButton b = new JRadioButton(i18n.getString(keys[i]));
            b.setActionCommand(String.valueOf(RELATIONS[i]));
            buttons.put(Integer.valueOf(RELATIONS[i]), b);
            group.add(b);
            add(b);
        }
        setButtonSelected(selectedRelation);
        savedRelation = getSelectedRelation();
    }

    public void addActionListener(ActionListener l)
    {
        for (AbstractButton b : buttons.values())
            b.addActionListener(l);
    }

    /**
     * @return the chosen relation, 0 if none is chosen
     */
    public int getSelectedRelation()
    {
        for (Map.Entry<Integer, JRadioButton> e : buttons.entrySet())
            if (e.getValue().isSelected())
                return e.getKey().intValue();
        return 0;
    }

    public void setButtonSelected(int relation)
    {
        JRadioButton b = buttons.get(Integer.valueOf(relation));
        if (b != null)
            b.setSelected(true);
    }

    /**
     * Enables or disables the choices whose relations are in the mask.
     */
    public void enableButtons(boolean enable, int mask)
    {
        for (Map.Entry<Integer, JRadioButton> e : buttons.entrySet())
            if ((e.getKey().intValue() & mask) != 0)
                e.getValue().setEnabled(enable);
    }

    /**
     * @param text     the new text
     * @param relation the relation whose choice is renamed
     */
    public void setButtonText(String text, int relation)
    {
        JRadioButton b = buttons.get(Integer.valueOf(relation));
        if (b != null)
            b.setText(text);
    }

    public void saveSettings()
    {
        savedRelation = getSelectedRelation();
    }

    public void restoreSettings()
    {
        setButtonSelected(savedRelation);
    }
}
