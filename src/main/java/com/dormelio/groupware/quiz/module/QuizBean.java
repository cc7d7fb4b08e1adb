package com.dormelio.groupware.quiz.module;

import com.dormelio.groupware.Chair;
import com.dormelio.groupware.ChairProtocol;
import com.dormelio.groupware.module.ApplicationBean;
import com.dormelio.groupware.quiz.Quiz;
import com.dormelio.groupware.quiz.QuizException;
import com.dormelio.groupware.quiz.QuizLib;
import com.dormelio.groupware.quiz.QuizLibEvent;
import com.dormelio.groupware.quiz.QuizLibListener;
import com.dormelio.groupware.quiz.QuizMessage;
import com.dormelio.groupware.quiz.QuizProtocol;
import com.dormelio.groupware.quiz.Responses;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.swing.CFileChooser;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.ConnectionEvent;
import com.dormelio.jinx.ConnectionListener;
import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.io.FileSysUtils;
import com.dormelio.util.log.LogSupport;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.awt.CardLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * This <CODE>QuizBean</CODE> is the primary interface to the Quiz Module. The
 * actual function of the module is implemented in <CODE>QuizProtocol</CODE>,
 * <CODE>QuizMessage</CODE>, and the <CODE>Quiz</CODE> class. This
 * <CODE>QuizBean</CODE> implements the <CODE>QuizManager</CODE> interface
 * required by the various UI components for instructions and also implements a
 * <CODE>Manager</CODE> for the &copy;Conference messages. It further implements
 * the <CODE>ChannelDataListener</CODE> interface requried by
 * <CODE>jinx.Client</CODE>.
 * <p/>
 * The quiz bean acts a simple router. When it receives a message, it passes a
 * simplified message to the appropriate GUI component (or the
 * <CODE>QuizLib</CODE> itself).
 *
 *
 * @see QuizProtocol
 * @see QuizMessage
 * @see Quiz
 */
@Singleton
public class QuizBean extends ApplicationBean implements QuizManager,
    ConnectionListener, ChannelDataListener, PropertyChangeListener,
    QuizLibListener
{
  // Localizable resources
  private static I18n i18n = I18n.create(QuizBean.class);
  private static QuizFileFilter fileFilter = new QuizFileFilter();

  // Card identifiers
  private static final String LIBRARY_CARD = "library";
  private static final String DESIGN_CARD = "design";
  private static final String VIEW_CARD = "view";

  // Property names
  public static final String TESTING_PROP = "testing";
  public static final String LOCKED_PROP = "locked";
  public static final String QUIZ_COUNT_PROP = "quizCount";

  // The handler for all quiz related messages
  private QuizProtocol protocol = new QuizProtocol();
  private QuizLib lib = new QuizLib(-1L);
  private Quiz editing = null;
  private Quiz viewing = null;

  private boolean testing = false;
  private boolean locked = false;
  private int quizCount = 0;

  private File last = null;

  private QuizPublisher msgPublisher;

  //
  // Contained components
  //
  CardLayout quizLayout = new CardLayout();
  QuizLibrary libraryPanel = new QuizLibrary(lib);
  QuizDesigner designPanel = new QuizDesigner();
  QuizViewer viewPanel = new QuizViewer();

  /**
   * Construct a quiz bean.
   */
  public QuizBean()
  {
    super();

    lib.addQuizLibListener(this);

    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      // A failure while building the panels is logged, so construction still completes.
      LogSupport.exception(this, "QuizBean", e, true);
    }
  }

  /**
   * The publisher is injected after construction. Until then msgPublisher is null, and handIn,
   * onStart, onStop and onResponse depend on it.
   */
  @Inject
  public void initQuizPublisher(QuizPublisher pub)
  {
    msgPublisher = pub;
  }

  /**
   * Returns the quiz viewer of this module.
   *
   * @return the quiz viewer
   */
  public QuizViewer getQuizViewer()
  {
    return viewPanel;
  }

  private void jbInit() throws Exception
  {
    viewPanel.setManager(this);
    designPanel.setManager(this);
    libraryPanel.setManager(this);

    setLayout(quizLayout);

    add(libraryPanel, LIBRARY_CARD);
    add(designPanel, DESIGN_CARD);
    add(viewPanel, VIEW_CARD);

    quizLayout.show(this, LIBRARY_CARD);
  }

  /**
   * Returns the access to the <CODE>QuizLib</CODE> displayed by this bean.
   *
   * @return the quiz library
   */
  public QuizLib getQuizLib()
  {
    return lib;
  }

  /**
   * Returns the quiz being viewed by this user.
   *
   * @return the quiz being viewed
   */
  public Quiz getViewedQuiz()
  {
    return viewing;
  }

  /**
   * Called by jinx when this bean is installed into a client
   *
   * @param theClient the client installing this bean
   */
  @Override
  public void setClient(Client theClient)
  {
    setClient(theClient, protocol, null, this, null);
    client.addConnectionListener(this);
    // Only the "chair" property is observed. propertyChange handles the chair handover.
    clients.addPropertyChangeListener("chair", this);
    viewPanel.setClients(clients);
  }

  /**
   * Returns an indicator of whether currently testing is active.
   *
   * @return true if a quiz is running.
   */
  public boolean isTesting()
  {
    return testing;
  }

  /**
   * Returns the "locked" state for this bean.
   *
   * @return true if locked, false if unlocked
   */
  public boolean isLocked()
  {
    return locked;
  }

  //
  // Quiz Manager Implementation
  //

  /**
   * Invoked when the user has requested that a new quiz be created.
   */
  public void create()
  {
    // New quizzes cannot be created during a test. Any open edit must finish first, or creation is
    // abandoned.
    if (testing)
    {
      ModalDialog.showMessageDialog(getAppFrame(),
          i18n.getString(StringsProperties.QUIZBEAN_NEWDURINGTEST),
          i18n.getString(StringsProperties.QUIZBEAN_UNAVAILABLE),
          JOptionPane.ERROR_MESSAGE);
      return;
    }

    if ((editing != null) && !designPanel.finish(true))
    {
      // Unable to finish the currently edited quiz
      return;
    }

    editing = new Quiz();
    designPanel.setQuiz(editing);
    quizLayout.show(this, DESIGN_CARD);
  }

  /**
   * Determines if the design panel is being used to edit a quiz with changes
   * which have not been applied.
   *
   * @return true if the design panel contains unapplied changes.
   */
  public boolean isEditingModifiedQuiz()
  {
    return (editing != null) && designPanel.isModified();
  }

  /**
   * Invoked to signal the close operation.
   *
   * @param confirm true to ask for confirmation
   * @return true if the close was performed, false if aborted
   */
  public boolean close(boolean confirm)
  {
    // An open edit takes precedence, and closing succeeds only if the designer finishes. While a
    // test runs and nothing is being edited, close always refuses.
    if (editing != null)
    {
      boolean result = designPanel.finish(confirm);

      if (result)
      {
        editing = null;
      }

      return result;
    }
    else if (testing)
    {
      return false;
    }
    else if (viewing != null)
    {
      release(viewing);
      return true;
    }
    else
    {
      return true;
    }
  }

  /**
   * Invoked when a quiz is removed from the library.
   *
   * @param q the quiz to delete.
   */
  public void delete(Quiz q)
  {
    // OK DELETE THIS QUIZ FROM THE ONLINE HOST!
    if ((client != null) && getChannel().isUp())
    {
      QuizMessage msg = new QuizMessage();
      msg.setID(q.getID());
      sendMessage((byte)5, msg);
    }

      // DELETE THE QUIZ FROM THE LIBRARY TOO!
    else
    {
      try
      {
        lib.remove(q.getID(), (short)-32767);
      }
      catch (QuizException ex)
      {
        LogSupport.exception(this, "delete", ex, true);
      }
    }
  }

  /**
   * Invoked when a user wants to load a file.
   *
   * @return true if the load succeeded, false if not
   */
  public boolean load()
  {
    // Loading is refused during a test, and any open edit must finish first, just as in create.
    if (testing)
    {
      ModalDialog.showMessageDialog(getAppFrame(),
          i18n.getString(StringsProperties.QUIZBEAN_LOADDURINGTEST),
          i18n.getString(StringsProperties.QUIZBEAN_UNAVAILABLE),
          JOptionPane.ERROR_MESSAGE);
      return false;
    }

    if ((editing != null) && !designPanel.finish(true))
    {
      // Unable to finish the currently edited quiz
      return false;
    }

    if (last == null)
    {
      last = new File(System.getProperty("user.home"));
    }

    JFileChooser chooser = new CFileChooser(last);

    chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());

    String suffix = fileFilter.getSuffix();

    chooser.setFileFilter(fileFilter);

    if (chooser.showOpenDialog(getAppFrame()) != JFileChooser.APPROVE_OPTION)
    {
      return false;
    }

    File file = chooser.getSelectedFile();

    if (file == null)
    {
      return false;
    }

    // The suffix is appended when the extension differs, ignoring case. For example, "notes.txt"
    // becomes "notes.txt." followed by the suffix. save checks the suffix case-sensitively.
    if (!file.isDirectory() &&
        !suffix.equalsIgnoreCase(FileSysUtils.getExtension(file)))
    {
      file = new File(file.toString() + "." + suffix);
    }

    return load(file);

  }

  /**
   * Invoked when a user wants to load a given file.
   *
   * @param file the file to load
   * @return true if the load succeeded, false if not
   */
  public boolean load(File file)
  {
    // The parent directory is remembered as the starting point for the next file chooser.
    last = new File(file.getParent());

    quizLayout.show(this, LIBRARY_CARD);

    return libraryPanel.load(file);
  }

  /**
   * Invoked to request that a file be load.
   *
   * @param fileURL the file to load
   */
  public void loadRemotely(String fileURL)
  {
    QuizMessage msg = new QuizMessage();
    msg.setFileURL(fileURL);
    sendMessage((byte)6, msg);
  }

  /**
   * Invoked when a user wants to save a file.
   *
   * @return true if the save succeeded, false if not
   */
  public boolean save()
  {
    ArrayList quizzes = lib.getQuizzes();
    ArrayList selected;

    if ((quizzes == null) || quizzes.isEmpty())
    {
      // NO QUIZZES IN THE LIBRARY TO SAVE!
      ModalDialog.showMessageDialog(getAppFrame(),
          i18n.getString(StringsProperties.QUIZBEAN_NOQUIZZESTOSAVE),
          i18n.getString(StringsProperties.QUIZSAVEDIALOG_TITLE),
          JOptionPane.ERROR_MESSAGE);
      // An empty library returns true after the error message, so callers see it as a completed
      // save rather than a cancel.
      return true;
    }

    // Validated the selection of at least one.
    selected = QuizSaveDialog.showDialog(getAppFrame(),
        i18n.getString(StringsProperties.QUIZSAVEDIALOG_TITLE), quizzes);

    if (selected == null)
    {
      // Cancelled.
      return false;
    }

    if (last == null)
    {
      last = new File(System.getProperty("user.home"));
    }

    JFileChooser chooser = new CFileChooser(last);

    chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());

    String suffix = "." + fileFilter.getSuffix();

    chooser.setFileFilter(fileFilter);

    if (chooser.showSaveDialog(getAppFrame()) != JFileChooser.APPROVE_OPTION)
    {
      return false;
    }

    File file = chooser.getSelectedFile();

    if (file == null)
    {
      return false;
    }

    if (!file.isDirectory() && !file.getName().endsWith(suffix))
    {
      file = new File(file.toString() + suffix);
    }

    last = new File(file.getParent());

    if (file.exists())
    {
      int response = JOptionPane.showConfirmDialog(getAppFrame(),
          i18n.getString(StringsProperties.QUIZSAVE_OVERWRITEWARNING,
              file.getName()),
          i18n.getString(StringsProperties.QUIZSAVE_OVERWRITEDIALOGTITLE),
          JOptionPane.YES_NO_OPTION);

      if (response == JOptionPane.NO_OPTION)
      {
        // Answering No to the overwrite prompt restarts the whole save, including the quiz
        // selection dialog.
        return save();
      }
      else if (response != JOptionPane.YES_OPTION)
      {
        return false;
      }
    }

    libraryPanel.save(selected, file);

    return true;
  }

  /**
   * Called when user has requested to edit a quiz.
   *
   * @param q the quiz to edit
   */
  public void edit(Quiz q)
  {
    // When connected, a quiz not yet given is not opened directly. It is requested with command 2,
    // and ack opens the designer once the reply arrives.
    if (!q.hasDateGiven() && (client != null) && getChannel().isUp())
    {
      QuizMessage msg = new QuizMessage();
      msg.setID(q.getID());
      sendMessage((byte)2, msg);
    }
    else
    {
      // EDIT THIS QUIZ IMMEDIATELY!
      editing = (Quiz)q.clone(false);

      if (!q.hasDateGiven())
      {
        editing.setID(q.getID());
      }

      designPanel.setQuiz(editing);
      quizLayout.show(this, DESIGN_CARD);
    }
  }

  /**
   * Called when user has requested to view the quiz.
   *
   * @param q the quiz to view
   */
  public void view(Quiz q)
  {
    viewing = q;
    viewPanel.setQuiz(q);
    viewPanel.setState((short)0);

    quizLayout.show(this, VIEW_CARD);
  }

  /**
   * Release the design panel from the quiz.
   *
   * @param q the quiz to release
   */
  public void release(Quiz q)
  {
    if (q != null)
    {
      if (q == editing)
      {
        // Tell all users that this quiz is released.
        if ((client != null) && getChannel().isUp() && q.getID() > 0)
        {
          QuizMessage msg = new QuizMessage();
          msg.setID(q.getID());
          sendMessage((byte)3, msg);
        }

        editing = null;
      }
      else if (q == viewing)
      {
        // Leaving the view during a test sends command 39 so the test is closed.
        if (testing && (client != null) && getChannel().isUp())
        {
          QuizMessage msg = new QuizMessage();
          msg.setID(q.getID());
          sendMessage((byte)39, msg);
        }

        viewing = null;
      }
    }

    if (viewing != null)
    {
      quizLayout.show(this, VIEW_CARD);
    }
    else
    {
      quizLayout.show(this, LIBRARY_CARD);
    }
  }

  /**
   * Called when user has requested to apply a quiz update.
   *
   * @param q the updated quiz
   */
  public void update(Quiz q)
  {
    if ((client != null) && getChannel().isUp())
    {
      QuizMessage msg = new QuizMessage();
      byte cmd;

      // Determine whether we are adding a new quiz or changing an existing one.
      if (q.getID() == 0)
      {
        // WE ARE ADDING A NEW QUIZ
        cmd = 1;
        msg.setQuiz(q);
      }

      // WE ARE UPDATING AN EXISTING QUIZ
      else
      {
        cmd = 4;
        msg.setQuiz(q);
      }

      sendMessage(cmd, msg);
    }

    // Not connected, some changes just get change locally
    else
    {
      try
      {
        // WE ARE ADDING A NEW QUIZ FOR THIS CLIENT ONLY!
        if (q.getID() == 0)
        {
          lib.add(q);
        }

        // WE ARE UPDATING AN EXISTING QUIZ FOR THIS CLIENT ONLY!
        else
        {
          // Offline, a positive ID is replaced by the library's next ID, both in the library and
          // on q, before acquire and update. Other non-zero IDs are kept as they are.
          if (q.getID() > 0)
          {
            long id = lib.getNextID();

            lib.changeID(q.getID(), id);
            q.setID(id);
          }

          // The library entry is acquired before it is updated. The connected path in onLibMod
          // follows the same order.
          lib.acquire(q.getID(), (short)-32767);
          lib.update(q.getID(), (short)-32767, q);
        }
      }
      catch (QuizException ex)
      {
        LogSupport.exception(this, "update", ex, true);
        return;
      }
    }

    editing = null;

    if (viewing != null)
    {
      quizLayout.show(this, VIEW_CARD);
    }
    else
    {
      quizLayout.show(this, LIBRARY_CARD);
    }
  }

  /**
   * Invoked when user has requested to start a quiz.
   *
   * @param q         the quiz to use
   * @param timeLimit the time limit (if specified)
   */
  public void start(Quiz q, long timeLimit)
  {
    if ((client != null) && client.isConnected())
    {
      QuizMessage msg = new QuizMessage();
      msg.setQuiz(q);

      // A limit of zero or less is not encoded, so the quiz starts without a time limit.
      if (timeLimit > 0)
      {
        msg.setTimeLimit(timeLimit);
      }

      sendMessage((byte)33, msg, (short)271);
    }
  }

  /**
   * Invoked when user has requested to stop a quiz.
   *
   * @param q the quiz to stop
   */
  public void stop(Quiz q)
  {
    if ((client != null) && client.isConnected())
    {
      QuizMessage msg = new QuizMessage();
      msg.setQuiz(q);

      sendMessage((byte)35, msg, (short)1);
    }
  }

  /**
   * Hand in the quiz for the user only.
   *
   * @param q     the quiz to hand in
   * @param force true to skip checks for hand in
   */
  public void handIn(Quiz q, boolean force)
  {
    if (!force)
    {
      // Here we compute the number of responses.
      Responses resp = q.getResponsesFor(q.getMyName());
      short answered = 0;
      String msg;

      if (resp != null)
      {
        answered = resp.getResponseCount();
      }

      // Some questions are unanswered, so the confirmation message
      // tells how many were answered.
      if (answered < q.getQuestionCount())
      {
        msg = i18n.getString(StringsProperties.QUIZBEAN_PARTIALHANDINCONFIRM,
            new Integer(answered), new Integer(q.getQuestionCount()));
      }

      // All questions are answered.
      else
      {
        msg = i18n.getString(StringsProperties.QUIZBEAN_COMPLETEHANDINCONFIRM);
      }

      if (ModalDialog
          .showConfirmDialog(this, msg,
              i18n.getString(StringsProperties.QUIZBEAN_HANDINTITLE),
              JOptionPane.YES_NO_OPTION,
              JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
      {
        // canceled hand in
        return;
      }

      String handInMsg = i18n.getString(
              StringsProperties.QUIZBEAN_QUIZ_HANDED_IN_MSG);
      // The hand-in banner is sent only on the confirmed, non-forced path, even if the send below
      // is skipped because the client is not connected.
      msgPublisher.sendQuizHandedInMessage(handInMsg, true);
    }

    if ((client != null) && client.isConnected())
    {
      QuizMessage msg = new QuizMessage();
      Responses resp = q.getResponsesFor(q.getMyName());

      // A user who answered nothing still hands in an empty, complete response set. setComplete
      // changes the quiz's own Responses object when one exists.
      if (resp == null)
      {
        resp = new Responses(q.getMyName());
      }

      resp.setComplete(true);
      msg.setResponse(resp);
      msg.setID(q.getID());

      sendMessage((byte)36, msg);
      viewPanel.setState((short)3);
    }
  }

  /**
   * Sends the user's current responses without handing the quiz in.
   *
   * @param q the quiz being answered
   */
  public void checkpoint(Quiz q)
  {
    if ((client != null) && client.isConnected())
    {
      QuizMessage msg = new QuizMessage();
      Responses resp = q.getResponsesFor(q.getMyName());

      // Nothing is sent until this user has at least one response. This uses the same command as
      // handIn but does not mark the responses complete.
      if (resp == null)
      {
        return;
      }

      msg.setResponse(resp);
      msg.setID(q.getID());

      sendMessage((byte)36, msg);
    }
  }

  /**
   * Review the quiz with the responses and quiz for all participants.
   *
   * @param q the quiz to review
   */
  public void review(Quiz q)
  {
    if ((client != null) && client.isConnected())
    {
      QuizMessage msg = new QuizMessage();
      msg.setQuiz(q);

      sendMessage((byte)38, msg, (short)1);
    }
  }

  //
  // PropertyChangeListener implementation
  //

  /**
   * Handle the notification that the chair has changed
   *
   * @param e the property change event
   */
  public void propertyChange(PropertyChangeEvent e)
  {
    if (e.getPropertyName().equals("chair"))
    {
      // Chair status is worked out on the calling thread. The UI changes below are queued for the
      // Swing thread.
      boolean now = new Chair(client, e.getNewValue()).isMe();

      boolean was = new Chair(client, e.getOldValue()).isMe();

      class ChairChangeUI implements Runnable
      {
        boolean was;
        boolean now;

        public ChairChangeUI(boolean was, boolean now)
        {
          this.was = was;
          this.now = now;
        }

        public void run()
        {
          if (!was && now)
          {
            viewPanel.setMyName(clients.getMyName());
            viewPanel.setView((byte)3);

            // A TEST IS IN PROGRESS!
            if (testing)
            {
              if (!locked)
              {
                setLocked(true);
              }

              quizLayout.show(QuizBean.this, VIEW_CARD);
            }
            else
            {
              quizLayout.show(QuizBean.this, LIBRARY_CARD);
            }
          }

          // TRANSITION AWAY FROM CHAIR
          else if (was && !now)
          {
            // Losing the chair clears the library and any edit. A quiz under test stays in view so
            // the test can continue.
            lib.clear();

            editing = null;

            if (!testing)
            {
              viewing = null;
            }

            viewPanel.setView((byte)2);

            quizLayout.show(QuizBean.this, VIEW_CARD);
          }

          // PLAYBACK ALWAYS OVERRIDES THE VIEW!
          if (client.isPlayback())
          {
            viewPanel.setView((byte)1);
          }
        }
      }

      SwingRunnerSupport.invokeLater(new ChairChangeUI(was, now));
    }
  }

  //
  // ConnectoionListener Implementation
  //

  /**
   * Events generated by <CODE>jinx.Client</CODE> as the connection state
   * changes.
   *
   * @param e the connection event
   */
  public void connectionStatusChanged(ConnectionEvent e)
  {
    // Only action 2 counts as connected. Every other action is handled as a disconnect.
    final boolean connected = (e.getAction() == 2);

    class ConnectionStateUI implements Runnable
    {
      boolean up;

      public ConnectionStateUI(boolean isUp)
      {
        up = isUp;
      }

      public void run()
      {
        // Any change in connection state resets all editing, viewing, testing and lock state and
        // empties the library, whether the link came up or went down.
        editing = null;
        designPanel.setQuiz(null);
        viewing = null;
        viewPanel.setQuiz(null);

        setTesting(false);
        setLocked(false);

        lib.clear();

        if (up)
        {
          viewPanel.setMyName(clients.getMyName());

          if (client.isPlayback())
          {
            viewPanel.setView((byte)1);
          }
          else
          {
            viewPanel.setView((byte)2);
          }

          quizLayout.show(QuizBean.this, VIEW_CARD);
        }
        else
        {
          viewPanel.setMyName(null);
          viewPanel.setView((byte)1);
          quizLayout.show(QuizBean.this, LIBRARY_CARD);
        }
      }
    }

    SwingRunnerSupport.invokeLater(new ConnectionStateUI(connected));
  }

  //
  // ChannelDataListener Implementation
  //

  /**
   * Called for all inbound channel data events.
   *
   * @param e the event
   */
  public void onChannelData(ChannelDataEvent e)
  {
    class ChannelDataUI implements Runnable
    {
      ChannelDataEvent e;

      public ChannelDataUI(ChannelDataEvent e)
      {
        // The deferred handler works on its own clone of the event, and that clone is disposed
        // once dispatch finishes.
        this.e = (ChannelDataEvent)e.clone();
      }

      public void run()
      {
        switch (e.getCommand())
        {
          case 1:
            onLibAdd(e);
            break;

          case 4:
            onLibMod(e);
            break;

          case 5:
            onLibDel(e);
            break;

          case 33:
            onHandOut(e);
            break;

          case 34:
            onStart(e);
            break;

          case 35:
            onStop(e);
            break;

          case 36:
            onResponse(e);
            break;

          case 37:
            onHandIn(e);
            break;

          case 38:
            onReview(e);
            break;

          case 39:
            onClose(e);
            break;

          case 80:
            ack(e);
            break;

          case 96:
          case 97:
          case 98:
          case 99:
          case 100:
          case 101:
          case 102:
          case 103:
            nack(e);
            break;
        }

        // Commands the switch does not list are dropped here without any handling, but the clone
        // is still disposed.
        e.dispose();
      }
    }

    SwingRunnerSupport.invokeLater(new ChannelDataUI(e));
  }

  // New library item
  private void onLibAdd(ChannelDataEvent e)
  {
    QuizMessage msg = new QuizMessage(e);
    final Quiz quiz = msg.getQuiz();

    // The quiz is stored under the ID carried in the message.
    lib.add(quiz, msg.getID());

    // TELL THE QUIZ TO COMPUTE ITS STATISTICS.
    if (quiz.getDateGiven() != null)
    {
      quiz.computeStats();
    }

    // Does this quiz represent an in process test?
    if ((viewing != null) && (msg.getID() == viewing.getID()))
    {
      viewing = quiz;

      // Update the viewer with the new quiz.
      SwingRunnerSupport.invokeLater(new Runnable()
      {
        public void run()
        {
          viewPanel.setQuiz(viewing);
        }
      });
    }
  }

  // Lib item removal
  private void onLibDel(ChannelDataEvent e)
  {
    QuizMessage msg = new QuizMessage(e);

    try
    {
      // Library changes arriving from the server go through with owner 0.
      lib.remove(msg.getID(), (short)0);
    }
    catch (Exception ex)
    {
      LogSupport.exception(this, "onLibDel", ex, true);
    }
  }

  // Lib item modification
  private void onLibMod(ChannelDataEvent e)
  {
    QuizMessage msg = new QuizMessage(e);

    try
    {
      lib.acquire(msg.getID(), (short)0);
      lib.update(msg.getID(), (short)0, msg.getQuiz());
    }
    catch (QuizException ex)
    {
      LogSupport.exception(this, "onLibMod", ex, true);
    }
  }

  //
  // TEST MESSAGE HANDLING
  //

  // Message: 33
  private void onHandOut(ChannelDataEvent e)
  {
    QuizMessage msg = new QuizMessage(e);
    Responses resp = msg.getResponse();
    Chair chair = ChairProtocol.getChair(clients);

    // The handed-out quiz replaces whatever was being viewed. Responses are adopted only when
    // their owner is this user.
    viewing = msg.getQuiz();

    // Only take over the responses that belong to this user.
    if ((resp != null) &&
        resp.getResponseOwner().equals(clients.getMyName()))
    {
      viewing.setResponsesFor(resp.getResponseOwner(), resp);
    }

    viewPanel.setMyName(clients.getMyName());

    // In the chair's view, keep the library copy current.
    try
    {
      // View 3 is the view set when this user becomes chair, so only the chair keeps its library
      // copy in step with the handed-out quiz.
      if (viewPanel.getView() == 3)
      {
        lib.acquire(viewing.getID(), (short)0);
        lib.update(viewing.getID(), (short)0, viewing);
      }
    }
    catch (QuizException ex)
    {
      LogSupport.exception(this, "onStart", ex, true);
    }

    // Time to change view
    if (editing == null)
    {
      quizLayout.show(this, VIEW_CARD);
    }

    viewPanel.setQuiz(viewing);
    viewPanel.setState((short)1);
    setTesting(true);

    // The chair is locked while the quiz is handed out.
    if (chair.isMe())
    {
      setLocked(true);
    }

    // The hand-out is acknowledged with command 80, carrying the original request 33 and the quiz
    // ID.
    QuizMessage reply = new QuizMessage();
    reply.setID(viewing.getID());
    reply.setRequest((byte)33);
    sendMessage((byte)80, reply);
  }

  // Message: 34
  private void onStart(ChannelDataEvent e)
  {
    QuizMessage msg = new QuizMessage(e);

    // SEND POPUP "THE TEST HAS BEEN STARTED"
    msgPublisher.sendQuizStartedMessage(i18n.getString(
            StringsProperties.QUIZBEAN_QUIZ_STARTED_MSG, msg.getDesc()),
            ChairProtocol.getChair(clients).isMe());

    viewPanel.setState((short)2);

    if (msg.hasTimeLimit())
    {
      viewPanel.setTimeLimit(msg.getTimeLimit(), msg.getTimeLeft());
    }

    // Every client is locked once the quiz starts, whether or not it is the chair.
    setLocked(true);
  }

  // Message: 36
  private void onResponse(ChannelDataEvent e)
  {
    QuizMessage msg = new QuizMessage(e);
    Responses resp = msg.getResponse();
    short src = e.getSourceAddress();
    ClientInfo ci = clients.get(src);

    // ONLY RESPONSES RELAYED BY THE SERVER ARE ACCEPTED.
    if (e.getSourceAddress() != 0)
    {
      LogSupport.error("Response message received from other than the server (" +
          (ci == null ? Short.toString(src) : ci.getDisplayName()) + ")");
      return;
    }

    // Update the local quiz object. This is the one being
    // activiely viewed by the current user (in theory).
    if ((viewing != null) && (viewing.getID() == msg.getID()))
    {
      viewing.setResponsesFor(resp.getResponseOwner(), resp);
      viewing.computeStats();
    }

    // Update the library quiz too.
    try
    {
      Quiz quiz = lib.get(msg.getID());

      // Be careful, the quiz may already have been updated before this code block was run.
      if (quiz != viewing)
      {
        quiz.setResponsesFor(resp.getResponseOwner(), resp);
        quiz.computeStats();
      }

      if (resp.isComplete())
      {
        // WE SHOW A BANNER MESSAGE HERE.
        String handInMsg = i18n.getString(
              StringsProperties.QUIZBEAN_QUIZ_COMPLETED_MSG,
              resp.getResponseOwner(), quiz.getText());
        msgPublisher.sendQuizHandedInMessage(handInMsg, true);
      }
    }
    catch (QuizException ex)
    {
      LogSupport.error("Response message received for quiz " + msg.getID() +
          ", not found in the library.");
    }
  }

  // Message: 37
  private void onHandIn(ChannelDataEvent e)
  {
    // A hand-in pushed from the server is forced, so no confirmation or banner is shown. The time
    // limit is cleared the same way as in onStop.
    handIn(viewPanel.getQuiz(), true);
    viewPanel.setTimeLimit(-1, -1);
  }

  // Message: 35
  private void onStop(ChannelDataEvent e)
  {
    // A stop that arrives while no quiz is in view is ignored.
    if (viewing == null)
    {
      return;
    }

    // SEND POPUP "THE TEST HAS BEEN STOPPED"
    msgPublisher.sendQuizStoppedMessage(
            i18n.getString(StringsProperties.QUIZBEAN_QUIZ_STOPPED_MSG),
            ChairProtocol.getChair(clients).isMe());

    viewPanel.setState((short)4);
    viewPanel.setTimeLimit(-1, -1);
  }

  // Message: 38
  private void onReview(ChannelDataEvent e)
  {
    // A review that arrives while no quiz is in view is ignored. Otherwise the server's stats and
    // correct responses are merged into the viewed quiz.
    if (viewing == null)
    {
      return;
    }

    QuizMessage msg = new QuizMessage(e);
    Quiz quiz = msg.getQuiz();

    viewing.mergeStats(quiz);
    viewing.mergeCorrectResponses(quiz);
    viewPanel.setState((short)5);
  }

  // Message: 39
  private void onClose(ChannelDataEvent e)
  {
    Chair chair = ChairProtocol.getChair(client);

    if (chair.isMe())
    {
      viewPanel.setState((short)0);
      viewing = null;
      // viewing is cleared before release, so release only switches to the library card and never
      // sends the close message back out.
      release(viewing);
    }
    else
    {
      viewing = null;
    }

    setTesting(false);
    setLocked(false);
  }

  // Message: 80
  private void ack(ChannelDataEvent e)
  {
    QuizMessage msg = new QuizMessage(e);
    byte req = msg.getRequest();
    long id = msg.getID();

    if (req == 2)
    {
      try
      {
        // Only acknowledgements for request 2 are acted on. The designer receives a clone of the
        // library quiz that keeps the library ID.
        editing = (Quiz)lib.get(id).clone(false);
        editing.setID(id);
        designPanel.setQuiz(editing);
        quizLayout.show(this, DESIGN_CARD);
      }
      catch (Exception ex)
      {
        LogSupport.exception(this, "ack", ex, true);
      }
    }
  }

  // Non Ack Handler
  private void nack(ChannelDataEvent e)
  {
    QuizMessage msg = new QuizMessage(e);
    QuizException ex = msg.getException();

    ex.setClientList(clients);

    ModalDialog.showMessageDialog(getAppFrame(), ex.toString(),
        i18n.getString(StringsProperties.QUIZBEAN_OPFAILED),
        JOptionPane.ERROR_MESSAGE);

    // Setting the state to its current value makes the viewer refresh after the failure dialog.
    viewPanel.setState(viewPanel.getState());
  }

  // Message Composition
  private void sendMessage(byte cmd, QuizMessage msg)
  {
    // Messages without an explicit mask are encoded with mask 4095.
    sendMessage(cmd, msg, (short)4095);
  }

  // Message Composition
  private void sendMessage(byte cmd, QuizMessage msg, short mask)
  {
    ChannelDataEvent e = ChannelDataEvent.getInstance(this, (short)0, cmd);

    // A message that fails to encode is never fired.
    if (msg.encode(e, mask))
    {
      fireChannelData(e);
    }
  }

  // Quiz lib changed
  public void libraryChanged(QuizLibEvent e)
  {
    // A property change fires only when the number of quizzes changes. Edits that leave the count
    // unchanged fire nothing.
    int old = quizCount;

    quizCount = lib.size();

    if (old != quizCount)
    {
      firePropertyChange(QUIZ_COUNT_PROP, old, quizCount);
    }
  }

  /**
   * Set the locked state.
   *
   * @param newState the update locked state
   */
  private void setLocked(boolean newState)
  {
    boolean oldState = locked;
    locked = newState;
    firePropertyChange(LOCKED_PROP, oldState, newState);
  }

  /**
   * Set the testing state.
   *
   * @param newState the updated testing state
   */
  private void setTesting(boolean newState)
  {
    boolean oldState = testing;
    testing = newState;
    firePropertyChange(TESTING_PROP, oldState, newState);
  }
}
