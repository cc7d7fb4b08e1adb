package com.dormelio.app;

import com.apple.eawt.ApplicationAdapter;
import com.dormelio.app.event.ApplicationEvent;
import com.dormelio.app.event.ApplicationListener;

import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

/**
 * Application singleton that handles launching, document requests, frame
 * tracking and quitting.
 */
public class Application {
  // The application singleton instance.
  protected static Application instance;

  // Use the screen menu bar under Mac OS and the system look and feel.
  static {
    // Set in the static initializer so the property is in place before any frame or menu bar is
    // built. If the system look and feel cannot be set, the default one stays.
    System.setProperty("apple.laf.useScreenMenuBar", "true");
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception ex) {
      // Just ignore the exception and continue
    }
  }

  /**
   * Application base constructor. The first instance created becomes the
   * application singleton.
   */
  public Application() {
    // Only the first instance becomes the singleton. Later instances still get a Mac handler and a
    // frame listener, but every static method acts on the first one.
    if (instance == null)
      instance = this;

    // A Mac OS application will need to handle all of the
    // Application callbacks from the main Mac OS menu.
    boolean isMac = System.getProperty("os.name").startsWith("Mac OS");
    if (isMac)
      new MacEventHandler(this);

    // By default, Mac OS applications will run until quit.
    quitAutomatically = !isMac;

    // Create a window listener for application frames that
    // keeps track of the most recently activated frame.
    frameListener = new WindowAdapter() {
      // Moves the activated frame to index 0, keeping frames in most-recently-activated order. A
      // frame that is no longer registered is not added back, because remove returns false.
      public void windowActivated(WindowEvent e) {
        ApplicationFrame f = (ApplicationFrame)e.getSource();
        synchronized (frames) {
          if (frames.remove(f))
            frames.add(0, f);
        }
      }
    };
  }

  /**
   * Throws exception if no instance of Application has yet been created.
   */
  protected static void validateInstance() {
    if (instance == null)
      throw new IllegalStateException(
        "No application instance has been created yet");
  }

  /**
   * The name of this application. This can be used by an about dialog, in
   * window titles, and as a prefix for application-specific filenames such as
   * preferences files. By default, this is the class name of the application.
   *
   * @param name The application name.
   */
  public static void setName(String name) {
    validateInstance();
    instance.name = name;
  }

  /**
   * @see #setName
   */
  public static String getName() {
    validateInstance();

    // Lazy creation of default application name.
    if (instance.name == null) {
      // Default name is the simple class name, e.g. "com.example.Editor" gives "Editor". A class
      // without a package has no dot and is used whole.
      String nme = instance.getClass().getName();
      int pos = nme.lastIndexOf('.');
      if (pos != -1)
        nme = nme.substring(pos + 1);
      instance.name = nme;
    }
    return instance.name;
  }

  /**
   * The version of this application. This can be used by an about dialog, in
   * window titles, or as part of preferences filenames.
   *
   * @param version The application version.
   */
  public static void setVersion(Version version) {
    validateInstance();
    instance.version = version;
  }

  /**
   * @see #setVersion
   */
  public static Version getVersion() {
    validateInstance();
    return instance.version;
  }

  /**
   * Sets whether the application should quit automatically when none of its
   * frames are visible. When first created the <code>Application</code>
   * instance for all operating systems <i>except</i> Mac OS will quit
   * automatically; Mac OS applications continue running until the user
   * explicitly quits.
   *
   * @param quitAutomatically <code>true</code> if the application should
   *        quit automatically.
   */
  public static void setQuitAutomatically(boolean quitAutomatically) {
    validateInstance();
    // Wakes the run loop so the visible-frame check is made again with the new setting.
    synchronized (instance) {
      instance.quitAutomatically = quitAutomatically;
      instance.notifyAll();
    }
  }

  /**
   * @see #setQuitAutomatically
   */
  public static boolean isQuitAutomatically() {
    validateInstance();
    return instance.quitAutomatically;
  }

  /**
   * Sets the icon image applied to newly created application frames.
   *
   * @param systemMenuIcon The system menu icon.
   */
  public static void setSystemMenuIcon(Image systemMenuIcon) {
    validateInstance();
    instance.systemMenuIcon = systemMenuIcon;
  }

  /**
   * @see #setSystemMenuIcon
   */
  public static Image getSystemMenuIcon() {
    validateInstance();
    return instance.systemMenuIcon;
  }

  /**
   * Returns the arguments this application was launched with.
   *
   * @return A list of command line arguments.
   */
  public static String[] getArguments() {
    validateInstance();
    return instance.arguments;
  }

  /**
   * Returns the directory that should hold preferences files for this
   * application. On Mac OS X this is the current user's
   * <code>~/Library/Preferences</code> directory, or the user home directory
   * if that does not exist. For Windows it is a directory named after the
   * application under the <code>Application Data</code> directory in the
   * user's home directory. For all other systems, preferences go into a
   * directory that starts with a period in the user's home directory.
   *
   * @return The directory that holds preferences files. The directories are
   *         created if missing.
   */
  public static File getPreferencesFolder() {
    validateInstance();

    // Computed once and cached. A later setName no longer changes the folder, so set the name
    // before the first call.
    if (instance.preferencesFolder == null) {
      File home = new File(System.getProperty("user.home"));

      String osname = System.getProperty("os.name");
      // Exact match here, while the other Mac checks use startsWith("Mac OS").
      if (osname.equals("Mac OS X")) {
        File fo = new File(home, "Library/Preferences");
        if (fo.exists())
          instance.preferencesFolder = fo;
        else
          instance.preferencesFolder = home;
      } else if (osname.startsWith("Windows")) {
        File fo = new File(home, "Application Data");
        if (fo.exists())
          instance.preferencesFolder = new File(fo, getName());
        else
          instance.preferencesFolder = new File(home, "." + getName());
      } else
        instance.preferencesFolder = new File(home, "." + getName());
    }
    // Runs on every call, so a cached folder deleted since the last call is created again.
    instance.preferencesFolder.mkdirs();
    return instance.preferencesFolder;
  }

  /**
   * Starts the application running without arguments.
   */
  public final void launch() {
    launch(new String[0]);
  }

  /**
   * Starts the application running. Arguments naming existing files are
   * opened as documents.
   */
  public final void launch(String[] args) {
    // All arguments are kept as given; only those naming an existing path are queued as documents.
    arguments = args;
    for (int i = 0; i < args.length; ++i) {
      File f = new File(args[i]);
      if (f.exists())
        filesToOpen.add(f);
    }
    // Blocks the calling thread until quitting is confirmed and never returns, because run ends in
    // System.exit.
    run();
  }

  /**
   * Fires the launch event, opens pending documents, then waits until the
   * application is quitting and exits by calling <code>System.exit</code>.
   */
  private void run() {
    // Set before the launch event, so Mac open-file requests from this point on are opened
    // directly instead of queued.
    synchronized (filesToOpen) {
      launched = true;
    }
    // Event IDs match fireApplicationEvent: 1 launched, 2 quit requested, 3 quitting, 4 new
    // document, 5 open document.
    fireApplicationEvent(1, null); // launched

    // Open all the files that were specified before launching finished.
    if (!quitRequested) {
      // The queue is taken under the lock and opened outside it, so an open-file request that
      // arrives meanwhile is not held up until every queued file is open.
      ArrayList<File> pending;
      synchronized (filesToOpen) {
        pending = new ArrayList<File>(filesToOpen);
        filesToOpen.clear();
      }
      for (File f : pending) {
        // openDocument sets openDocumentCalled, which stops the new-document request below.
        openDocument(f);
      }
    }

    // If "Quit" was called during the launch event we don't want to do any
    // other work...
    if (!quitRequested) {
      // If no document was opened, request a new one.
      if (!openDocumentCalled)
        newDocument();
    }

    // Run until quitting has been confirmed.
    while (!quitting) {
      // Once no frame is visible and quitAutomatically is set, this calls quit(), which only
      // raises quitRequested for the check just below.
      checkQuitAutomatically();
      if (quitRequested) {
        // Cleared before posting, so one request posts one runner. If a listener or frame vetoes,
        // the loop simply waits again.
        quitRequested = false;
        SwingUtilities
          .invokeLater(new QuitRequestRunner(this));
      }

      // Wakes only on notifyAll from quit, setQuitAutomatically, unregisterFrame or the quit
      // runner; there is no timeout.
      synchronized (this) {
        if (!quitting) {
          try {
            wait();
          } catch (InterruptedException ex) {
            // Just ignore these
          }
        }
      }
    }

    // The quitting event is fired on the thread that called launch, not on the Swing event thread.
    fireApplicationEvent(3, null); // quitting
    System.exit(0);
  }

  /**
   * Asks the application instance to simulate user creation of a new document.
   */
  public static void newDocument() {
    validateInstance();
    instance.fireApplicationEvent(4, null); // new document requested
  }

  /**
   * Asks the application instance to simulate user opening of a document.
   *
   * @param file The document file to open.
   */
  public static void openDocument(File file) {
    validateInstance();
    // Set even when a listener stops the event, so no default new document is requested at launch.
    instance.openDocumentCalled = true;
    instance.fireApplicationEvent(
      5, file); // open document requested
  }

  /**
   * Asks the application instance to simulate user quitting. The quit request
   * is processed later on the Swing event thread.
   */
  public static void quit() {
    validateInstance();
    synchronized (instance) {
      instance.quitRequested = true;
      instance.notifyAll();
    }
  }

  private void checkQuitAutomatically() {
    // See if we're down to zero visible frames when
    // quitting on close is enabled.
    int visibleFrames = 0;
    // Indices may go out of range while counting; getFrame then returns null, and null entries are
    // skipped.
    for (int i = 0; i < getFrameCount(); ++i) {
      ApplicationFrame f = getFrame(i);
      if ((f != null) && f.isVisible())
        ++visibleFrames;
    }
    if ((visibleFrames == 0) && quitAutomatically)
      quit();
  }

  /**
   * Returns true if the application quits automatically and the given frame
   * is the only visible frame and the top frame.
   */
  static synchronized boolean willQuitOnClose(ApplicationFrame frame) {
    validateInstance();

    if (!instance.quitAutomatically)
      return false;

    // True only when exactly one frame is visible and it is the top frame; hidden frames do not
    // count.
    if ((getVisibleFrameCount() == 1) && (getTopFrame() == frame))
      return true;

    return false;
  }

  /**
   * Specifies a menu bar that stays active even when all application frames
   * have been closed or hidden. Under Mac OS it is also installed on
   * application frames.
   *
   * @param menuBar The menu bar to active while no other application frames
   *        are open.
   */
  public static void setMenuBar(JMenuBar menuBar) {
    validateInstance();
    JMenuBar oldMenuBar = instance.menuBar;
    // Off Mac OS the menu bar is only stored. On Mac OS it is installed later on the event thread.
    instance.menuBar = menuBar;

    // For Mac OS installations the menu bar is held by a hidden frame that
    // contains the menu bar, and is also set on the application frames.
    if (System.getProperty("os.name").startsWith("Mac OS")) {
      // Do this one later so we don't hang holding the app instance's lock.
      SwingUtilities
        .invokeLater(new MenuBarInstallationRunner(instance, oldMenuBar, menuBar));
    }
  }

  /**
   * @see #setMenuBar
   */
  public static JMenuBar getMenuBar() {
    validateInstance();
    return instance.menuBar;
  }

  /**
   * Returns a fresh instance of the menu bar's class, or <code>null</code>
   * if there is no menu bar or a fresh one cannot be created.
   */
  static JMenuBar getMenuBarInstance() {
    validateInstance();
    JMenuBar mb = instance.menuBar;
    if (mb != null) {
      // Try to create a fresh instance of the desired menu bar.
      try {
        Class clss = mb.getClass();
        // Needs a public no-argument constructor. Any failure returns null, and the new frame then
        // gets no menu bar.
        Constructor cnstr = clss.getConstructor();
        cnstr.setAccessible(true);
        return (JMenuBar)cnstr.newInstance();
      } catch (Exception ex) {
        return null;
      }
    }
    return null;
  }

  /**
   * Creates an undecorated, off-screen frame to hold the menu bar.
   */
  private static JFrame createMenuBarFrame() {
    JFrame f = new JFrame();
    f.setUndecorated(true);
    // Placed far off screen with zero size, so the frame can be visible and hold the menu bar
    // while showing nothing.
    f.setBounds(10000, 10000, 0, 0);
    return f;
  }

  /**
   * Called whenever a frame is created.
   */
  static void registerFrame(ApplicationFrame frame) {
    validateInstance();
    synchronized (instance) {
      // New frames go to the end; a frame becomes top only when shown or activated.
      instance.frames.add(frame);
      frame.addWindowListener(instance.frameListener);
    }
  }

  /**
   * Called whenever a frame is destroyed.
   */
  static void unregisterFrame(ApplicationFrame frame) {
    validateInstance();
    synchronized (instance) {
      // The listener is removed and waiters are woken only for a registered frame. Waking lets the
      // run loop check again whether to quit.
      if (instance.frames.remove(frame)) {
        frame.removeWindowListener(instance.frameListener);
        instance.notifyAll();
      }
    }
  }

  /**
   * Returns the number of frames currently open.
   *
   * @return The open frame count.
   */
  public static int getFrameCount() {
    validateInstance();
    return instance.frames.size();
  }

  /**
   * Returns the number of visible frames currently open.
   *
   * @return The visible frame count.
   */
  private static int getVisibleFrameCount() {
    validateInstance();
    synchronized (instance.frames) {
      int count = 0;
      for (int j = 0; j < getFrameCount(); ++j) {
        ApplicationFrame f = getFrame(j);
        if ((f != null) && f.isVisible())
          ++count;
      }
      return count;
    }
  }

  /**
   * Returns the frame with the given index, or <code>null</code> if there is
   * none.
   *
   * @param index Which frame to get. Frames are kept in most recently
   *        activated order.
   */
  public static ApplicationFrame getFrame(int index) {
    validateInstance();
    try {
      // Vector.get throws ArrayIndexOutOfBoundsException for any out-of-range index, negative ones
      // too. It is mapped to null.
      return instance.frames.get(index);
    } catch (ArrayIndexOutOfBoundsException ex) {
      return null;
    }
  }

  /**
   * Returns the visible frame with the lowest index.
   */
  public static ApplicationFrame getTopFrame() {
    validateInstance();
    synchronized (instance.frames) {
      // The first visible frame in activation order; hidden frames are passed over.
      for (int i = 0; i < getFrameCount(); ++i) {
        ApplicationFrame f = getFrame(i);
        if ((f != null) && f.isVisible())
          return f;
      }
      return null;
    }
  }

  /**
   * Called whenever a frame is shown.
   */
  static void makeTopFrame(ApplicationFrame frame) {
    validateInstance();
    synchronized (instance.frames) {
      // A frame that was never registered is not inserted.
      if (instance.frames.remove(frame))
        instance.frames.add(0, frame);
    }
  }

  /**
   * Installs a new menu bar on the hidden menu bar frame and on the
   * application frames.
   */
  private static class MenuBarInstallationRunner implements Runnable {
    /**
     * Constructor allows for runtime specification of the application.
     */
    public MenuBarInstallationRunner(Application application,
      JMenuBar oldMenuBar, JMenuBar newMenuBar) {
      this.application = application;
      this.oldMenuBar = oldMenuBar;
      this.newMenuBar = newMenuBar;
    }

    /**
     * Runnable implementation.
     */
    public void run() {
      // Make sure we create the hidden frame.
      synchronized (application) {
        // The hidden frame is created once and reused for every later menu bar change.
        if (application.menuBarFrame == null)
          application.menuBarFrame = createMenuBarFrame();

        // Set the desired menu bar.
        application.menuBarFrame.setJMenuBar(newMenuBar);
        application.menuBarFrame.setVisible(true);

        // Set a fresh instance of the new menu bar on any frames that have no menu bar or
        // have one of the old menu bar's class.
        Class oldMenuClass = null;
        // With no old menu bar, only frames without a menu bar get the new one. Otherwise, frames
        // whose menu bar is an instance of the old bar's class are also replaced.
        if (oldMenuBar != null)
          oldMenuClass = oldMenuBar.getClass();
        for (int i = 0; i < Application.getFrameCount(); ++i) {
          ApplicationFrame f = Application.getFrame(i);
          if (f != null) {
            JMenuBar mb = f.getJMenuBar();
            if ((mb == null) || ((oldMenuClass != null) && oldMenuClass
              .isInstance(mb)))
              f.setJMenuBar(Application.getMenuBarInstance());
          }
        }
      }
    }

    private Application application;
    private JMenuBar oldMenuBar;
    private JMenuBar newMenuBar;
  }

  /**
   * Helper class to process a quit request.
   */
  private static class QuitRequestRunner implements Runnable {
    /**
     * Constructor allows for runtime specification of the application.
     */
    public QuitRequestRunner(Application application) {
      this.application = application;
    }

    /**
     * Runnable implementation.
     */
    public void run() {
      // A listener veto ends the quit before any frame is asked. quitRequested is already cleared,
      // so a later quit() starts over.
      if (!application.fireApplicationEvent(
        2, null)) // quit application requested
        return;

      // We need to work with a copy that won't change while we're closing
      // frames or else a ConcurrentModificationException occurs.
      ArrayList<ApplicationFrame> list = new ArrayList<ApplicationFrame>();
      synchronized (application.frames) {
        Iterator itr = application.frames.iterator();
        while (itr.hasNext())
          list.add((ApplicationFrame)itr.next());
      }

      // Close each frame in turn; stop quitting if any frame refuses.
      for (Iterator itr = list.iterator(); itr.hasNext(); ) {
        ApplicationFrame f = (ApplicationFrame)itr.next();
        if (f != null) {
          // Frames are asked in activation order with appQuitting true. At the first refusal the
          // quit stops, and frames already closed stay closed.
          if (!f.canClose(true))
            return;
          // Bypasses close(), so canClose is not asked a second time. windowClosed then
          // unregisters the frame.
          f.closeAndDispose();
        }
      }

      // Let the run() method finish quitting and exit.
      synchronized (application) {
        // Reached only after every frame has agreed and been disposed.
        application.quitting = true;
        application.notifyAll();
      }
    }

    private Application application;
  }

  /**
   * Handles the Mac OS application menu and system events.
   */
  private static class MacEventHandler extends ApplicationAdapter {
    /**
     * Registers this handler and enables the preferences menu item.
     */
    public MacEventHandler(Application application) {
      this.application = application;
      com.apple.eawt.Application eapp = com.apple.eawt.Application.getApplication();
      eapp.setEnabledPreferencesMenu(true);
      eapp.addApplicationListener(this);
    }

    /**
     * Handle the about menu item. We first let the menu bar of the top frame
     * handle it, then the application menu bar.
     */
    public void handleAbout(com.apple.eawt.ApplicationEvent e) {
      // Marked handled before dispatching, whether or not any menu bar takes the event.
      e.setHandled(true);

      // Try to hand it off to our frontmost frame.
      ApplicationFrame f = Application.getFrame(0);
      if (f != null) {
        JMenuBar mb = f.getJMenuBar();
        if ((mb != null) && (mb instanceof ApplicationMenuBar))
          if (((ApplicationMenuBar)mb).handleMacAbout())
            return;
      }

      // Try to hand it off to our backup menu bar; the persistent one.
      JMenuBar mb = Application.getMenuBar();
      if ((mb != null) && (mb instanceof ApplicationMenuBar))
        ((ApplicationMenuBar)mb).handleMacAbout();
    }

    /**
     * Handle the preferences menu item. We first let the menu bar of the top
     * frame handle it, then the application menu bar.
     */
    public void handlePreferences(com.apple.eawt.ApplicationEvent e) {
      e.setHandled(true);

      // Try to hand it off to our frontmost frame.
      ApplicationFrame f = Application.getFrame(0);
      if (f != null) {
        JMenuBar mb = f.getJMenuBar();
        if ((mb != null) && (mb instanceof ApplicationMenuBar))
          if (((ApplicationMenuBar)mb).handleMacPreferences())
            return;
      }

      // Try to hand it off to our backup menu bar.
      JMenuBar mb = Application.getMenuBar();
      if ((mb != null) && (mb instanceof ApplicationMenuBar))
        ((ApplicationMenuBar)mb).handleMacPreferences();
    }

    /**
     * Handles the quit menu item. The menu bars may take over the quit;
     * otherwise <code>Application.quit</code> is called.
     */
    public void handleQuit(com.apple.eawt.ApplicationEvent e) {
      // Left unhandled so the system does not end the process itself. Exit goes through quit() and
      // the run loop.
      e.setHandled(false);

      // See if the frontmost frame wants to control the quit process.
      ApplicationFrame f = Application.getFrame(0);
      if (f != null) {
        JMenuBar mb = f.getJMenuBar();
        if ((mb != null) && (mb instanceof ApplicationMenuBar))
          if (((ApplicationMenuBar)mb).handleMacQuit())
            return;
      }

      // See if the menu bar wants to control the quit process.
      JMenuBar mb = Application.getMenuBar();
      if ((mb != null) && (mb instanceof ApplicationMenuBar))
        if (((ApplicationMenuBar)mb).handleMacQuit())
          return;

      // Otherwise quit normally.
      Application.quit();
    }

    /**
     * Opens a file passed by the system. Before launching has finished the
     * file is queued for opening.
     */
    public void handleOpenFile(com.apple.eawt.ApplicationEvent e) {
      // Get the file to process.
      File f = new File(e.getFilename());

      // Handle document processing later if it's too early.
      synchronized (application.filesToOpen) {
        // Before launch, files are queued; run opens them after the launch event.
        if (!application.launched) {
          application.filesToOpen.add(f);
          return;
        }
      }

      Application.openDocument(f);
    }

    /**
     * Handler for the reopen application event.
     */
    public void handleReOpenApplication(com.apple.eawt.ApplicationEvent event) {
      // If there are no open frames then request a new document.
      if (Application.getFrameCount() == 0) {
        Application.newDocument();
      }
    }

    private Application application;
  }

  // The set of open frames in most recently activated order.
  private Vector<ApplicationFrame> frames = new Vector<ApplicationFrame>();
  // Listener to apply to frames so that we can keep them in activation order.
  private WindowListener frameListener;
  // Files to open once the application has launched.
  private ArrayList<File> filesToOpen = new ArrayList<File>();

  private String name;
  private Version version = new Version();

  private String[] arguments = new String[0];

  private Image systemMenuIcon;
  private JMenuBar menuBar;
  private JFrame menuBarFrame;

  private boolean quitAutomatically;
  private boolean launched = false;
  private boolean openDocumentCalled =
    false;

  private boolean quitRequested = false;
  private boolean quitting = false;
  private File preferencesFolder;

  private EventListenerList listenerList = new EventListenerList();

  /**
   * Helper method to send application event notifications. Listeners can
   * stop the quit request, new document and open document events, in which
   * case <code>false</code> is returned.
   */
  protected boolean fireApplicationEvent(int eventID, File document) {
    // Packet up the event.
    ApplicationEvent e = new ApplicationEvent(this, eventID, document);

    // Determine which event type to fire.
    Object[] ls = listenerList.getListenerList();
    // EventListenerList holds class/listener pairs, so the step is 2. Walking backwards notifies
    // the last-added listener first.
    for (int i = ls.length - 2; i >= 0; i -= 2) {
      if (ls[i] == ApplicationListener.class) {
        ApplicationListener l =
          (ApplicationListener)ls[i + 1];
        switch (eventID) {
          case 1:
            l.applicationLaunched(e);
            break;
          case 3:
            l.applicationQuitting(e);
            break;
          case 2:
            l.quitApplicationRequested(e);
            // A stop skips the remaining listeners and makes the caller abandon the request.
            if (e.isStopped())
              return false;
            break;
          case 4:
            l.newDocumentRequested(e);
            if (e.isStopped())
              return false;
            break;
          case 5:
            l.openDocumentRequested(e);
            if (e.isStopped())
              return false;
            break;
          // Unknown IDs reach no listener and return true.
          default:
            break;
        }
      }
    }
    return true;
  }

  /**
   * Add an <code>ApplicationListener</code> to the <code>Application</code>.
   * Listeners can stop the processing of newDocument, openDocument, and
   * quit events.
   *
   * @param l The application listener.
   */
  public void addApplicationListener(ApplicationListener l) {
    listenerList.add(ApplicationListener.class, l);
  }

  /**
   * Removes an <code>ApplicationListener</code> from the
   * <code>Application</code>.
   *
   * @param l The application listener.
   */
  public void removeApplicationListener(ApplicationListener l) {
    listenerList.remove(ApplicationListener.class, l);
  }
}
