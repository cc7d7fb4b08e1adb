package com.dormelio.groupware.quiz.module;

import javax.swing.Icon;
import javax.swing.JList;

/**
 * Chooses the icon a list row shows (see {@link QuestionListCellRenderer}).
 */
public interface IconSelector
{
    /**
     * @param list  the list being rendered
     * @param index the row
     * @param value the row's value
     * @return the icon for the row, or null for none
     */
    public Icon getIcon(JList list, int index, Object value);
}
