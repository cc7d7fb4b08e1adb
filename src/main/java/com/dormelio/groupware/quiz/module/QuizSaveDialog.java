package com.dormelio.groupware.quiz.module;

import com.dormelio.groupware.quiz.Quiz;
import com.dormelio.gui.component.EasyDialog;
import com.dormelio.util.I18n;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Asks which quizzes of the library to save: one check box per quiz, all
 * checked at first. Save is enabled while at least one is checked.
 */
public class QuizSaveDialog extends EasyDialog
{
    private static I18n i18n = I18n.create(QuizSaveDialog.class);

    private ArrayList quizzes;
    private JCheckBox[] boxes;
    private JButton saveButton =
        makeButton(i18n.getString(StringsProperties.QUIZSAVEDIALOG_SAVEBUTTON));

    /**
     * Shows the dialog and waits for the choice.
     *
     * @param owner   the frame the dialog is shown over
     * @param title   the dialog title
     * @param quizzes the quizzes to choose from
     * @return the chosen quizzes, at least one, or null if cancelled
     */
    public static ArrayList showDialog(Frame owner, String title, ArrayList quizzes)
    {
        QuizSaveDialog dlg = new QuizSaveDialog(owner, title, quizzes);

        dlg.setVisible(true);
        dlg.dispose();

        if (dlg.wasCanceled())
        {
            return null;
        }

        return dlg.getSelected();
    }

    private QuizSaveDialog(Frame owner, String title, ArrayList quizzes)
    {
        super(owner, title);

        this.quizzes = quizzes;

        JPanel list = new JPanel();
        list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));

        ActionListener check = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                saveButton.setEnabled(!getSelected().isEmpty());
            }
        };

        boxes = new JCheckBox[quizzes.size()];
        for (int i = 0; i < boxes.length; i++)
        {
            boxes[i] = new JCheckBox(((Quiz)quizzes.get(i)).toString(), true);
            boxes[i].addActionListener(check);
            list.add(boxes[i]);
        }

        JScrollPane scroller = new JScrollPane(list);
        scroller.setPreferredSize(new Dimension(360, 200));

        JPanel c = new JPanel(new BorderLayout(0, 6));
        c.add(new JLabel(i18n.getString(StringsProperties.QUIZSAVEDIALOG_PROMPT)),
            BorderLayout.NORTH);
        c.add(scroller, BorderLayout.CENTER);

        setContent(c);

        JButton cancel = makeButton(0);
        cancel.setText(i18n.getString(StringsProperties.QUIZSAVEDIALOG_CANCELBUTTON));
        addCancelButton(cancel);
        addActionButton(saveButton, true);
        pack();
    }

    /**
     * @return the checked quizzes, in library order
     */
    private ArrayList getSelected()
    {
        ArrayList sel = new ArrayList();

        for (int i = 0; i < boxes.length; i++)
        {
            if (boxes[i].isSelected())
            {
                sel.add(quizzes.get(i));
            }
        }

        return sel;
    }
}
