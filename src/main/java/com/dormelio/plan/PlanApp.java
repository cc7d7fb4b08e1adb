package com.dormelio.plan;

import com.dormelio.app.Application;
import com.dormelio.app.Version;
import com.dormelio.app.event.ApplicationEvent;
import com.dormelio.app.event.ApplicationListener;
import com.dormelio.engine.ConferencingEngine;
import com.dormelio.engine.ConferencingModule;
import com.dormelio.engine.ModuleException;
import com.dormelio.engine.event.EngineAdapter;
import com.dormelio.engine.event.EngineEvent;
import com.dormelio.engine.event.EngineListener;
import com.dormelio.extra.ExTRA;
import com.dormelio.groupware.imps.FileConversionAPI;
import com.dormelio.groupware.whiteboard.module.ProtectedPolicyAPI;
import com.dormelio.gui.component.MultilineLabel;
import com.dormelio.gui.component.PreferencesDialog;
import com.dormelio.gui.component.PreferencesPanelOwner;
import com.dormelio.imps.Imps;
import com.dormelio.platform.Platform;
import com.dormelio.registrarui.RegistrarUI;
import com.dormelio.update.RSSItem;
import com.dormelio.update.RSSVersion;
import com.dormelio.update.Updater;
import com.dormelio.update.event.UpdateEvent;
import com.dormelio.update.event.UpdateListener;
import com.dormelio.util.I18n;
import com.dormelio.util.Preferences;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.VersionManager;
import com.dormelio.util.browser.BrowserUtil;
import com.dormelio.util.log.LogSupport;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The Dormelio Plan! application.
 */
public class PlanApp extends Application
		implements PreferencesPanelOwner, ApplicationListener, UpdateListener
{
	/**
	 * Dormelio Plan! product key, used by RegistrarUI
	 */
	private static final String PRODUCT_KEY = "Plan_Key_002";

	/**
	 * The name of the preferences property that indicates the last known
	 * bounds of the main window.
	 */
	private static final String MAIN_WINDOW_BOUNDS_PREF = "plan.mainWindowBounds";

	/**
	 * The preferences name of the update version that should be ignored when
	 * the application checks for updates.
	 */
	private static final String IGNORED_UPDATE_VERSION_PREF = "plan.ignoredUpdateVersion";

	/**
	 * The name of the preference that indicates whether updates should be
	 * checked for automatically.
	 */
	private static final String CHECK_UPDATES_AUTOMATICALLY_PREF = "plan.checkUpdatesAuto";

	/**
	 * The default value of the the preference that indicates whether updates
	 * should be checked for automatically.
	 */
	private static final boolean CHECK_UPDATES_AUTOMATICALLY_DEFAULT = true;

	/**
	 * The name of the preference used to store the list of most-recently used
	 * documents.
	 */
	public static final String RECENT_DOCUMENTS_PREF = "plan.recentDocuments";

	/**
	 * The i18n interface for the application.
	 */
	private static I18n i18n = I18n.create(PlanApp.class);

	private EngineListener engineListener = new EngineAdapter()
	{
		// The extension checks here are case-sensitive, unlike in openDocumentRequested. Files
		// that are not quizzes or whiteboards are handed to the platform to open.
		public void openDocument(EngineEvent e)
		{
			File f = e.getFile();

			String name = f.getName();

			if (name.endsWith(".vcq")) {
				if (!mainWindow.getCurrentTab().equals("quiz")) {
					mainWindow.setTabBarVisible(true);
					mainWindow.setCurrentTab("quiz");
				}

				ConferencingModule m = e.getEngine().getModule("Quiz");
				m.openDocument(f);
			} else {
				if (name.endsWith(".wbd") || name.endsWith(".wbp")) {
					if (!mainWindow.getCurrentTab().equals("whiteboard")) {
						mainWindow.setTabBarVisible(true);
						mainWindow.setCurrentTab("whiteboard");
					}

					ConferencingModule m = e.getEngine().getModule("Whiteboard");
					m.openDocument(f);
				} else {
					Platform.openFile(f);
				}
			}
		}

		public void documentOpened(EngineEvent e)
		{
			// Every document any module reports as opened goes to the front of the recent list.
			addRecentDocument(e.getFile());
		}
	};

	/**
	 * Instantiates and launches the application.
	 *
	 * @param args command line arguments
	 */
	public static void main(String[] args) {
		new PlanApp().launch(args);
	}

	/**
	 * The main window.
	 */
	private MainFrame mainWindow;

	/**
	 * Our splash screen.
	 */
	private SplashScreen splashScreen;

	/**
	 * Our about box.
	 */
	private AboutBox aboutBox;

	/**
	 * Our preferences dialog.
	 */
	private PreferencesDialog preferencesDialog;

	/**
	 * Our general preferences panel.
	 */
	private GeneralPrefsPanel generalPrefsPanel;

	/**
	 * Our preferences.
	 */
	private Preferences preferences;

	/**
	 * The application updater.
	 */
	private Updater updater;

	/**
	 * Constructor.
	 */
	private PlanApp() {
		// Name and version must be set first, because the updater, ExTRA and the license checks
		// below read them back through getName() and getVersion().
		setName(i18n.getString(StringsProperties.PLAN_NAME));
		setVersion(new Version(i18n.getString(StringsProperties.PLAN_VERSION)));
		setMenuBar(new MenuBar(i18n));
		setSystemMenuIcon(i18n.getImage("Plan.systemMenuIcon"));


		setQuitAutomatically(true);

		// Configure the updater
		try {
			// The update URL and the current version both come from the string resources, so the
			// version the updater compares against always matches the version shown by the
			// application.
			updater = new Updater(
					new URL(i18n.getString(StringsProperties.PLAN_UPDATEURL)),
					new RSSVersion(i18n.getString(StringsProperties.PLAN_VERSION)));
		} catch (MalformedURLException ignored) {
		}

		addApplicationListener(this);
		// The updater is registered only after construction, so update events cannot arrive before
		// this object is fully built.
		updater.addUpdateListener(this);

		// Make sure the Agenda knows it'll be run standalone
		System.setProperty("com.dormelio.groupware.agenda.standalone", "true");

		// The ExTRA URL stays null when the resource string is malformed, and ExTRA is then
		// initialised without one.
		URL url = null;
		try
		{
			url = new URL(i18n.getString(StringsProperties.PLAN_EXTRAURL));
		}
		catch (MalformedURLException mfe)
		{
			// Oh well...We'll be happy without it
		}
		// The save file must be set before init so ExTRA's properties live in the same preferences
		// directory as the application preferences.
		ExTRA.setPropertySaveFile(new File(getPreferencesDir(),
				Platform.cleanFilename("ExTRA.properties", true)));
		ExTRA.init(null, url, getName());
		ExTRA.setIcon(new ImageIcon(getSystemMenuIcon()));
		ExTRA.setMessageResource(i18n.getString(StringsProperties.PLAN_EXTRAMESSAGE));

		// Enable all the log message levels.
		LogSupport.getInstance().setShowThreadMask((byte) 31);
	}

	static void showAboutBox() {
		validateInstance();

		PlanApp app = (PlanApp) instance;

		// Locking on the application instance makes sure only one about box is ever created, even
		// if this is called from several threads.
		synchronized (app) {
			if (app.aboutBox == null) {
				app.aboutBox = new AboutBox(app, i18n);
			}

			app.aboutBox.show();
		}
	}

	static void showPreferencesDialog() {
		validateInstance();

		PlanApp app = (PlanApp) instance;

		synchronized (app) {
			// The dialog is built once and reused. Panels are added in a fixed order: the
			// application's general panel first, then each engine panel by index.
			if (app.preferencesDialog == null) {
				app.preferencesDialog = new PreferencesDialog(app.mainWindow, app.preferences);
				app.preferencesDialog.addPanel(app.generalPrefsPanel);

				ConferencingEngine engine = ConferencingEngine.getInstance();

				for (int i = 0; i < engine.getPreferencesPanelCount(); i++) {
					app.preferencesDialog.addPanel(engine.getPreferencesPanel(i));
				}

				Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
				Dimension s = app.preferencesDialog.getSize();

				// The dialog is centred on the screen. For example, a 1280x800 screen and a
				// 400x300 dialog give a location of (440, 250).
				app.preferencesDialog.setLocation(
						(ss.width - s.width) / 2,
						(ss.height - s.height) / 2);
			}

			app.preferencesDialog.show();
		}
	}

	static boolean showLicenseDialog() {
		validateInstance();

		PlanApp app = (PlanApp) instance;
		return RegistrarUI.editLicense(app.mainWindow, PRODUCT_KEY, getName(), getVersion().toString());
	}

	static boolean showRegisterDialog() {
		validateInstance();

		PlanApp app = (PlanApp) instance;
		return RegistrarUI.editRegistration(app.mainWindow, PRODUCT_KEY, getName(), getVersion().toString());
	}

	/**
	 * Returns a File representing the application preferences directory.
	 *
	 * @return a File representing the application preferences directory
	 */
	private File getPreferencesDir() {
		// The directory is created on first use, so callers can write files into it without
		// checking. A failed mkdirs is not reported here.
		File dir = new File(Platform.getPreferencesDir(), Platform.cleanFilename("Dormelio", false));

		if (!dir.exists()) {
			dir.mkdirs();
		}

		return(dir);
	}

	/**
	 * Adds the specified file to the list of recently used documents.
	 *
	 * @param file the file to be added
	 */
	private void addRecentDocument(File file) {
		List list = new ArrayList();
		File[] fs = preferences.getFileListSetting(RECENT_DOCUMENTS_PREF, null);

		if (fs != null) {
			list.addAll(Arrays.asList(fs));
		}

		// The preferences are only rewritten when the file is not already at the head of the list.
		// Otherwise the file is moved to the front, so it never appears twice. For example,
		// opening b with [a, b, c] stored gives [b, a, c].
		if (list.size() == 0 || !((File) list.get(0)).equals(file)) {
			list.remove(file);
			list.add(0, file);

			// The list holds at most 10 entries. When an 11th is added, the oldest entry at the
			// end is dropped.
			if (list.size() > 10) {
				list = list.subList(0, 10);
			}

			preferences.setSetting(
					RECENT_DOCUMENTS_PREF,
					(File[]) list.toArray(new File[0]));
		}
	}

	static File[] getRecentDocuments() {
		validateInstance();

		// This returns an empty array, never null, when nothing has been stored.
		return(((PlanApp) instance).preferences.getFileListSetting(RECENT_DOCUMENTS_PREF, new File[0]));
	}

	static void clearRecentDocuments() {
		validateInstance();
		((PlanApp) instance).preferences.clearSetting(RECENT_DOCUMENTS_PREF);
	}

	static Preferences getPreferences() {
		validateInstance();

		return ((PlanApp) instance).preferences;
	}

	/**
	 * Formats and returns a panel suitable for use as an informational message
	 * component for an option dialog box. Internal line breaks are preserved.
	 *
	 * @param message the string to be formatted.
	 * @return a component suitable for the invoking a JOptionPane
	 */
	private static Component formatMessage(String message) {
		MultilineLabel ml = new MultilineLabel(message);

		// On Mac OS X, and for messages of 60 characters or more, the label is held to 375 pixels
		// wide. The size is set before the preferred height is read, so the height taken is the
		// one measured at that width.
		if (System.getProperty("os.name").equals("Mac OS X") || message.length() >= 60) {
			ml.setSize(375, Integer.MAX_VALUE);
			ml.setPreferredSize(new Dimension(375,
					ml.getPreferredSize().height));
		}

		return(ml);
	}

	/**
	 * Returns the value of the preference that indicates whether application
	 * updates should be checked for automatically.
	 *
	 * @param preferences the preferences object
	 * @return the value of the preference that indicates whether application
	 *         updates should be checked for automatically
	 */
	static boolean isCheckUpdatesAutomatically(Preferences preferences) {
		return(preferences.getBooleanSetting(
				CHECK_UPDATES_AUTOMATICALLY_PREF,
				CHECK_UPDATES_AUTOMATICALLY_DEFAULT));
	}

	/**
	 * Sets the value of the preference that indicates whether application
	 * updates should be checked for automatically.
	 *
	 * @param preferences the preferences object
	 * @param checkUpdatesAutomatically the new preference value
	 */
	static void setCheckUpdatesAutomatically(
			Preferences preferences, boolean checkUpdatesAutomatically) {
		preferences.setSetting(
				CHECK_UPDATES_AUTOMATICALLY_PREF,
				checkUpdatesAutomatically);
	}

	/**
	 * Resets to the value of the preference that indicates whether application
	 * updates should be checked for automatically.
	 *
	 * @param preferences the preferences object
	 */
	static void resetCheckUpdatesAutomatically(Preferences preferences) {
		preferences.setSetting(
				CHECK_UPDATES_AUTOMATICALLY_PREF,
				CHECK_UPDATES_AUTOMATICALLY_DEFAULT);
	}

	//=========================================================================
	// PreferencesPanelOwner interface
	//=========================================================================

	/**
	 * Returns the group name prefix used for this preferences panel owner.
	 *
	 * @return the group name prefix used for this preferences panel owner
	 */
	public String getPrefix() {
		return("");
	}

	/**
	 * Returns the title for the application preferences group.
	 *
	 * @return the title for the application preferences group
	 */
	public String getTitle() {
		return(i18n.getString(StringsProperties.PLAN_APPLICATIONPREFERENCESGROUPNAME));
	}

	/**
	 * Returns the icon for the application preferences group.
	 *
	 * @return the icon for the application preferences group
	 */
	public Icon getIcon() {
		return(i18n.getIcon("Plan.applicationPreferencesGroupIcon"));
	}

	//=========================================================================
	// ApplicationListener interface
	//=========================================================================

	/**
	 * Checks the license, then creates, configures, and starts the
	 * ConferencingEngine and the main application window.
	 */
	public void applicationLaunched(ApplicationEvent e) {
		PlanApp app = (PlanApp) instance;

		// When the license check fails, the application quits before any preferences, engine or
		// window are created. That is why applicationQuitting checks preferences and mainWindow
		// for null.
		if (!RegistrarUI.checkLicense(app.mainWindow, PRODUCT_KEY, getName(), getVersion().toString(), true)) {
			quit();
			return;
		} else {
			RegistrarUI.checkRegistration(app.mainWindow, PRODUCT_KEY, getName(), getVersion().toString(), false);
		}

		// Tell ExTRA all about the arguments
		String[] args = getArguments();
		// Each argument is followed by a newline. For example, args {"-a", "x"} become "-a\nx\n".
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < args.length; i++) {
			buf.append(args[i]);
			buf.append("\n");
		}

		ExTRA.setField("args", buf.toString());

		// Show the splash screen as soon as possible
		splashScreen = new SplashScreen(i18n);
		splashScreen.show();
		splashScreen.setMessage(i18n.getString(StringsProperties.PLAN_LOADINGPREFERENCESMESSAGE));

		// Load the preferences
		preferences = new Preferences();
		preferences.setComments("Dormelio Plan! Preferences");
		preferences.setFile(new File(getPreferencesDir(),
				Platform.cleanFilename("Dormelio Plan.properties", true)));

		try {
			// A missing or unreadable preferences file is ignored, and the application starts with
			// default settings.
			preferences.load();
		} catch (IOException ignored) {
		}

		generalPrefsPanel = new GeneralPrefsPanel(this, i18n);

		// The ignored update version is restored from the preferences before any update check can
		// run, so a version the user chose to ignore stays ignored across sessions.
		String ignored = preferences.getSetting(IGNORED_UPDATE_VERSION_PREF);

		if (ignored != null) {
			updater.setIgnoredUpdate(new RSSVersion(ignored));
		}

		splashScreen.setMessage(i18n.getString(StringsProperties.PLAN_LOADINGMESSAGE));

		// Load and start the engine and all its modules
		ConferencingEngine engine = ConferencingEngine.getInstance();

		engine.setName(getName());
		// The preferences must be loaded before they are handed to the engine, and the listener
		// must be added before start so no openDocument or documentOpened event is missed.
		engine.setPreferences(preferences);
		engine.setVersioningContext(this);
		engine.addEngineListener(engineListener);

		// Each module has its own try block, so a ModuleException from one module does not
		// stop the modules after it from loading.
		try {
			splashScreen.setMessage(i18n.getString(StringsProperties.PLAN_LOADINGAGENDAMESSAGE));
			engine.loadModule("Agenda");
		} catch (ModuleException ignored2) {
		}

		try {
			splashScreen.setMessage(i18n.getString(StringsProperties.PLAN_LOADINGQUIZMESSAGE));
			engine.loadModule("Quiz");
		} catch (ModuleException ignored2) {
		}

		try {
			splashScreen.setMessage(i18n.getString(StringsProperties.PLAN_LOADINGWHITEBOARDMESSAGE));
			// The protected-policy API has to be provided before the Whiteboard module is loaded.
			Imps.provideAPI(ProtectedPolicyAPI.class, new NotProtectedPolicy());
			engine.loadModule("Whiteboard");
		} catch (ModuleException ignored2) {
		}

		// Tell ExTRA who we are again...This wasn't available above.
		ExTRA.setApplication(getName(), VersionManager.getInstance().getVersions());

		// Create the main window everything else will work within...
		mainWindow = new MainFrame(i18n);

		// Set the last known bounds for the main window as indicated by the
		// preferences.
		Rectangle b = preferences.getRectangleSetting(MAIN_WINDOW_BOUNDS_PREF, null);

		// Saved bounds are applied before the engine starts. With no saved bounds, the window
		// keeps whatever size MainFrame gives itself.
		if (b != null) {
			mainWindow.setBounds(b);
		}

		// Now start up the engine
		splashScreen.setMessage(i18n.getString(StringsProperties.PLAN_STARTINGMESSAGE));
		engine.start(mainWindow);
		mainWindow.populate();

		Imps.createContext("wbdconvert");
		Imps.provideAPI(FileConversionAPI.class, new BulkConverter(mainWindow, i18n), "wbdconvert");

		// Check for updates if configured to do so
		if (isCheckUpdatesAutomatically(preferences)) {
			// The automatic check runs once, 2 seconds after launch, on the Swing event thread.
			// Passing false marks it as an automatic check rather than a user request, which
			// passes true.
			Timer t = new Timer(2000, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updater.checkForUpdate(false);
				}
			});

			t.setRepeats(false);
			t.start();
		}
	}

	/**
	 * Checks for updates on request by delegating to the updater.
	 */
	static void checkForUpdate() {
		validateInstance();

		PlanApp app = (PlanApp) instance;

		app.updater.checkForUpdate(true);
	}

	/**
	 * Does nothing.
	 */
	public void quitApplicationRequested(ApplicationEvent e) {
	}

	/**
	 * Stops the engine and saves the preferences.
	 */
	public void applicationQuitting(ApplicationEvent e) {
		ConferencingEngine.getInstance().stop();

		// Preferences are null here if the application quits before launch finished. In that case
		// nothing is saved.
		if (preferences != null) {
			try {
				preferences.setSetting(MAIN_WINDOW_BOUNDS_PREF,
						mainWindow.getBounds());

				String ignored = null;
				RSSVersion vers = updater.getIgnoredUpdate();

				if (vers != null) {
					ignored = vers.toString();
				}

				// Null is stored when no version is ignored, so a version ignored earlier does not
				// come back on the next launch.
				preferences.setSetting(IGNORED_UPDATE_VERSION_PREF, ignored);

				preferences.save();
			} catch (IOException ignored) {
			}
		}

		if (mainWindow != null) {
			mainWindow.setVisible(false);
			mainWindow.dispose();
		}
	}

	/**
	 * When a new document is requested we create one in the Agenda module.
	 */
	public void newDocumentRequested(ApplicationEvent e) {
		ConferencingModule m =
				ConferencingEngine.getInstance().getModule("Agenda");

		m.newDocument();
		splashScreen.setVisible(false);
		splashScreen.dispose();

		try {
			// invokeAndWait makes this method return only after the window has been shown on the
			// event thread.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					mainWindow.setVisible(true);
				}
			});
		} catch (Exception ignored) {
		}
	}

	/**
	 * When a document is opened from the OS we delegate the request appropriately.
	 */
	public void openDocumentRequested(ApplicationEvent e) {
		File f = e.getFile();
		// The name is lowercased so extensions match in any case, for example "Plan.ELP".
		String name = f.getName().toLowerCase();

		if (name.endsWith(".elpx") || name.endsWith(".elp")) {
			// Only the tab switch is deferred to the event thread. The module opens the document
			// on the calling thread, and that may happen before the tab changes.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (!mainWindow.getCurrentTab().equals("plan")) {
						mainWindow.setTabBarVisible(true);
						mainWindow.setCurrentTab("plan");
					}
				}
			});

			ConferencingModule m = ConferencingEngine.getInstance().getModule("Agenda");
			m.openDocument(f);
		} else if (name.endsWith(".wbd") || name.endsWith(".wbp")) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (!mainWindow.getCurrentTab().equals("whiteboard")) {
						mainWindow.setTabBarVisible(true);
						mainWindow.setCurrentTab("whiteboard");
					}
				}
			});

			ConferencingModule m = ConferencingEngine.getInstance().getModule("Whiteboard");
			m.openDocument(f);
		} else if (name.endsWith(".vcq")) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (!mainWindow.getCurrentTab().equals("quiz")) {
						mainWindow.setTabBarVisible(true);
						mainWindow.setCurrentTab("quiz");
					}
				}
			});

			ConferencingModule m = ConferencingEngine.getInstance().getModule("Quiz");
			m.openDocument(f);
		}

		// Hide and dispose the splash screen.
		splashScreen.setVisible(false);
		splashScreen.dispose();

		// Now we can manually bring up the main window
		mainWindow.setVisible(true);
	}

	//=========================================================================
	// UpdateListener interface
	//=========================================================================

	/**
	 * Called when the update check fails.
	 * @param e update event
	 */
	public void updateCheckFailed(UpdateEvent e) {
		SwingRunnerSupport.invokeLater(new Runnable() {
			public void run() {
				Window w = null;

				// A hidden or missing main window is not used as the parent, so the dialog is not
				// attached to an invisible frame.
				if (mainWindow != null && mainWindow.isVisible()) {
					w = mainWindow;
				}

				JOptionPane.showMessageDialog(
						w,
						formatMessage(i18n.getString(StringsProperties.PLAN_UPDATECHECKFAILEDMESSAGE)),
						i18n.getString(StringsProperties.PLAN_UPDATECHECKFAILEDTITLE),
						JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * Called when the application is up-to-date.
	 *
	 * @param e update event
	 */
	public void upToDate(UpdateEvent e) {
		SwingRunnerSupport.invokeLater(new Runnable() {
			public void run() {
				Window w = null;

				if (mainWindow != null && mainWindow.isVisible()) {
					w = mainWindow;
				}

				JOptionPane.showOptionDialog(
						w,
						formatMessage(i18n.getString(
								StringsProperties.PLAN_UPTODATEMESSAGE,
								Application.getName(),
								Application.getVersion().toString())),
						i18n.getString(StringsProperties.PLAN_UPTODATETITLE),
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.INFORMATION_MESSAGE,
						null, null, null);
			}
		});
	}

	/**
	 * Called when the Updater comes up with a new version.
	 * @param e update event
	 */
	public void updateFound(UpdateEvent e) {
		final RSSItem update = e.getItem();

		SwingRunnerSupport.invokeLater(new Runnable() {
			public void run() {
				Window w = null;

				if (mainWindow != null && mainWindow.isVisible()) {
					w = mainWindow;
				}

				String[] options = new String[] {
						i18n.getString(StringsProperties.PLAN_UPDATEGETBUTTON),
						i18n.getString(StringsProperties.PLAN_UPDATEREMINDBUTTON),
						i18n.getString(StringsProperties.PLAN_UPDATEIGNOREBUTTON)
				};

				int answer = JOptionPane.showOptionDialog(
						w,
						formatMessage(i18n.getString(StringsProperties.PLAN_UPDATEFOUNDQUESTION,
								Application.getName(),
								update.getDormelioVersion().toString(),
								Application.getVersion().toString())),
						i18n.getString(StringsProperties.PLAN_UPDATEFOUNDTITLE),
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null, options, options[0]);

				// If the dialog is closed without pressing a button, JOptionPane returns
				// CLOSED_OPTION. That matches no case here, so the ignored version stays
				// unchanged.
				switch (answer) {
					case 0:

						try {
							String url = update.getLink();

							// When the feed item has no link, the browser opens the support URL
							// instead.
							if (url == null) {
								url = i18n.getString(StringsProperties.PLAN_SUPPORTURL);
							}

							BrowserUtil.gotoURL(url);
						} catch (IOException ioe) {
							JOptionPane.showMessageDialog(
									w,
									formatMessage(String.valueOf(ioe.getMessage())),
									i18n.getString(StringsProperties.PLAN_UPDATEFOUNDTITLE),
									JOptionPane.ERROR_MESSAGE);
						}

						break;

					case 1:
						// Choosing "remind" clears any ignored version, so the next check reports
						// this update again.
						updater.setIgnoredUpdate(null);

						break;

					case 2:
						// Only this exact version is ignored, and it is saved to the preferences
						// when the application quits.
						updater.setIgnoredUpdate(update.getDormelioVersion());

						break;
				}
			}
		});
	}
}
