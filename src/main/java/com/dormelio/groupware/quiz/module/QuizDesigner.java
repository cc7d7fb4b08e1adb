/*
 * Edits one quiz in place. setQuiz loads the quiz and enables the controls, and every edit to the
 * title, questions, answers or correct answers is written straight into the quiz objects and marks
 * it modified through changed(). The question list mirrors the quiz's questions, and its selection
 * drives showQuestion, which rebuilds the right-hand editor for the selected question. Done,
 * Cancel and finish end the editing: they clear the designer with setQuiz(null), then hand the
 * quiz to the manager's update (after validation) or release. The loading flag stops text that the
 * code fills in from counting as an edit.
 */
package com.dormelio.groupware.quiz.module;

import com.dormelio.groupware.quiz.Answer;
import com.dormelio.groupware.quiz.Question;
import com.dormelio.groupware.quiz.Quiz;
import com.dormelio.groupware.quiz.QuizException;
import com.dormelio.groupware.quiz.QuizProtocol;
import com.dormelio.groupware.quiz.Response;
import com.dormelio.gui.ModalDialog;
import com.dormelio.util.I18n;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The quiz editor: the quiz title, the list of questions (add, remove, move
 * up and down) and the selected question's text, answers and correct answer.
 * Done checks the quiz and hands it to the manager's update; Cancel lets it
 * go unchanged.
 */
public class QuizDesigner extends JPanel
{
    private static I18n i18n = I18n.create(QuizDesigner.class);

    /**
     * The list renderer shows one of these two icons per row, chosen by isComplete.
     */
    private ImageIcon completeIcon = i18n.getIcon("QuizDesigner.completeIcon");
    private ImageIcon incompleteIcon = i18n.getIcon("QuizDesigner.incompleteIcon");

    /**
     * Gets the quiz when editing ends. It stays null until setManager is called, and apply and
     * discard call it without a check, so setManager must come first.
     */
    private QuizManager mgr = null;
    /**
     * The quiz is edited in place; null means the designer is idle and its controls are disabled.
     */
    private Quiz quiz = null;
    /**
     * Set by changed() and reset only by setQuiz; Cancel and finish ask the user only when it is
     * true.
     */
    private boolean modified = false;
    /** True while the fields are being filled from the quiz, so their events are no edits. */
    private boolean loading = false;

    private JTextField titleField = new JTextField(30);
    /**
     * Holds the quiz's own Question objects. reloadQuestions refills it from the quiz after each
     * add, remove or move, rather than patching it.
     */
    private DefaultListModel questionModel = new DefaultListModel();
    private JList questionList = new JList(questionModel);
    private JTextArea questionText = new JTextArea(3, 30);
    /**
     * Emptied and refilled by showQuestion each time the selected question is shown.
     */
    private JPanel answerPanel = new JPanel();
    private JButton addBtn = new JButton();
    private JButton addShortBtn = new JButton();
    private JButton removeBtn = new JButton();
    private JButton upBtn = new JButton();
    private JButton downBtn = new JButton();
    private JButton doneBtn = new JButton();
    private JButton cancelBtn = new JButton();

    public QuizDesigner()
    {
        jbInit();
    }

    private void jbInit()
    {
        setLayout(new BorderLayout());

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 4));
        top.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, java.awt.Color.LIGHT_GRAY));
        top.add(new JLabel(i18n.getString(StringsProperties.QUIZDESIGNER_TITLELABEL)));
        top.add(titleField);
        top.add(doneBtn);
        top.add(cancelBtn);
        add(top, BorderLayout.NORTH);

        doneBtn.setText(i18n.getString(StringsProperties.QUIZDESIGNER_DONE));
        cancelBtn.setText(i18n.getString(StringsProperties.QUIZDESIGNER_CANCEL));
        addBtn.setText(i18n.getString(StringsProperties.QUIZDESIGNER_ADDQUESTIONTIP));
        addShortBtn.setText(i18n.getString(StringsProperties.QUIZDESIGNER_ADDSHORTQUESTIONTIP));
        removeBtn.setText(i18n.getString(StringsProperties.QUIZDESIGNER_REMOVEQUESTIONTIP));
        upBtn.setText(i18n.getString(StringsProperties.QUIZDESIGNER_UPTIP));
        downBtn.setText(i18n.getString(StringsProperties.QUIZDESIGNER_DOWNTIP));

        QuestionListCellRenderer renderer =
            new QuestionListCellRenderer(new DefaultListCellRenderer());
        // The icon is worked out at paint time, so repainting the list after changed() updates the
        // complete/incomplete marks.
        renderer.setIconSelector(new IconSelector()
        {
            public Icon getIcon(JList list, int index, Object value)
            {
                return isComplete((Question)value) ? completeIcon : incompleteIcon;
            }
        });
        questionList.setCellRenderer(renderer);
        questionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        questionList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Skips the in-between events of a selection still being made, so the editor is
                // rebuilt only once the selection settles.
                if (!e.getValueIsAdjusting())
                {
                    showQuestion();
                }
            }
        });

        JPanel listButtons = new JPanel();
        listButtons.setLayout(new BoxLayout(listButtons, BoxLayout.Y_AXIS));
        for (JButton b : new JButton[] { addBtn, addShortBtn, removeBtn, upBtn, downBtn })
        {
            b.setAlignmentX(Component.LEFT_ALIGNMENT);
            listButtons.add(b);
        }

        JPanel left = new JPanel(new BorderLayout(0, 4));
        left.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        left.add(new JScrollPane(questionList), BorderLayout.CENTER);
        left.add(listButtons, BorderLayout.SOUTH);

        questionText.setLineWrap(true);
        questionText.setWrapStyleWord(true);
        answerPanel.setLayout(new BoxLayout(answerPanel, BoxLayout.Y_AXIS));

        JPanel editor = new JPanel();
        editor.setLayout(new BoxLayout(editor, BoxLayout.Y_AXIS));
        editor.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        editor.add(leftAligned(new JLabel(i18n.getString(StringsProperties.QUIZDESIGNER_QUESTIONLABEL))));
        editor.add(leftAligned(new JScrollPane(questionText)));
        editor.add(Box.createVerticalStrut(8));
        editor.add(leftAligned(answerPanel));

        JPanel right = new JPanel(new BorderLayout());
        right.add(editor, BorderLayout.NORTH);

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, new JScrollPane(right));
        split.setDividerLocation(300);
        add(split, BorderLayout.CENTER);

        // Edit.update calls edited() only when a quiz is set, so quiz is not null here.
        titleField.getDocument().addDocumentListener(new Edit()
        {
            void edited()
            {
                quiz.setText(titleField.getText());
            }
        });

        questionText.getDocument().addDocumentListener(new Edit()
        {
            void edited()
            {
                Question q = selected();
                if (q != null)
                {
                    q.setText(questionText.getText());
                    // Repainting redraws the row's text and its completeness icon, which depends
                    // on the text not being empty.
                    questionList.repaint();
                }
            }
        });

        addBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                addQuestion(false);
            }
        });
        addShortBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                addQuestion(true);
            }
        });
        removeBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                Question q = selected();
                if (q != null)
                {
                    // After the removal the question now at the same position is selected. If the
                    // last one was removed, the new last is selected: with 3 questions, removing
                    // index 2 gives min(2, 1) = 1. Removing the only question gives min(0, -1) =
                    // -1, so nothing is selected.
                    short idx = q.getIndex();
                    quiz.remove(idx);
                    changed();
                    reloadQuestions(Math.min(idx, quiz.getQuestionCount() - 1));
                }
            }
        });
        upBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                move(-1);
            }
        });
        downBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                move(1);
            }
        });
        doneBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                apply();
            }
        });
        cancelBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // An unchanged quiz is discarded without asking; for a changed one, any answer
                // other than Yes keeps the editing going.
                if (modified && (ModalDialog.showConfirmDialog(QuizDesigner.this,
                    i18n.getString(StringsProperties.QUIZDESIGNER_DISCARDCHANGES, quiz.getText()),
                    i18n.getString(StringsProperties.QUIZMODULE_CONFIRMEXIT),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION))
                {
                    return;
                }

                discard();
            }
        });

        // Starts idle, with the title, add, Done and Cancel controls disabled and an empty editor.
        setQuiz(null);
    }

    public void setManager(QuizManager manager)
    {
        mgr = manager;
    }

    /**
     * Edits a quiz, or none.
     *
     * @param q the quiz to edit in place, or null
     */
    public void setQuiz(Quiz q)
    {
        quiz = q;
        modified = false;

        // Without the flag, filling the title field would fire the title's Edit listener and mark
        // the new quiz modified.
        loading = true;
        titleField.setText((q == null) ? "" : q.getText());
        loading = false;

        // Remove, up and down depend on the selection, so showQuestion sets them instead.
        boolean on = (q != null);
        titleField.setEnabled(on);
        addBtn.setEnabled(on);
        addShortBtn.setEnabled(on);
        doneBtn.setEnabled(on);
        cancelBtn.setEnabled(on);

        // Selects the first question if there is one; otherwise showQuestion clears the editor.
        reloadQuestions(0);
    }

    public Quiz getQuiz()
    {
        return quiz;
    }

    /**
     * @return true if the quiz was changed since it was set
     */
    public boolean isModified()
    {
        return modified;
    }

    /**
     * Ends the editing. An unchanged quiz is let go. A changed one is, when
     * confirm is true, kept or discarded as the user answers; otherwise it is
     * kept. Keeping checks the quiz first and shows what is wrong with it.
     *
     * @param confirm true to ask the user first
     * @return true if the editing ended, false if it goes on
     */
    public boolean finish(boolean confirm)
    {
        // With no quiz loaded, there is nothing to end.
        if (quiz == null)
        {
            return true;
        }

        // An unchanged quiz goes back to the manager through release, with no question asked.
        if (!modified)
        {
            discard();
            return true;
        }

        if (confirm)
        {
            int result = ModalDialog.showConfirmDialog(this,
                i18n.getString(StringsProperties.QUIZDESIGNER_APPLYCHANGES, quiz.getText()),
                i18n.getString(StringsProperties.QUIZMODULE_CONFIRMEXIT),
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE);

            // No discards the changes. Cancel, or closing the dialog, gives a result other than
            // Yes and keeps the editing going.
            if (result == JOptionPane.NO_OPTION)
            {
                discard();
                return true;
            }

            if (result != JOptionPane.YES_OPTION)
            {
                return false;
            }
        }

        // Reached on Yes, or straight away when confirm is false; apply still returns false if the
        // quiz fails validation.
        return apply();
    }

    /* Checks the quiz and hands it to the manager. */
    private boolean apply()
    {
        try
        {
            // On failure the message is shown and false is returned, so the quiz stays in the
            // designer for correction.
            quiz.validate();
        }
        catch (QuizException ex)
        {
            ModalDialog.showMessageDialog(this, ex.getMessage(),
                i18n.getString(StringsProperties.QUIZDESIGNER_INVALIDTITLE),
                JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The local copy is needed because setQuiz(null) clears the field before the manager gets
        // the quiz.
        Quiz q = quiz;
        setQuiz(null);
        mgr.update(q);
        return true;
    }

    /* Lets the quiz go unchanged. */
    private void discard()
    {
        Quiz q = quiz;
        setQuiz(null);
        mgr.release(q);
    }

    private void changed()
    {
        modified = true;
        // Besides setting the flag, this sets the quiz's own state to modified.
        quiz.setState(QuizProtocol.QUIZ_MODIFIED);
        questionList.repaint();
    }

    private Question selected()
    {
        return (Question)questionList.getSelectedValue();
    }

    private boolean isComplete(Question q)
    {
        // A question counts as complete when its text is not empty, it has at least one answer and
        // a correct response is set for its index.
        return !q.getText().equals("") && (q.getAnswerCount() > 0)
            && (quiz != null) && (quiz.getCorrectResponse(q.getIndex()) != null);
    }

    private void addQuestion(boolean shortAnswer)
    {
        // A short-answer question starts with one answer and a choice question with two, each with
        // empty text.
        Question q = new Question(i18n.getString(StringsProperties.QUIZDESIGNER_NEWQUESTION));

        if (shortAnswer)
        {
            q.add(new Answer("", false));
        }
        else
        {
            q.add(new Answer("", true));
            q.add(new Answer("", true));
        }

        // Inserts after the selected row: with row 1 selected, idx is 2. With no selection,
        // getSelectedIndex is -1, idx becomes 0 and is replaced by the question count, so the
        // question is appended.
        short idx = (short)(questionList.getSelectedIndex() + 1);
        if (idx == 0)
        {
            idx = quiz.getQuestionCount();
        }

        quiz.add(q, idx);
        changed();
        reloadQuestions(idx);
        // Focusing and selecting the default text lets the user type over it at once.
        questionText.requestFocusInWindow();
        questionText.selectAll();
    }

    private void move(int by)
    {
        Question q = selected();
        if (q == null)
        {
            return;
        }

        // Moving the first question up gives -1 and moving the last one down gives the count; both
        // are rejected here, and nothing changes.
        int to = q.getIndex() + by;
        if ((to < 0) || (to >= quiz.getQuestionCount()))
        {
            return;
        }

        quiz.moveQuestion(q.getIndex(), (short)to);
        changed();
        // Selecting the target index keeps the moved question selected.
        reloadQuestions(to);
    }

    /* Fills the question list from the quiz and selects the question at idx. */
    private void reloadQuestions(int idx)
    {
        questionModel.clear();

        if (quiz != null)
        {
            for (short i = 0; i < quiz.getQuestionCount(); i++)
            {
                questionModel.addElement(quiz.getQuestion(i));
            }
        }

        // An index outside the list, such as -1 or an index on an empty quiz, leaves no row
        // selected.
        if ((idx >= 0) && (idx < questionModel.size()))
        {
            questionList.setSelectedIndex(idx);
        }

        // Called here as well as from the selection listener, so the editor is refreshed even when
        // no row was selected.
        showQuestion();
    }

    /* Shows the selected question in the editor. */
    private void showQuestion()
    {
        // Question indexes are read from each Question, so the list must be reloaded after any
        // reordering for them to match the rows.
        Question q = (quiz == null) ? null : selected();

        removeBtn.setEnabled(q != null);
        upBtn.setEnabled((q != null) && (q.getIndex() > 0));
        // q is only non-null when quiz is set, so the short-circuit keeps quiz from being
        // dereferenced as null.
        downBtn.setEnabled((q != null) && (q.getIndex() < quiz.getQuestionCount() - 1));
        questionText.setEnabled(q != null);

        // Filling the question text must not count as an edit of the question.
        loading = true;
        questionText.setText((q == null) ? "" : q.getText());
        loading = false;

        answerPanel.removeAll();

        if (q != null)
        {
            if (q.isShortAnswer())
            {
                showShortAnswer(q);
            }
            else
            {
                showChoices(q);
            }
        }

        answerPanel.revalidate();
        answerPanel.repaint();
    }

    private void showShortAnswer(final Question q)
    {
        Response correct = quiz.getCorrectResponse(q.getIndex());
        // The initial text is given before the listener is added, so it fires no edit.
        final JTextField field = new JTextField((correct == null) ? "" : correct.getText(), 30);

        field.getDocument().addDocumentListener(new Edit()
        {
            void edited()
            {
                String txt = field.getText();
                // An empty field stores no correct response at all, so isComplete then reports the
                // question incomplete.
                quiz.setCorrectResponse(q.getIndex(), txt.equals("") ? null : new Response(txt));
            }
        });

        answerPanel.add(leftAligned(new JLabel(
            i18n.getString(StringsProperties.QUIZDESIGNER_CORRECTANSWERLABEL))));
        answerPanel.add(leftAligned(field));
    }

    private void showChoices(final Question q)
    {
        Response correct = quiz.getCorrectResponse(q.getIndex());
        // The group lets only one radio button be on, which matches the single correct selection.
        ButtonGroup group = new ButtonGroup();

        answerPanel.add(leftAligned(new JLabel(
            i18n.getString(StringsProperties.QUIZDESIGNER_ANSWERSLABEL))));

        for (short a = 0; a < q.getAnswerCount(); a++)
        {
            // A final copy of the loop index for the listeners, since the loop variable itself
            // can't be captured.
            final short sel = a;
            final Answer ans = q.getAnswer(a);

            JRadioButton right = new JRadioButton();
            right.setToolTipText(i18n.getString(StringsProperties.QUIZDESIGNER_CORRECTTIP));
            // A radio button is on only when the correct response is a selection whose index
            // equals this answer's index.
            right.setSelected((correct != null) && correct.hasSelection()
                && (correct.getSelection() == a));
            right.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // A radio click is not a document Edit, so changed() has to be called here
                    // directly.
                    quiz.setCorrectResponse(q.getIndex(), new Response(sel));
                    changed();
                }
            });
            group.add(right);

            final JTextField text = new JTextField(ans.getText(), 30);
            text.getDocument().addDocumentListener(new Edit()
            {
                void edited()
                {
                    ans.setText(text.getText());
                }
            });

            JButton remove = new JButton(i18n.getString(StringsProperties.QUIZDESIGNER_REMOVEANSWER));
            remove.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    removeChoice(q, sel);
                }
            });

            JPanel row = new JPanel(new BorderLayout(4, 0));
            row.add(right, BorderLayout.WEST);
            row.add(text, BorderLayout.CENTER);
            row.add(remove, BorderLayout.EAST);
            // Caps the row's height at its preferred height so the vertical BoxLayout does not
            // stretch it, while the width can still grow.
            row.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, row.getPreferredSize().height));
            answerPanel.add(leftAligned(row));
        }

        JButton add = new JButton(i18n.getString(StringsProperties.QUIZDESIGNER_ADDANSWER));
        add.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // showQuestion rebuilds the answer panel so the new row appears.
                q.add(new Answer("", true));
                changed();
                showQuestion();
            }
        });
        answerPanel.add(leftAligned(add));
    }

    /* Removes a choice; the correct answer follows the choices that move up. */
    private void removeChoice(Question q, short a)
    {
        short idx = q.getIndex();
        // The correct response is read before the removal, because its selection refers to the old
        // answer positions.
        Response correct = quiz.getCorrectResponse(idx);

        q.remove(a);

        // With the correct answer at 3, removing answer 1 shifts it to 2; removing answer 3 clears
        // it; removing answer 4 leaves it at 3.
        if ((correct != null) && correct.hasSelection())
        {
            if (correct.getSelection() == a)
            {
                quiz.setCorrectResponse(idx, null);
            }
            else if (correct.getSelection() > a)
            {
                quiz.setCorrectResponse(idx, new Response((short)(correct.getSelection() - 1)));
            }
        }

        changed();
        showQuestion();
    }

    private static JComponent leftAligned(JComponent c)
    {
        // In a vertical BoxLayout, components with different X alignments are offset from each
        // other, so every child is given left alignment.
        c.setAlignmentX(Component.LEFT_ALIGNMENT);
        return c;
    }

    /* A text edit of the quiz: ignored while loading, otherwise applied and marked. */
    private abstract class Edit implements DocumentListener
    {
        abstract void edited();

        public void insertUpdate(DocumentEvent e) { update(); }
        public void removeUpdate(DocumentEvent e) { update(); }
        public void changedUpdate(DocumentEvent e) { update(); }

        /**
         * All three document callbacks come here. Changes made while loading, or with no quiz, are
         * dropped; any other change is applied through edited() and then marked with changed().
         */
        private void update()
        {
            if (!loading && (quiz != null))
            {
                edited();
                changed();
            }
        }
    }
}
