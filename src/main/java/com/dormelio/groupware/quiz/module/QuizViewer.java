/*
 * Shows a quiz in a panel with a toolbar, a result selector, a QuizPanel in the centre and a
 * status bar of marks, completion count and remaining time. The view (offline, student or
 * instructor) decides which controls are visible, and the short state decides which buttons are
 * enabled and which pane mode a student sees. Toolbar buttons hand their action to the QuizManager
 * given by setManager, so it must be set before any button is pressed. Quiz events, selector
 * changes and a once-a-second countdown all end in setStatusLine. While a student's quiz is in
 * state 2, a second timer checkpoints it every ten seconds.
 */
package com.dormelio.groupware.quiz.module;

import com.dormelio.groupware.quiz.Quiz;
import com.dormelio.groupware.quiz.QuizEvent;
import com.dormelio.groupware.quiz.QuizListener;
import com.dormelio.groupware.quiz.Responses;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.component.AccessibleToolBar;
import com.dormelio.gui.component.CToolBarButton;
import com.dormelio.gui.component.ComboBoxCellRenderer;
import com.dormelio.gui.component.EasyDialog;
import com.dormelio.gui.component.MultilineLabel;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.ClientList;
import com.dormelio.util.I18n;
import com.dormelio.util.LightweightTimer;
import com.dormelio.util.ShortList;
import com.dormelio.util.log.LogSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;

/** Displays individual and consolidated views of quiz results.
 *  <br><br>
 *  Based on the state of the test, this viewer will enable only appropriate
 *  toolbar buttons and handle the hand in, Start, and Stop actions.
 *  <br><br>
 *  The viewer also handles incoming quiz events by requesting a redisplay of
 *  the summary browser.
 *
 *  @see QuizPanel
 */
public class QuizViewer extends JPanel implements QuizListener, ItemListener
{
    /** Language resources */
    private static I18n i18n = I18n.create(QuizViewer.class);

    /** The Offline view restricts selection of participant responses because
     *  no online session is available.
     **/
    public static final byte VIEW_OFFLINE = 1;

    /** The Student view restricts selection of participant responses and the
     *  availability of quiz control actions.
     */
    public static final byte VIEW_STUDENT = 2;

    /** The Instructor view allows flexibility and availability of views, quiz
     *  control and all participant responses at all times.
     **/
    public static final byte VIEW_INSTRUCTOR = 3;


    /** How often, in milliseconds, a running quiz is checkpointed while the
     *  student is solving it.
     */
    public final static long CHECKPOINT_INTERVAL = 10*1000;

    /**
     * Each toolbar icon is looked up in the class's language resources under its own key, so it
     * can be replaced per locale.
     */
    private ImageIcon timeIcon = i18n.getIcon("QuizViewer.timeIcon");
    private ImageIcon doneIcon = i18n.getIcon("QuizViewer.doneIcon");
    private ImageIcon startIcon = i18n.getIcon("QuizViewer.startIcon");
    private ImageIcon stopIcon = i18n.getIcon("QuizViewer.stopIcon");
    private ImageIcon handInIcon = i18n.getIcon("QuizViewer.handInIcon");
    private ImageIcon reviewIcon = i18n.getIcon("QuizViewer.reviewIcon");
    private GridBagLayout toolLayout = new GridBagLayout();
    private JPanel toolPanel = new JPanel();
    private BorderLayout viewLayout = new BorderLayout();
    private CToolBarButton handInBtn = new CToolBarButton();
    private JToolBar toolbar = new AccessibleToolBar();
    private JLabel title = new JLabel();
    private CToolBarButton doneBtn = new CToolBarButton();
    private CToolBarButton timeBtn = new CToolBarButton();
    private CToolBarButton startBtn = new CToolBarButton();
    private CToolBarButton stopBtn = new CToolBarButton();
    private CToolBarButton reviewBtn = new CToolBarButton();
    private JPanel statusPanel = new JPanel();
    private JProgressBar statusCount = new JProgressBar();
    private JProgressBar statusTime = new JProgressBar();
    private GridBagLayout statusLayout = new GridBagLayout();
    private JLabel statusText = new JLabel();
    /**
     * Entry 0 is the summary entry added in jbInit; rebuildResultBrowser keeps it and replaces
     * only the entries after it.
     */
    private JComboBox resultSelector = new JComboBox();
    private DefaultComboBoxModel model = new DefaultComboBoxModel();
    /**
     * Pane modes used by this class: 2 with the summary entry, 3 for a student in state 2, 4 for
     * states 3 and 4, and 5 for state 5 or for a chosen participant; setStatusLine shows marks
     * only in mode 5.
     */
    private QuizPanel quizPane = new QuizPanel(2);
    /**
     * Passed into the review button's tooltip text; setStudentLabel replaces both.
     */
    private String studentLabel = "students";
    private QuizManager mgr = null;
    private Quiz quiz = null;
    /**
     * Starts at 0, which matches no VIEW_ constant, so the constructor's setView(VIEW_OFFLINE) is
     * not skipped by the unchanged-view check.
     */
    private byte view;
    /**
     * In state 0 time and start are enabled, in state 2 hand in and stop are enabled and
     * checkpointing runs, in state 4 review is enabled, and done is enabled in any state except 1,
     * 2 and 3.
     */
    private short state = 0;
    private String myName = null;
    /**
     * Time limit in milliseconds; zero or less means no limit and hides the time bar.
     */
    private int timeLimit = -1;
    /**
     * Wall-clock time in milliseconds when the running quiz's time ends; read only while state is
     * 2.
     */
    private long endTime = -1;
    private LightweightTimer checkpoint = null;
    private LightweightTimer countdown = null;
    /**
     * Maps participant names to display names when the selector is rebuilt; without it raw names
     * are shown.
     */
    private ClientList clients = null;

    /**
     * Takes effect at the next rebuild of the result selector, not at once.
     */
    protected void setClients (ClientList newClients)
    {
        clients = newClients;
    }

    public QuizViewer ()
    {
        // The timer keeps firing until setState leaves state 2, so each tick checks the conditions
        // again before checkpointing.
        checkpoint = new LightweightTimer (new Runnable ()
        {
            @Override
            public void run ()
            {
                // If conditions are right, checkpoint the running test
                if (quiz != null && mgr != null && view == VIEW_STUDENT &&
                    state == 2)
                {
                    mgr.checkpoint (quiz);
                }
            }
        });

        // Redraws the status line on each tick; setTimeLimit schedules it every second.
        countdown = new LightweightTimer ((byte) 2,
                                          new Runnable ()
        {
            @Override
            public void run ()
            {
                setStatusLine ();
            }
        });

        try
        {
            // Components must exist before setView changes their visibility, so jbInit comes
            // first.
            jbInit ();
            setView (VIEW_OFFLINE);
        }
        catch (Exception e)
        {
            // A failure is logged and the panel is left as far as it was built.
            LogSupport.exception (this, "QuizViewer", e, true);
        }
    }

    private void jbInit () throws Exception
    {
        String summary = i18n.getString
                                (StringsProperties.QUIZVIEWER_SUMMARY);
        // The summary entry uses the same localized text as name and display name.
        model.addElement (new ClientNames(summary, summary));

        resultSelector.addItemListener (this);
        resultSelector.setModel (model);
        resultSelector.setToolTipText
            (i18n.getString (StringsProperties.QUIZVIEWER_SELECTORTIP));
        // Wraps the default renderer so entries show their display name instead of the object's
        // text.
        resultSelector.setRenderer
            (new UserNameRenderer (resultSelector.getRenderer ()));

        this.setLayout (viewLayout);

        doneBtn.setIcon (doneIcon);
        doneBtn.setToolTipText (i18n.getString
                (StringsProperties.QUIZVIEWER_DONETIP));
        doneBtn.addActionListener
          (new QuizViewer_doneBtn_actionAdapter(this));

        startBtn.setIcon (startIcon);
        startBtn.setToolTipText (i18n.getString
                (StringsProperties.QUIZVIEWER_STARTTIP));
        startBtn.addActionListener
          (new QuizViewer_startBtn_actionAdapter(this));

        // Stop and review stay disabled until setState enables them.
        stopBtn.setEnabled (false);
        stopBtn.setIcon (stopIcon);
        stopBtn.setToolTipText (i18n.getString
                (StringsProperties.QUIZVIEWER_STOPTIP));
        stopBtn.addActionListener
          (new QuizViewer_stopBtn_actionAdapter(this));

        reviewBtn.setEnabled (false);
        reviewBtn.setIcon (reviewIcon);
        reviewBtn.setToolTipText (i18n.getString
                (StringsProperties.QUIZVIEWER_REVIEWTIP, studentLabel));
        reviewBtn.addActionListener
          (new QuizViewer_reviewBtn_actionAdapter(this));

        toolbar.setFloatable (false);

        statusPanel.setLayout (statusLayout);
        // A light top line separates the status bar from the pane, with padding inside it.
        statusPanel.setBorder
            (BorderFactory.createCompoundBorder
              (BorderFactory.createMatteBorder
                (1, 0, 0, 0, Color.LIGHT_GRAY),
               BorderFactory.createEmptyBorder (2, 8, 2, 16)));

        statusTime.setPreferredSize (new Dimension (100, 16));
        statusTime.setToolTipText (i18n.getString
                (StringsProperties.QUIZVIEWER_STATUSTIMETIP));
        statusCount.setPreferredSize (new Dimension (100, 16));
        statusCount.setToolTipText (i18n.getString
                (StringsProperties.QUIZVIEWER_STATUSCOUNTTIP));

        timeBtn.setIcon (timeIcon);
        timeBtn.setToolTipText (i18n.getString
                (StringsProperties.QUIZVIEWER_TIMETIP));
        timeBtn.addActionListener
          (new QuizViewer_timeBtn_actionAdapter(this));

        handInBtn.setIcon (handInIcon);
        handInBtn.setToolTipText (i18n.getString
                (StringsProperties.QUIZVIEWER_HANDINTIP));
        handInBtn.addActionListener
          (new QuizViewer_handInBtn_actionAdapter(this));

        title.setText (i18n.getString(StringsProperties.QUIZVIEWER_TITLE));

        this.add (toolPanel, java.awt.BorderLayout.NORTH);
        this.add (quizPane, java.awt.BorderLayout.CENTER);

        toolbar.add (handInBtn);
        toolbar.add (doneBtn);
        toolbar.add (timeBtn);
        toolbar.add (startBtn);
        toolbar.add (stopBtn);
        toolbar.add (reviewBtn);

        toolPanel.setLayout (toolLayout);
        toolPanel.setBorder (BorderFactory.createMatteBorder
            (0, 0, 1, 0, Color.LIGHT_GRAY));
        // One constraints object is reused for all four cells, so settings carry over; the
        // selector's weight of 100 against the glue's 1 gives it most of the spare width.
        GridBagConstraints gbc = new GridBagConstraints ();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 6;
        gbc.gridy = 0;
        gbc.gridx = 0;
        toolPanel.add (title, gbc);
        gbc.gridx = 1;
        toolPanel.add (toolbar, gbc);
        gbc.gridx = 2;
        gbc.weightx = 100;
        toolPanel.add (resultSelector, gbc);
        gbc.gridx = 3;
        gbc.weightx = 1;
        toolPanel.add (Box.createHorizontalGlue (), gbc);

        this.add (statusPanel, java.awt.BorderLayout.SOUTH);

        // The text cell takes all extra width, while both progress bars keep their 100 by 16
        // preferred size.
        statusPanel.add (statusText,
            new GridBagConstraints (0, 0, 1, 1, 1, 1,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets (0, 0, 0, 0), 0, 0));
        statusPanel.add (statusCount,
            new GridBagConstraints (1, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets (0, 6, 0, 0), 0, 0));
        statusPanel.add (statusTime,
            new GridBagConstraints (2, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets (0, 6, 0, 0), 0, 0));
    }

    /**
     * Needed before any toolbar action, since every button handler calls this manager.
     */
    public void setManager (QuizManager manager)
    {
        mgr = manager;
    }

    /**
     * The tooltip is rebuilt at once, so the new label shows without any other refresh.
     */
    public void setStudentLabel (String lbl)
    {
        reviewBtn.setToolTipText (i18n.getString
            (StringsProperties.QUIZVIEWER_REVIEWTIP, lbl));
        studentLabel = lbl;
    }

    /**
     * Moves this listener from the old quiz to the new one so events from the previous quiz stop
     * arriving, and passes the current user name on. Outside the student view it rebuilds the
     * selector and goes back to the summary. The time limit is reset to -1, so the new quiz shows
     * no time until setTimeLimit or the time button sets one.
     */
    public void setQuiz (Quiz q)
    {
        if (quiz != null)
        {
            quiz.removeQuizListener (this);
        }

        this.quiz = q;

        if (quiz != null)
        {
            quiz.addQuizListener (this);
            quiz.setMyName (myName);
        }

        title.setText ((quiz != null) ?
            quiz.getText () : i18n.getString(StringsProperties.QUIZVIEWER_TITLE));

        if (view != VIEW_STUDENT)
        {
            rebuildResultBrowser ();
            // Choosing index 0 fires itemStateChanged when the index changes, which also sets mode
            // 2; the explicit setMode covers the case where it does not change.
            resultSelector.setSelectedIndex (0);
            quizPane.setMode (2);
        }

        quizPane.setQuiz (q);

        timeLimit = -1;
        setStatusLine ();
    }

    public Quiz getQuiz ()
    {
        return quiz;
    }

    /**
     * Both values are milliseconds: limit is the full length, left the time remaining. For example
     * limit 600000 and left 90000 put endTime 90 seconds ahead, shown as 1:30 while running. A
     * positive limit starts the per-second countdown; otherwise it is cancelled.
     */
    public void setTimeLimit (long limit, long left)
    {
        timeLimit = (int)limit;
        endTime = System.currentTimeMillis () + left;

        if (timeLimit > 0)
        {
            countdown.scheduleEvery (1000);
        }
        else
        {
            countdown.cancel ();
        }

        setStatusLine ();
    }

    /**
     * Shows hand in only to students, done to everyone else, and time, start, stop, review and the
     * completion bar only to instructors. Non-student views go back to the summary; the student
     * view reapplies the current state.
     */
    public void setView (byte newView)
    {
        // If the view is not changing, just return
        if (newView == view)
        {
            return;
        }

        // Adjust view-specific fields
        view = newView;

        // Convenience declarations
        boolean student = view == VIEW_STUDENT;
        boolean teacher = view == VIEW_INSTRUCTOR;

        handInBtn.setVisible (student);
        doneBtn.setVisible (!student);

        timeBtn.setVisible (teacher);
        startBtn.setVisible (teacher);
        stopBtn.setVisible (teacher);
        reviewBtn.setVisible (teacher);

        resultSelector.setVisible (!student);
        statusCount.setVisible (view == VIEW_INSTRUCTOR);

        // Update the quiz's user
        if (quiz != null)
        {
            quiz.setMyName (myName);
        }

        // Update browser or quiz pane as necessary
        if (view != VIEW_STUDENT)
        {
            resultSelector.setSelectedIndex (0);
            quizPane.setMode (2);
        }
        else
        {
            // Re-invoke the setter with the current state to let things adjust
            setState (state);
        }
    }

    public byte getView ()
    {
        return view;
    }

    /**
     * Entering state 2 starts checkpointing and leaving it cancels both timers; the countdown
     * itself is started only by setTimeLimit. Buttons, the student pane mode and the status line
     * are then recomputed from the new state.
     */
    public void setState (short newState)
    {
        short oldState = state;

        // Adjust fields as necessary
        if (oldState != newState)
        {
            // When the quiz is started, schedule a checkpoint to preserve
            // the running state
            if (newState == 2)
            {
                checkpoint.scheduleEvery (CHECKPOINT_INTERVAL);
            }
            else if (oldState == 2)
            {
                checkpoint.cancel ();
                countdown.cancel ();
            }
        }

        state = newState;

        // Enable buttons as necessary
        handInBtn.setEnabled (state == 2);
        // Done is enabled in states 0, 4 and 5 and in any other state outside 1 to 3.
        doneBtn.setEnabled (
            (state != 1) &&
            (state != 2) &&
            (state != 3));

        timeBtn.setEnabled (state == 0);
        startBtn.setEnabled (state == 0);
        stopBtn.setEnabled (state == 2);
        reviewBtn.setEnabled (state == 4);

        // If necessary, select the correct quiz pane display mode
        if (view == VIEW_STUDENT) switch (state)
        {
            case 2:
                quizPane.setMode (3);
                break;
            case 3:
            case 4:
                quizPane.setMode (4);
                break;
            case 5:
                quizPane.setMode (5);
                break;
        }

        // Set up status line
        setStatusLine ();
    }

    public short getState ()
    {
        return state;
    }

    /**
     * Stored so that quizzes set later through setQuiz or setView get the same name.
     */
    public void setMyName (String nm)
    {
        myName = nm;

        if (quiz != null)
        {
            quiz.setMyName (nm);
        }
    }

    /** Processes quiz events. For action 1 the instructor view refreshes the
     *  result browser; for action 2 the status line is refreshed.
     *  @param e The quiz event creating the request.
     */
    @Override
    public void onQuizChange (QuizEvent e)
    {
        // If the action is one handled by the viewer
        if (e.getAction () == 1)
        {
            // Refresh the view selector
            if (view == VIEW_INSTRUCTOR)
            {
                // Only the instructor view rebuilds the selector when action 1 arrives.
                rebuildResultBrowser ();
            }
        }
        else
        if (e.getAction () == 2)
        {
            setStatusLine ();
        }
    }

    /**
     * Builds three parts: marks text in mode 5, the instructor's completion bar, and the time bar.
     * Marks use three messages: none marked (0 right, 0 wrong, 2 unmarked), some marked (3 right
     * of 10 total with 2 unmarked) and all marked (3 right of 4 marked).
     */
    private void setStatusLine ()
    {
        // If the quiz pane is in mode 5 when there is a quiz, show the marks
        if ((quizPane.getMode () == 5) && (quiz != null))
        {
            short right = quiz.getCorrectCount ();
            short wrong = quiz.getIncorrectCount ();
            short unmarked = quiz.getUnmarkedCount ();
            short total = quiz.getQuestionCount ();

            if (unmarked > 0 && (right + wrong) == 0)
            {
                statusText.setText (i18n.getString
                    (StringsProperties.QUIZVIEWER_MARKSNONE, ShortList.get(unmarked)));
            }
            else
            if (unmarked > 0)
            {
                statusText.setText (i18n.getString
                    (StringsProperties.QUIZVIEWER_MARKSSOME, ShortList.get(right), new Integer(total),
                    ShortList.get(unmarked)));
            }
            else
            {
                statusText.setText (i18n.getString
                    (StringsProperties.QUIZVIEWER_MARKSALL, ShortList.get(right), new Integer
                    (right + wrong)));
            }
        }
        else
        {
            statusText.setText ("");
        }

        if (view == VIEW_INSTRUCTOR)
        {
            // With no quiz m stays 0, so the bar is shown empty with no text.
            int v = 1;
            int m = 0;

            if (quiz != null)
            {
                v = quiz.getCompleteCount ();
                m = quiz.getParticipantCount ();
            }

            if (m == 0)
            {
                statusCount.setMaximum (1);
                statusCount.setValue (0);
                statusCount.setStringPainted (false);
            }
            else
            {
                statusCount.setMaximum (m);
                statusCount.setValue (v);
                // For example 3 complete of 7 participants fills three sevenths of the bar and
                // reads 3/7.
                statusCount.setString (v + "/" + m);
                statusCount.setStringPainted (true);
            }
        }

        if (timeLimit > 0)
        {
            long left;

            // Before or after the run, the full limit is shown rather than a countdown.
            if (state == 2)
            {
                left = endTime - System.currentTimeMillis ();
            }
            else
            {
                left = (long)timeLimit;
            }

            // For example left 125500 gives min 2 and sec 5 (5500 / 1000), so the label is 2:05. A
            // negative left is shown as 0:00 and clamped to 0 for the bar.
            int min = (int)(left / 60000);
            int sec = (int)((left - (min*60000))/1000);
            String lbl;

            if (left < 0)
            {
                left = 0;
                lbl = "0:00";
            }
            else
            if (sec < 10)
            {
                lbl = min + ":0" + sec;
            }
            else
            {
                lbl = min + ":" + sec;
            }

            statusTime.setVisible (true);
            // The bar's maximum is the full limit and its value the time left, so it shrinks as
            // time runs out.
            statusTime.setMaximum (timeLimit);
            statusTime.setValue ((int)left);
            statusTime.setString (lbl);
            statusTime.setStringPainted (true);
        }
        else
        {
            statusTime.setVisible (false);
            statusTime.setMaximum (1);
            statusTime.setValue (0);
            statusTime.setStringPainted (false);
        }
    }

    /**
     * Keeps the selected participant across a rebuild: it lists participants whose responses are
     * complete, sorts them by display name and looks up the old name's new index (plus one for the
     * summary entry). The listener is detached while entries are swapped so the removals and
     * re-selection do not reload the pane.
     */
    @SuppressWarnings("unchecked")
    private void rebuildResultBrowser ()
    {
        int selX = resultSelector.getSelectedIndex ();
        ClientNames selName = (ClientNames)resultSelector.getItemAt (selX);
        ArrayList users = new ArrayList ();
        int newX = 0;
        ClientInfo ci;

        if (quiz != null)
        {
            for (Iterator i = quiz.participantIterator (); i.hasNext ();)
            {
                String nm = (String)i.next ();

                Responses r = quiz.getResponsesFor (nm);

                // Participants without responses, or with incomplete ones, are not listed.
                if (r != null && r.isComplete ())
                {
                    ci = null;
                    if (clients != null)
                        ci = clients.get (nm);
                    // Without a client entry the raw name serves as both name and display name.
                    if (ci != null)
                    {
                        ClientNames nms = new ClientNames (ci.getName (), ci.getDisplayName ());
                        users.add(nms);
                    }
                    else
                    {
                        users.add(new ClientNames(nm, nm));
                    }
                }
            }
        }

        Collections.sort(users, new Comparator<ClientNames> () {

            @Override
            public int compare (ClientNames obj1, ClientNames obj2)
            {
                return obj1.displayName.compareTo (obj2.displayName);
            }

        });

        if (selName != null)
        {
            for (int i = 0; i < users.size (); i++)
            {
                ClientNames entryName = (ClientNames)users.get(i);

                // No break: if a name appears twice, the later index is used.
                if (entryName != null && selName.name.equals (entryName.name))
                {
                    newX = i + 1;
                }
            }
        }

        // The selector is disabled during the rebuild and restored to its earlier enabled state at
        // the end.
        boolean was = resultSelector.isEnabled ();

        resultSelector.setEnabled (false);
        resultSelector.removeItemListener (this);

        while (resultSelector.getItemCount () > 1)
        {
            resultSelector.removeItemAt (1);
        }

        for (Iterator i = users.iterator (); i.hasNext ();)
        {
            ClientNames nm = (ClientNames)i.next ();
            resultSelector.addItem (nm);
        }

        // Re-selection with the listener off only moves the index, since the same participant is
        // still shown.
        if (newX > 0 && selX > 0)
        {
            resultSelector.setSelectedIndex (newX);
        }

        resultSelector.addItemListener (this);

        // If the selected participant is no longer listed, or nothing was selected, the summary is
        // chosen with the listener attached so the pane switches back to mode 2.
        if (newX == 0 && selX != 0)
        {
            resultSelector.setSelectedIndex (0);
        }

        resultSelector.setEnabled (was);
    }

    /** Processes index changes. When a selection changes in the browser's
     *  combobox, the item state changes for both the deselection and the
     *  selection, in that order. This method needs to update the pane when
     *  the state changes for the selection, either loading a user's results
     *  and switching to review mode, or switching back to the summary mode.
     *
     *  @param e The event indicating the new selection.
     */
    @Override
    public void itemStateChanged (ItemEvent e)
    {
        if (view != VIEW_STUDENT)
        {
            if (e.getStateChange () == ItemEvent.SELECTED)
            {
                // Index 0 is the summary; any other index is a participant whose results are
                // loaded in mode 5.
                int idx = resultSelector.getSelectedIndex ();

                if (idx == 0)
                {
                    if (quizPane.getMode () != 2)
                    {
                        quizPane.setMode (2);
                    }
                }
                else
                {
                    if (quizPane.getMode () != 5)
                    {
                        quizPane.setMode (5);
                    }
                    ClientNames nms = (ClientNames)resultSelector.getItemAt (idx);
                    // Passes the entry's name, not its display name, to the quiz as the current
                    // user.
                    setMyName (nms.name);
                }
            }

            // Runs for both the deselection and the selection event.
            setStatusLine ();
        }
    }

    void doneBtn_actionPerformed(ActionEvent e)
    {
        // Hands the quiz back to the manager; this runs only when the done button is enabled.
        mgr.release (quiz);
    }

    void timeBtn_actionPerformed(ActionEvent e)
    {
        QuizTimeDialog dialog =
            new QuizTimeDialog (this,
                                i18n.getString
                                    (StringsProperties.QUIZVIEWER_TIMEPROMPT),
                                i18n.getString
                                    (StringsProperties.QUIZVIEWER_TIMETITLE));

        // The result is read right after setVisible returns.
        dialog.setVisible (true);

        String txt = dialog.getTimeString ();

        if (txt != null)
        {
            // Minutes are turned into milliseconds, so 15 gives 900000; a cancelled or rejected
            // entry leaves the limit unchanged.
            timeLimit = dialog.getMinutes () * 60000;
            setStatusLine ();
        }
    }

    void startBtn_actionPerformed(ActionEvent e)
    {
        // Passes the current limit, which is -1 if none was set since the quiz was loaded.
        mgr.start (quiz, timeLimit);
    }

    void stopBtn_actionPerformed(ActionEvent e)
    {
        mgr.stop (quiz);
        // The stop button is disabled at once rather than waiting for the next state change.
        stopBtn.setEnabled (false);
    }

    void handInBtn_actionPerformed(ActionEvent e)
    {
        mgr.handIn (quiz, false);
    }

    void reviewBtn_actionPerformed(ActionEvent e)
    {
        mgr.review (quiz);
    }

    // Nested classes -------------------------------------------------------------

    /** Displays the time selection dialog, when the set time button is pressed
     *  in the viewer. Setup is done so that hitting enter will act as if the
     *  OK action was pressed, validating the string.
     *  The validation will convert the timer string to minutes and determine
     *  that the input was correct. If not, the dialog content is reset.
     *  <br><br>
     *  The dialog can also be cancelled with the CANCEL button. In this case,
     *  the timer string and minutes are set to null and -1 respectively.
     */
    class QuizTimeDialog extends EasyDialog
    {
        /**
         * The dialog's result is held in timeString and minutes; both stay null and -1 until a
         * valid entry is made.
         */
        private JButton cancelButton = new JButton ();
        private JButton okButton = new JButton ();
        private MultilineLabel textPane = new MultilineLabel ();
        private JTextField timeField = new JTextField ();
        private String timeString = null;
        private int minutes = -1;

        public QuizTimeDialog (Component owner, String text, String title)
        {
            super (owner, title);

            textPane.setText (text);

            cancelButton.setText
                    (i18n.getString
                        (StringsProperties.QUIZVIEWER_CANCELBUTTON));
            okButton.setText
                    (i18n.getString
                        (StringsProperties.QUIZVIEWER_OKBUTTON));

            // Cancel clears the result so the caller sees null and leaves the limit unchanged.
            cancelButton.addActionListener (new ActionListener ()
            {
                @Override
                public void actionPerformed (ActionEvent e)
                {
                    timeString = null;
                    minutes = -1;
                    setVisible (false);
                }
            });

            okButton.addActionListener (new ActionListener ()
            {
                @Override
                public void actionPerformed (ActionEvent e)
                {
                    timeEnterAction ();
                }
            });

            // Pressing Enter in the field runs the same check as OK.
            timeField.addActionListener (new ActionListener ()
            {
                @Override
                public void actionPerformed (ActionEvent e)
                {
                    timeEnterAction ();
                }
            });

            // The prompt spans both columns and takes extra height; the field grows only in width.
            JPanel c = new JPanel (new GridBagLayout ());
            c.setLayout (new GridBagLayout ());
            c.add (textPane,
                new GridBagConstraints (0, 0, 2, 1, 1.0, 1.0,
                                        GridBagConstraints.CENTER,
                                        GridBagConstraints.BOTH,
                                        new Insets (5, 5, 5, 5), 0, 0));
            c.add (timeField,
                new GridBagConstraints (0, 1, 2, 1, 1.0, 0.0,
                                        GridBagConstraints.CENTER,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets (5, 5, 5, 5), 0, 0));

            setContent (c);

            addCancelButton (cancelButton);
            addActionButton (okButton, true);
        }

        public int getMinutes ()
        {
            return minutes;
        }

        public String getTimeString ()
        {
            return timeString;
        }

        /**
         * The field and OK button are disabled while the entry is checked. On success the dialog
         * hides; on failure validateTime re-enables the field. OK is re-enabled either way.
         */
        private void timeEnterAction ()
        {
            // Disable the AWT objects to prevent conflicts
            timeField.setEnabled (false);
            okButton.setEnabled (false);

            // Validate the entry, which will either cause the dialog to exit
            // or reenable the components.
            validateTime ();

            // Re-enable the button
            okButton.setEnabled (true);
        }

        /**
         * Accepts whole minutes from 0 to 600 inclusive, so 45 is kept. Out-of-range values such
         * as -5 or 601 are rethrown as NumberFormatException, taking the same path as unparsable
         * text. An entry of 0 ends as a zero limit, which the status line treats as no limit.
         */
        private void validateTime ()
        {
            // Grab the text field
            timeString = timeField.getText ();

            // Check the components, etc.
            try
            {
                // Try to parse the string; accept 0 to 600 minutes
                minutes = Integer.parseInt (timeString);
                if (minutes < 0 || minutes > 600)
                {
                    throw new NumberFormatException (timeString);
                }
            }
            // On failure, tell the user and reset the state
            catch (NumberFormatException ex)
            {
                // Display a dialog telling the user that the entry was not
                // parseable.
                ModalDialog.showMessageDialog
                    (this,
                     i18n.getString
                        (StringsProperties.QUIZVIEWER_INVALIDTIMEMSG, timeString),
                     i18n.getString
                        (StringsProperties.QUIZVIEWER_INVALIDTIMETITLE),
                     0);

                // Reset the fields
                timeString = null;
                // The result is cleared so a caller reading it after a failed entry sees no time.
                minutes = -1;

                // Reenable the time edit field
                timeField.setEnabled (true);
                // Focus goes back to the field so the user can retype straight away.
                timeField.grabFocus ();

                // Don't exit
                return;
            }

            // The time is valid, exit
            this.setVisible (false);
        }
    }

    /**
     * The name is the key used to match entries across rebuilds and to set the quiz user; the
     * display name is used for sorting and for what is shown.
     */
    private static class ClientNames {
    	public String name;
    	public String displayName;

    	public ClientNames (String name, String displayName)
    	{
    	    this.name = name;
    	    this.displayName = displayName;
    	}
    }

    /**
     * Lets the wrapped default renderer draw the cell, then replaces the label text with the
     * display name.
     */
    private static class UserNameRenderer extends ComboBoxCellRenderer
    {
        public UserNameRenderer (ListCellRenderer defaultRenderer)
        {
            super (defaultRenderer);
        }

        @Override
        protected void prepareComponent (Component cmp,
                                         JList list,
                                         Object value,
                                         int index,
                                         boolean selected,
                                         boolean focused)
        {
            // Values of other types, and components that are not labels, keep the text set by the
            // default renderer.
            if (value != null && value instanceof ClientNames)
            {
                if (cmp instanceof JLabel) {
                    ((JLabel) cmp).setText(((ClientNames)value).displayName);
                }
            }
        }
    }

}
