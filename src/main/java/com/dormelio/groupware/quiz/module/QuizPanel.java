/*
 * Renders a quiz as a vertical list of question blocks, and rebuilds every block from scratch
 * whenever the mode, the quiz or the quiz's content changes. setQuiz moves the panel's listener
 * from the old quiz to the new one, so only changes to the shown quiz trigger onQuizChange. In
 * answering mode the radio buttons and text fields write this user's responses back into the quiz
 * under the ME alias. Summary mode reads the per-answer counts, and summary and review also read
 * the correct responses.
 */
package com.dormelio.groupware.quiz.module;

import com.dormelio.groupware.quiz.Answer;
import com.dormelio.groupware.quiz.Question;
import com.dormelio.groupware.quiz.Quiz;
import com.dormelio.groupware.quiz.QuizEvent;
import com.dormelio.groupware.quiz.QuizListener;
import com.dormelio.groupware.quiz.Response;
import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunnerSupport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Shows the questions of a quiz in one of four modes:
 * <ul>
 * <li>2, summary: each answer with how many participants chose it, and the
 *     correct answers;</li>
 * <li>3, answering: this user chooses and types the answers;</li>
 * <li>4, handed in: this user's answers, read only;</li>
 * <li>5, review: this user's (or the chosen participant's) answers with the
 *     correct answers.</li>
 * </ul>
 * "This user" is the quiz's own name for me ({@link Quiz#setMyName}).
 */
public class QuizPanel extends JPanel implements QuizListener
{
    private static I18n i18n = I18n.create(QuizPanel.class);

    /** Alias the quiz resolves to the name set with setMyName. */
    private static final String ME = "  *** ME ***  ";

    /**
     * Mode values start at 2; addQuestion works out from them what is shown and whether it can be
     * edited.
     */
    public static final int MODE_SUMMARY = 2;
    public static final int MODE_ANSWER = 3;
    public static final int MODE_HANDED_IN = 4;
    public static final int MODE_REVIEW = 5;

    private int mode;
    private Quiz quiz = null;
    private JPanel content = new JPanel();

    /**
     * @param mode the display mode to start in
     */
    public QuizPanel(int mode)
    {
        this.mode = mode;

        setLayout(new BorderLayout());
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));

        JPanel top = new JPanel(new BorderLayout());
        top.add(content, BorderLayout.NORTH);

        JScrollPane scroller = new JScrollPane(top);
        scroller.setBorder(null);
        scroller.getVerticalScrollBar().setUnitIncrement(16);
        add(scroller, BorderLayout.CENTER);

        rebuild();
    }

    public int getMode()
    {
        return mode;
    }

    public void setMode(int newMode)
    {
        mode = newMode;
        rebuild();
    }

    public Quiz getQuiz()
    {
        return quiz;
    }

    /**
     * Shows a quiz, or none; the panel follows the quiz's changes.
     *
     * @param q the quiz, or null
     */
    public void setQuiz(Quiz q)
    {
        // The old quiz must lose this listener, or its later changes would still rebuild this
        // panel.
        if (quiz != null)
        {
            quiz.removeQuizListener(this);
        }

        quiz = q;

        if (quiz != null)
        {
            quiz.addQuizListener(this);
        }

        rebuild();
    }

    /**
     * Shows the quiz again after a change. While answering, this user's own
     * response changes are already on screen and leave the panel as it is.
     */
    public void onQuizChange(QuizEvent e)
    {
        // Events with action 1 are skipped only while answering. A rebuild would remove and
        // recreate the field the user is typing in.
        if ((mode == MODE_ANSWER) && (e.getAction() == 1))
        {
            return;
        }

        // The rebuild is handed to invokeOnEventThread, not run inside the listener call.
        SwingRunnerSupport.invokeOnEventThread(new Runnable()
        {
            public void run()
            {
                rebuild();
            }
        });
    }

    private void rebuild()
    {
        // Each rebuild throws away all the components; revalidate and repaint below are needed so
        // the new ones are laid out and drawn.
        content.removeAll();

        if (quiz == null)
        {
            content.add(left(new JLabel(i18n.getString(StringsProperties.QUIZPANEL_NOQUIZ))));
        }
        else
        {
            for (short i = 0; i < quiz.getQuestionCount(); i++)
            {
                addQuestion(quiz.getQuestion(i), i);
                content.add(Box.createVerticalStrut(12));
            }
        }

        content.revalidate();
        content.repaint();
    }

    private void addQuestion(Question q, final short idx)
    {
        // mine covers answering, handed-in and review modes; marks covers summary and review.
        // Summary is therefore the only mode without this user's answers, and review the only one
        // with both.
        boolean mine = (mode == MODE_ANSWER) || (mode == MODE_HANDED_IN) || (mode == MODE_REVIEW);
        boolean marks = (mode == MODE_SUMMARY) || (mode == MODE_REVIEW);
        Response me = mine ? quiz.getResponseFor(ME, idx) : null;
        Response correct = marks ? quiz.getCorrectResponse(idx) : null;

        // Questions are numbered from 1, so index 0 shows as "1. " followed by the text.
        JLabel title = new JLabel((idx + 1) + ". " + q.getText());
        title.setFont(title.getFont().deriveFont(Font.BOLD));
        content.add(left(title));

        if (q.isShortAnswer())
        {
            if (mode == MODE_ANSWER)
            {
                final JTextField field = new JTextField((me == null) ? "" : me.getText(), 30);
                field.getDocument().addDocumentListener(new DocumentListener()
                {
                    public void insertUpdate(DocumentEvent e) { answered(); }
                    public void removeUpdate(DocumentEvent e) { answered(); }
                    public void changedUpdate(DocumentEvent e) { answered(); }

                    private void answered()
                    {
                        String txt = field.getText();
                        // Each keystroke stores the response at once; an empty field stores null,
                        // so the question counts as unanswered.
                        quiz.setResponseFor(ME, idx, txt.equals("") ? null : new Response(txt));
                    }
                });
                JPanel row = new JPanel(new BorderLayout(6, 0));
                row.add(new JLabel(i18n.getString(StringsProperties.QUIZPANEL_YOURANSWER)),
                    BorderLayout.WEST);
                row.add(field, BorderLayout.CENTER);
                // The row is capped at its preferred size so the layout does not stretch the
                // field.
                row.setMaximumSize(row.getPreferredSize());
                content.add(left(row));
            }
            else if (mine)
            {
                content.add(left(new JLabel(i18n.getString(StringsProperties.QUIZPANEL_YOURANSWER)
                    + " " + ((me == null) ? "" : me.getText()))));
            }

            if (mode == MODE_SUMMARY)
            {
                content.add(left(new JLabel(count(quiz.getStatsCount(idx)))));
            }

            if (correct != null)
            {
                content.add(left(new JLabel(i18n.getString(
                    StringsProperties.QUIZPANEL_CORRECTANSWER, correct.getText()))));
            }

            // A short-answer question has no choices, so the choice list below is skipped.
            return;
        }

        ButtonGroup group = new ButtonGroup();

        for (short a = 0; a < q.getAnswerCount(); a++)
        {
            Answer ans = q.getAnswer(a);
            String text = ans.getText();

            if (mode == MODE_SUMMARY)
            {
                text += "   " + count(quiz.getStatsCount(idx, a));
            }

            // The correct-answer label is only added in summary and review, because correct is
            // null in the other modes.
            if ((correct != null) && correct.hasSelection() && (correct.getSelection() == a))
            {
                text += "   " + i18n.getString(StringsProperties.QUIZPANEL_CORRECT);
            }

            // In summary mode the answers are shown as plain bullet labels with their counts.
            if (!mine)
            {
                content.add(left(new JLabel("\u2022 " + text)));
                continue;
            }

            JRadioButton choice = new JRadioButton(text,
                (me != null) && me.hasSelection() && (me.getSelection() == a));
            // Handed-in and review modes show the choices as disabled buttons, so they can't be
            // changed.
            choice.setEnabled(mode == MODE_ANSWER);

            final short sel = a;
            choice.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Clicking a choice stores its answer index as this user's response.
                    quiz.setResponseFor(ME, idx, new Response(sel));
                }
            });

            group.add(choice);
            content.add(left(choice));
        }
    }

    private String count(short n)
    {
        // Passes the count for the answer and the total as the two format arguments, such as 3 and
        // 10.
        return i18n.getString(StringsProperties.QUIZPANEL_COUNT,
            Short.valueOf(n), Short.valueOf(quiz.getStatsTotal()));
    }

    private static Component left(javax.swing.JComponent c)
    {
        c.setAlignmentX(Component.LEFT_ALIGNMENT);
        return c;
    }
}
