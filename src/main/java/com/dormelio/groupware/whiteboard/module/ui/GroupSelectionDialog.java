/*
 * A modal dialog lists screen groups by their screen names, with every group selected at the
 * start, and getSelectedGroups reads whatever is still selected once it has closed. The prompt and
 * the action button's text can be set after construction, and each setter packs the dialog again
 * so it fits the new text.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.gui.component.EasyDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Asks which screen groups (breakout rooms) to use; all are chosen at first.
 */
public class GroupSelectionDialog extends EasyDialog
{
    private final JLabel prompt = new JLabel();
    private final JList groupList;
    private final JButton actionButton;

    public GroupSelectionDialog(Component owner, String title, ScreenRoot[] groups)
    {
        super(owner, title, true);
        groupList = new JList(groups);
        // The default renderer would show each value's toString, so the text is replaced with the
        // screen name; values that are not ScreenRoot keep the default text.
        groupList.setCellRenderer(new DefaultListCellRenderer()
        {
            public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus)
            {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof ScreenRoot)
                    setText(((ScreenRoot)value).getScreenName());
                return this;
            }
        });
        // With three groups the interval 0..2 selects them all; an empty array skips the call, so
        // no negative end index is passed.
        if (groups.length > 0)
            groupList.setSelectionInterval(0, groups.length - 1);

        JPanel panel = new JPanel(new BorderLayout(6, 6));
        panel.add(prompt, BorderLayout.NORTH);
        panel.add(new JScrollPane(groupList), BorderLayout.CENTER);
        setContent(panel);

        actionButton = makeButton("OK");
        addActionButton(actionButton, true);
        addCancelButton(makeButton(0));
        pack();
        setLocationRelativeTo(owner);
    }

    public void setPrompt(String text)
    {
        prompt.setText(text);
        pack();
    }

    public void setButtonText(String text)
    {
        actionButton.setText(text);
        pack();
    }

    /**
     * @return the groups chosen
     */
    public ScreenRoot[] getSelectedGroups()
    {
        List selected = groupList.getSelectedValuesList();
        // An empty array comes back when the user has deselected every group.
        return (ScreenRoot[])selected.toArray(new ScreenRoot[selected.size()]);
    }
}
