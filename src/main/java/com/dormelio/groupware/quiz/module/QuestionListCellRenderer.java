package com.dormelio.groupware.quiz.module;

import com.dormelio.groupware.quiz.Question;
import com.dormelio.groupware.quiz.Quiz;
import com.dormelio.gui.component.ComboBoxCellRenderer;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders questions and implements the question "drop" icon in cell
 * renders of a question model.
 */
public class QuestionListCellRenderer
        extends ComboBoxCellRenderer
{
    /**
     * Creates or displays a question and any icons within a text box.
     *
     * @param defaultRenderer the default list renderer implementation.
     */
    public QuestionListCellRenderer(ListCellRenderer defaultRenderer) {
        super(defaultRenderer);
    }

    /**
     * Null means rows are shown without icons.
     */
    private IconSelector iconSelector = null;

    /**
     * Set an icon selector to provide icons in prepareComponent()
     *
     * @param sel an icon selector
     */
    public void setIconSelector(IconSelector sel) {
        iconSelector = sel;
    }

    /**
     * Configure the component to represent the list value.
     *
     * @param cmp component being configured for the list item value
     * @param list list being rendered
     * @param value list item value to be rendered
     * @param index list item index to be rendered
     * @param selected if true, the item is selected
     * @param focused if true, the item has the focus
     */
    @Override
    protected void prepareComponent(Component cmp, JList list, Object value,
                             int index, boolean selected, boolean focused) {

        // Only Question values on JLabel components are reconfigured. Anything else keeps what the
        // superclass set.
        if (value != null && value instanceof Question && cmp instanceof JLabel) {
            Question q = (Question)value;
            // Assumes a question's parent is always a Quiz or null.
            Quiz quiz = (Quiz)q.getParent();
            StringBuffer buf = new StringBuffer();

            //
            // Question number
            //
            if (quiz != null) {
                // The index is zero-based and shown one-based. Index 2 in a 5-question quiz gives
                // "3/5 - " followed by the text.
                buf.append(q.getIndex()+1);
                buf.append("/");
                buf.append(quiz.getQuestionCount());
                buf.append(" - ");
            }

            buf.append(q.getText());

            ((JLabel)cmp).setText(buf.toString());

            // The icon is cleared when there is no selector, because a reused component would
            // otherwise keep a previous row's icon.
            if (iconSelector != null) {
                ((JLabel)cmp).setIcon(iconSelector.getIcon(list, index, value));
            } else {
                ((JLabel)cmp).setIcon(null);
            }
        }
    }
}
