package com.dormelio.groupware.agenda.module;
import com.dormelio.engine.command.SetMaximumCamerasCommand;
import com.dormelio.engine.command.SetMaximumTalkersCommand;
import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaFile;
import com.dormelio.groupware.agenda.AgendaItem;
import com.dormelio.groupware.agenda.AgendaLibrary;
import com.dormelio.groupware.agenda.AgendaProtocol;
import com.dormelio.groupware.agenda.ChairEventSupport;
import com.dormelio.groupware.agenda.event.AgendaLibraryEvent;
import com.dormelio.groupware.agenda.event.AgendaLibraryListener;
import com.dormelio.groupware.agenda.event.ChairListener;
import com.dormelio.groupware.agenda.module.action.ActionInfo;
import com.dormelio.groupware.agenda.module.action.ActionParameter;
import com.dormelio.groupware.module.ApplicationBean;
import com.dormelio.groupware.module.ModularApp;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.swing.CFileChooser;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.ChannelListener;
import com.dormelio.jinx.Client;
import com.dormelio.util.I18n;
import com.dormelio.util.Preferences;
import com.dormelio.util.io.FileSysUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Agenda module bean.
 * <p>
 * Provides the following capabilities:
 * <ul>
 * <li> Supports both connected and standalone operation.
 * <li> It manages the library of open agendas.
 * <li> It handles the library and editor views of the agendas.
 * </ul>
 */
class AgendaBean extends ApplicationBean implements ChannelListener,
	ChannelDataListener, ChairListener, PropertyChangeListener
{
	/**
	 * Used to accelerate selection of the "New Agenda" menu item.
	 */
	final KeyStroke newAccelerator = KeyStroke.getKeyStroke(KeyEvent.VK_N,
		Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

	/**
	 * Used to accelerate selection of the "Open Agenda..." menu item.
	 */
	final KeyStroke openAccelerator = KeyStroke.getKeyStroke(KeyEvent.VK_O,
		Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

	/**
	 * Used to accelerate selection of the "Save Agenda" menu item.
	 */
	final KeyStroke saveAccelerator = KeyStroke.getKeyStroke(KeyEvent.VK_S,
		Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

	/**
	 * Used to accelerate selection of the "Print Agenda..." menu item.
	 */
	final KeyStroke printAccelerator = KeyStroke.getKeyStroke(KeyEvent.VK_P,
		Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

	/**
	 * Used to accelerate selection of the "Go to Previous" menu item.
	 */
	final KeyStroke goToPreviousAccelerator = KeyStroke.getKeyStroke(
		KeyEvent.VK_OPEN_BRACKET, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

	/**
	 * Used to accelerate selection of the "Go to Next" menu item.
	 */
	final KeyStroke goToNextAccelerator = KeyStroke.getKeyStroke(
		KeyEvent.VK_CLOSE_BRACKET, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

	/**
	 * Defines the property to define the targeted agenda(s).
	 */
	public static final String PROP_TARGETED_AGENDAS = "targetedAgendas";

	/**
	 * Defines the property to define the targeted item(s).
	 */
	public static final String PROP_TARGETED_ITEMS = "targetedItems";

	/**
	 * Defines the property to specify the current chair.
	 */
	public static final String PROP_MODERATOR = "moderator";

	/**
	 * Defines the property to specify the current view.
	 */
	public static final String PROP_VIEW = "view";

	/**
	 * Defines the property to control whether the action palette is being
	 * displayed to the user.
	 */
	public static final String PROP_ACTION_PALETTE_VISIBLE =
		"actionPaletteVisible";

	/**
	 * Value for {@link #PROP_VIEW} specifying the library view.
	 */
	public static final int VIEW_LIBRARY = 1;

	/**
	 * Value for {@link #PROP_VIEW} specifying the editor view.
	 */
	public static final int VIEW_EDITOR = 2;

	/**
	 * Value for {@link #PROP_VIEW} specifying the controller view.
	 */
	public static final int VIEW_CONTROLLER = 3;

	/**
	 * Defines the property to specify the current window title to use.
	 */
	private static final String PROP_WINDOW_TITLE = "title";

	/*
	 * Card names.
	 */
	private static final String CARD_LIBRARY = "library";
	private static final String CARD_EDITOR = "editor";

	/**
	 * Our module.
	 */
	private AgendaModule module;

	/**
	 * Localized strings provider.
	 */
	private I18n i18n;

	/**
	 * Our protocol instance.
	 */
	private AgendaProtocol agendaProtocol;

	/**
	 * Our agenda library.
	 */
	private AgendaLibrary library = new AgendaLibrary();

	/**
	 * Our agenda listener.
	 */
	private AgendaLibraryListener libraryListener =
		new AgendaLibraryListener()
		{
			/**
			 * Handle the addition of a new agenda.  If we want to activate
			 * and display this agenda, the necessary processing is performed.
			 *
			 * This method is supposed to be called from the Swing event
			 * dispatching thread.
			 *
			 * @param e The event data.
			 */
			public void agendaAdded(AgendaLibraryEvent e)
			{
				try
				{
					// The preference checked below decides whether opening an agenda should also
					// display it.
					String prefix = module.getPrefix();
					Preferences prefs = module.getPreferences();

					if(AgendaPreferences.isOpenFunctionDisplaysAgenda(prefix, prefs))
					{
						Agenda ag = e.getAgenda();

						// When offline the agenda is defined locally straight away. When
						// connected, only the client that added it asks for the definition, and
						// only if no transfer is already under way. Additions made by other
						// clients are ignored here.
						if(!client.isConnected())
							performDefineAgenda(ag);
						else if (client.isConnected() &&
							(e.getRequester() == client.getAddress()) && !ag.isTransferring(1))
							sendDownloadDefinitionRequestMessage(newDownloadID(), ag);
					}
				}
				catch(IOException ex)
				{
					ModalDialog.showMessageDialog(AgendaBean.this,
						i18n.getString(StringsProperties.AGENDABEAN_DEFINEAGENDAFAILEDMESSAGE),
						i18n.getString(StringsProperties.AGENDABEAN_DEFINEAGENDAFAILEDTITLE),
						JOptionPane.ERROR_MESSAGE);
				}
			}

			/**
			 * Handle the removal of an agenda.  If we are in the editor
			 * with the removed agenda, we turn off the editor.
			 *
			 * This method is supposed to be called from the Swing event
			 * dispatching thread.
			 *
			 * @param e The event data.
			 */
			public void agendaRemoved(AgendaLibraryEvent e)
			{
				Agenda ag = e.getAgenda();

				// The editor's agenda is cleared whether or not the view can switch back to the
				// library. If the library view is not allowed, the current view stays as it is.
				if(ag == editorPanel.getAgenda())
				{
					if(canViewLibrary())
						setView(VIEW_LIBRARY);

					editorPanel.setAgenda(null);
				}

				ag.unload();

				File f = ag.getFile();

				// Only files under the JVM temporary directory are deleted, so an agenda opened
				// from a user's own folder is never removed from disk. The agenda is unloaded
				// first, before its file goes away.
				if((f != null) && f.getAbsolutePath().startsWith(
						System.getProperty("java.io.tmpdir")))
					f.delete();
			}

			/**
			 * Handle the activation of an agenda.  When connected, an
			 * unloaded agenda is requested for download, a loaded one is
			 * opened for editing.
			 *
			 * This method is supposed to be called from the Swing event
			 * dispatching thread.
			 *
			 * @param e The event data.
			 */
			public void agendaActivated(AgendaLibraryEvent e)
			{
				try
				{
					if(client.isConnected())
					{
						Agenda ag = e.getAgenda();

						// An agenda that is not yet loaded is downloaded first; only a loaded one
						// goes straight to the editor. When offline, activation does nothing here.
						if(!ag.isLoaded())
							sendDownloadDefinitionRequestMessage(
								newDownloadID(), ag);
						else
							performEditAgenda(ag);
					}
				}
				catch(IOException ex)
				{
					ModalDialog.showMessageDialog(AgendaBean.this,
						i18n.getString(StringsProperties.AGENDABEAN_DEFINEAGENDAFAILEDMESSAGE),
						i18n.getString(StringsProperties.AGENDABEAN_DEFINEAGENDAFAILEDTITLE),
						JOptionPane.ERROR_MESSAGE);
				}
			}

			/**
			 * Handle the deactivation of an agenda.  The module is hidden
			 * unless we are the chair of a connected session.
			 *
			 * This method is supposed to be called from the Swing event
			 * dispatching thread.
			 *
			 * @param e The event data.
			 */
			public void agendaDeactivated(AgendaLibraryEvent e)
			{
				// The module stays visible only for the chair of a connected session. Everyone
				// else has it hidden when the agenda is deactivated.
				if(!isChair() || !client.isConnected()) {
					module.setVisible(false);
				}
			}

			/**
			 * Handle the autoloading of an agenda.  This loads/executes any
			 * operations for autoloadable items.
			 *
			 * This method is supposed to be called from the Swing event
			 * dispatching thread.
			 *
			 * @param e The event data.
			 */
			public void agendaAutoloaded(AgendaLibraryEvent e)
			{
				// Autoload items run only on the client that asked for the autoload. Other clients
				// that receive the same event do nothing here.
				if(e.getRequester() == client.getAddress())
				{
					String prefix = module.getPrefix();
					Preferences prefs = module.getPreferences();
					Agenda ag = e.getAgenda();

					// Autoload files run in index order. Each task runs synchronously on the
					// calling thread via run(), so a slow task delays the ones after it.
					for(int i = 0; i < ag.getFileCount(); i++)
					{
						AgendaFile file = ag.getFile(i);

						if(file.isAutoload())
							(new ExecutableTask(module, i18n, ag, file,
									AgendaPreferences.isSuppressActionErrors(prefix, prefs))).run();
					}
				}
			}
		};

	/**
	 * Our set of active uploads.
	 */
	private HashMap uploads = new HashMap();

	/**
	 * The next available upload identifier.
	 */
	private long nextUploadID = 1;

	/**
	 * Our set of active downloads.
	 */
	private HashMap downloads = new HashMap();

	/**
	 * This handles chair events.
	 */
	private ChairEventSupport chairSupport;

	/**
	 * Viewer options preferences panel.
	 */
	private ViewerOptionsPrefsPanel viewerOptionsPrefsPanel;

	/**
	 * Editor options preferences panel.
	 */
	private EditorOptionsPrefsPanel editorOptionsPrefsPanel;

	/**
	 * Display settings preferences panel.
	 */
	private DisplaySettingsPrefsPanel displaySettingsPrefsPanel;

	/**
	 * The action palette.
	 */
	private ActionDialog actionPalette;

	/**
	 * The currently displayed view.
	 */
	private int view;

	/**
	 * Our menu bar.
	 */
	private MenuBar menuBar;

	/**
	 * Our tool bar.
	 */
	private ToolBar toolBar;

	/**
	 * Agenda display area.
	 */
	private JPanel center;

	/**
	 * Layout of agenda diplay area.
	 */
	private CardLayout cardLayout;

	/**
	 * Library view of agenda management including agenda selection.
	 */
	private LibraryPanel libraryPanel;

	/**
	 * Agenda editor and viewer.
	 */
	private EditorPanel editorPanel;

	/**
	 * The cached standalone window size prior to collapsing for use in the
	 * controller view.
	 */
	private Dimension normalSize;

	/**
	 * Specifies whether a title bar change is in progress.
	 */
	private boolean settingWindowTitle;

	/**
	 * The current agendas whose contents are to be displayed.
	 */
	private Agenda[] targetedAgendas;

	/**
	 * The current agenda items whose contents are to be displayed.
	 */
	private AgendaItem[] targetedItems;

	/**
	 * The cached directory from the last file open/save operation.
	 */
	private File lastDirectory;

	/**
	 * A map of cached icons for the agenda document.
	 */
	private HashMap cachedIcons = new HashMap();

	/**
	 * The embedded content cache.
	 */
	private EmbeddedContentCache contentCache = new EmbeddedContentCache();

	/**
	 * Filter for the open agenda dialog.
	 */
	private OpenAgendaDocumentFilter openAgendaDocumentFilter =
		new OpenAgendaDocumentFilter();

	/**
	 * Filter for the save agenda dialog.
	 */
	private SaveAgendaDocumentFilter saveAgendaDocumentFilter =
		new SaveAgendaDocumentFilter();

	/**
	 * Filter for specifying text files.
	 */
	private TextFileFilter textFileFilter = new TextFileFilter();

	/**
	 * The last file filter used when saving an agenda.
	 */
	private FileFilter lastSaveFilter = saveAgendaDocumentFilter;

	/**
	 * Creates a new agenda bean.
	 *
	 * @param module The agenda module.
	 * @param client The client instance to attach to.
	 * @param i18n The localized string provider.
	 */
	public AgendaBean(AgendaModule module, Client client, I18n i18n)
	{
		this.module = module;
		this.i18n = i18n;

		agendaProtocol = new AgendaProtocol();
		// Registers this bean as both the channel listener and the channel data listener for the
		// agenda protocol.
		setClient(client, agendaProtocol, this, this, null);

		// WHEN_IN_FOCUSED_WINDOW lets these keys fire wherever focus is inside the window, not
		// just on this component.
		InputMap imap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
		ActionMap amap = getActionMap();

		// In standalone mode only the previous/next keys are bound here. The new, open, save and
		// print keys are bound only when not standalone.
		if(!module.isStandalone())
		{
			final String newAction = "new-agenda";

			imap.put(newAccelerator, newAction);
			amap.put(newAction, new AbstractAction(newAction)
			{
				/**
				 * Performs the action.
				 *
				 * @param e The event.
				 */
				public void actionPerformed(ActionEvent e)
				{
					doNewAgenda();
				}
			});

			final String openAction = "open-agenda";

			imap.put(openAccelerator, openAction);
			amap.put(openAction, new AbstractAction(openAction)
			{
				/**
				 * Performs the action.
				 *
				 * @param e The event.
				 */
				public void actionPerformed(ActionEvent e)
				{
					doOpenAgenda();
				}
			});

			final String saveAction = "save-agenda";

			imap.put(saveAccelerator, saveAction);
			amap.put(saveAction, new AbstractAction(saveAction)
			{
				/**
				 * Performs the action.
				 *
				 * @param e The event.
				 */
				public void actionPerformed(ActionEvent e)
				{
					doSaveAgenda(false);
				}
			});

			final String printAction = "print-agenda";

			imap.put(printAccelerator, printAction);
			amap.put(printAction, new AbstractAction(printAction)
			{
				/**
				 * Performs the action.
				 *
				 * @param e The event.
				 */
				public void actionPerformed(ActionEvent e)
				{
					doPrintAgenda();
				}
			});
		}

		final String goToPreviousAction = "go-to-previous-node";

		imap.put(goToPreviousAccelerator, goToPreviousAction);
		amap.put(goToPreviousAction, new AbstractAction(goToPreviousAction)
		{
			/**
			 * Performs the action.
			 *
			 * @param e The event.
			 */
			public void actionPerformed(ActionEvent e)
			{
				doPreviousNode();
			}
		});

		final String goToNextAction = "go-to-next-node";

		imap.put(goToNextAccelerator, goToNextAction);
		amap.put(goToNextAction, new AbstractAction(goToNextAction)
		{
			/**
			 * Performs the action.
			 *
			 * @param e The event.
			 */
			public void actionPerformed(ActionEvent e)
			{
				doNextNode();
			}
		});

		library.addAgendaLibraryListener(libraryListener);

		chairSupport = new ChairEventSupport(client);
		chairSupport.addChairListener(this);

		clients.addPropertyChangeListener("agenda.viewability", this);

		setLayout(new BorderLayout());
		add(toolBar = new ToolBar(this, library, i18n), BorderLayout.NORTH);
		add(center = new JPanel(cardLayout = new CardLayout()),
			BorderLayout.CENTER);

		center.add(libraryPanel = new LibraryPanel(this, library, i18n),
			CARD_LIBRARY);
		center.add(editorPanel = new EditorPanel(this, library, i18n),
			CARD_EDITOR);

		// Runs after both cards are added, so the library card exists when the view is first
		// selected.
		setView(VIEW_LIBRARY);
	}

	/**
	 * Adds this component to the display hierarchy.  Force the window title
	 * to be reset.
	 */
	@Override
	public void addNotify()
	{
		// super.addNotify runs first so that the window ancestor exists before the title is
		// updated and the listener attached.
		super.addNotify();

		updateWindowTitle();

		// Listening to the window's title property lets the bean react when something else changes
		// the title.
		Window w = SwingUtilities.getWindowAncestor(this);

		if(w instanceof JDialog)
			((JDialog)w).addPropertyChangeListener(PROP_WINDOW_TITLE, this);
		else if(w instanceof JFrame)
			((JFrame)w).addPropertyChangeListener(PROP_WINDOW_TITLE, this);

		String prefix = module.getPrefix();
		Preferences prefs = module.getPreferences();

		// The palette is reopened only if the preferences say it was visible.
		if(AgendaPreferences.isActionPaletteVisible(prefix, prefs))
			setActionPaletteVisible(true);
	}

	/**
	 * Removes this component from the display hierarchy.
	 */
	@Override
	public void removeNotify()
	{
		// The listener is removed while the component is still attached, so this finds the same
		// window that addNotify registered with.
		Window w = SwingUtilities.getWindowAncestor(this);

		if(w instanceof JDialog)
			((JDialog)w).removePropertyChangeListener(PROP_WINDOW_TITLE, this);
		else if(w instanceof JFrame)
			((JFrame)w).removePropertyChangeListener(PROP_WINDOW_TITLE, this);

		super.removeNotify();
	}

	/**
	 * Installs the hook into the host application.
	 *
	 * @param app The application to hook.
	 */
	void installHook(ModularApp app)
	{
		menuBar = new MenuBar(module, this, library, i18n);

		if(!module.isStandalone())
		{
			viewerOptionsPrefsPanel = new ViewerOptionsPrefsPanel(module, i18n);
			app.addInterfaceItem(module, 7, 3, viewerOptionsPrefsPanel);
		}

		// The editor options panel exists only in standalone mode; the viewer options panel only
		// when not standalone.
		if(module.isStandalone())
		{
			editorOptionsPrefsPanel = new EditorOptionsPrefsPanel(module, i18n);
			app.addInterfaceItem(module, 7, 3, editorOptionsPrefsPanel);
		}

		displaySettingsPrefsPanel = new DisplaySettingsPrefsPanel(module, i18n);
		app.addInterfaceItem(module, 7, 3, displaySettingsPrefsPanel);
	}

	/**
	 * Uninstalls the hook from the host application.
	 *
	 * @param app The application to hook.
	 */
	void uninstallHook(ModularApp app)
	{
		// Only one of the viewer or editor options panels is ever created, depending on standalone
		// mode, so each removal is guarded by a null check.
		if(viewerOptionsPrefsPanel != null)
		{
			app.removeInterfaceItem(module, 1, 3, viewerOptionsPrefsPanel);
		}

		if(editorOptionsPrefsPanel != null)
		{
			app.removeInterfaceItem(module, 1, 3, editorOptionsPrefsPanel);
		}

		app.removeInterfaceItem(module, 1, 3, displaySettingsPrefsPanel);
	}

	/**
	 * Loads the selection/limit settings values from preferences.
	 *
	 * @param prefix Prefix for the keys.
	 * @param preferences The preferences object being used.
	 */
	@Override
	public void loadPreferences(String prefix, Preferences preferences)
	{
		editorPanel.loadPreferences(preferences,prefix);
		lastDirectory = AgendaPreferences.getLastDirectory(prefix, preferences);

		/*
		 * Adjust the maximums of the camera and talker action parameters to
		 * the limits stored in the preferences.
		 */

		ActionInfo act = Actions.getAction(
			SetMaximumTalkersCommand.class.getName());
		// Caps the talker count a "set maximum talkers" action can request at the limit stored in
		// the preferences.
		ActionParameter param = act.getParameter("talkerCount");

		param.setMaximumValue(AgendaPreferences.getMaxTalkerCount(prefix, preferences));

		act = Actions.getAction(SetMaximumCamerasCommand.class.getName());
		param = act.getParameter("cameraCount");

		param.setMaximumValue(AgendaPreferences.getMaxCameraCount(prefix, preferences));

		/*
		 * Detect a missing or ill-formed bounds setting and fix it with the
		 * default.
		 */

		Rectangle b = preferences.getRectangleSetting(prefix + ".bounds", null);

		// A missing bounds setting is replaced with the default, so later reads of the bounds can
		// rely on a value being present.
		if(b == null)
			AgendaPreferences.setBounds(prefix, preferences, AgendaPreferences.BOUNDS_DEFAULT);

		/*
		 * Register the setting change listeners to update our view of the
		 * maximum talker and camera counts.
		 */

		preferences.addSettingChangeListener(prefix + ".maxTalkerCount", this);
		// These listeners pick up later limit changes; the values loaded above only cover the
		// current settings.
		preferences.addSettingChangeListener(prefix + ".maxCameraCount", this);
	}

	/**
	 * Saves the selection/limit setting values to preferences.
	 *
	 * @param prefix Prefix for the keys.
	 * @param preferences The preferences object being used.
	 */
	@Override
	public void savePreferences(String prefix, Preferences preferences)
	{
		editorPanel.savePreferences(preferences,prefix);
		AgendaPreferences.setLastDirectory(prefix, preferences, lastDirectory);

		if(actionPalette != null)
			AgendaPreferences.setActionPaletteBounds(prefix, preferences,
				actionPalette.getBounds());

		// A non-null normalSize means the window is collapsed for the controller view. The stored
		// bounds keep their location but get the normal size back, so the collapsed size is never
		// persisted.
		if(normalSize != null)
		{
			Rectangle b = preferences.getRectangleSetting(prefix + ".bounds",
				null);

			if(b != null)
			{
				// Rectangle.getBounds returns a new copy, so resizing it leaves the rectangle
				// handed out by the preferences untouched.
				b = b.getBounds();

				b.setSize(normalSize);
				AgendaPreferences.setBounds(prefix, preferences, b);
			}
		}
	}

	/**
	 * Opens an agenda file.
	 *
	 * @param file The file to open.
	 * @param suppressEdit True to suppress any editing after loading.
	 * @throws IOException if there is an error opening the document.
	 */
	void openAgenda(File file, boolean suppressEdit) throws IOException
	{
		// This extension check is case-sensitive, so "a.ELP" gets an IOException here even though
		// the open filter shows it.
		if(!file.getName().endsWith(".elpx") && !file.getName().endsWith(".elp"))
			throw new IOException("Unsupported file type: " + file.getName());

		// When connected, every file is uploaded and suppressEdit is passed along. When offline, a
		// file with suppressEdit set is not opened at all.
		if(client.isConnected())
			performUploadAgenda(file, suppressEdit);
		else if (!suppressEdit )
			performOpenAgenda(file);
	}
	/**
	 * Performs the "New Agenda..." action.
	 */
	void doNewAgenda()
	{
		// Connected participants who are not the chair cannot create agendas; the request is
		// silently ignored.
		if(isOnline() && !isChair())
			return;

		// A cancelled close aborts the new agenda, so no unsaved work is discarded.
		if(!doCloseAgenda(true))
			return;

		try
		{
			int index = 1;
			String baseName =
				i18n.getString(StringsProperties.AGENDABEAN_UNTITLEDNAME);
			String name = baseName;

			// Finds the first free name: the base name, then base + " 2", base + " 3", and so on.
			// The pre-increment means " 1" is never used.
			while(library.getAgenda(name) != null)
				name = baseName + " " + (++index);

			if(client.isConnected())
				sendNewAgendaMessage(name);
			else
				performNewAgenda(-1, name, (short) -32767);
		}
		catch(IOException ex)
		{
			ModalDialog.showMessageDialog(this,
				i18n.getString(StringsProperties.AGENDABEAN_NEWAGENDAFAILEDMESSAGE),
				i18n.getString(StringsProperties.AGENDABEAN_NEWAGENDAFAILEDTITLE),
				JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Performs the "Open Agenda..." action.
	 */
	void doOpenAgenda()
	{
		// Same rule as for a new agenda: online non-chairs cannot open agendas.
		if(isOnline() && !isChair())
			return;

		// canCloseAgenda is only a check. The agenda is actually closed after the chooser is
		// approved, so cancelling the dialog leaves the current agenda open.
		if(!canCloseAgenda())
			return;

		CFileChooser ch = new CFileChooser();

		ch.removeChoosableFileFilter(ch.getAcceptAllFileFilter());
		ch.addChoosableFileFilter(openAgendaDocumentFilter);
		ch.setMultiSelectionEnabled(true);
		ch.setCurrentDirectory(lastDirectory);

		if(ch.showOpenDialog(getAppFrame()) != JFileChooser.APPROVE_OPTION)
			return;

		// lastDirectory is updated only when the dialog is approved, never on cancel.
		closeAgenda();
		lastDirectory = ch.getCurrentDirectory();

		try
		{
			File[] fs = ch.getSelectedFiles();

			// Only the first selected file is opened for editing; the rest are passed with
			// suppressEdit. An IOException on any file stops the files after it.
			for(int i = 0; i < fs.length; i++)
				openAgenda(fs[i], (i != 0));
		}
		catch(IOException ex)
		{
			ModalDialog.showMessageDialog(this,
				i18n.getString(StringsProperties.AGENDABEAN_OPENAGENDAFAILEDMESSAGE),
				i18n.getString(StringsProperties.AGENDABEAN_OPENAGENDAFAILEDTITLE),
				JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Performs the "Save Agenda" action.
	 *
	 * @param newFile True to save the document as a new file.
	 * @return True if the document was saved (or does not need saving).
	 */
	boolean doSaveAgenda(boolean newFile) {
		return doSaveAgenda(newFile, true);

	}

	/**
	 * Provides a filename filter for extracting only agenda files, those
	 * ending in <code>.elpx</code> or <code>.elp</code>.
	 */
	private class OpenAgendaDocumentFilter extends FileFilter
	{
		/**
		 * Returns the description for this file filter.
		 *
		 * @return The description.
		 */
		@Override
		public String getDescription()
		{
			return i18n.getString(StringsProperties.AGENDABEAN_OPENAGENDADOCUMENTFILTER);
		}

		/**
		 * Returns whether a given file will be accepted by this file chooser.
		 *
		 * @param file The file to check.
		 * @return True if the chooser should show the file.
		 */
		@Override
		public boolean accept(File file)
		{
			// Traversable directories are always accepted so the user can navigate into them.
			if(FileSysUtils.isTraversableDirectory(file))
				return true;

			String filename = file.getName();
			// lastIndexOf takes only the final extension: "a.b.elp" yields ".elp". A name with no
			// dot is rejected.
			int pos = filename.lastIndexOf('.');

			if(pos == -1)
				return false;

			// The extension keeps its leading dot, and the comparison below ignores case, so
			// "A.ELPX" matches.
			String ext = filename.substring(pos);

			return (ext.equalsIgnoreCase(".elpx") ||
				ext.equalsIgnoreCase(".elp"));
		}
	}

	/**
	 * Provides a filename filter of <code>.elpx</code> files.
	 */
	private class SaveAgendaDocumentFilter extends FileFilter
	{
		/**
		 * Returns the description for this file filter.
		 *
		 * @return The description.
		 */
		@Override
		public String getDescription()
		{
			return i18n.getString(StringsProperties.AGENDABEAN_SAVEAGENDADOCUMENTFILTER);
		}

		/**
		 * Returns whether a given file will be accepted by this file chooser.
		 *
		 * @param file The file to check.
		 * @return True if the chooser should show the file.
		 */
		@Override
		public boolean accept(File file)
		{
			if(FileSysUtils.isTraversableDirectory(file))
				return true;

			String filename = file.getName();

			int pos = filename.lastIndexOf('.');

			if(pos == -1)
				return false;

			String ext = filename.substring(pos);

			// Saving offers only ".elpx", while opening also accepts ".elp".
			return (ext.equalsIgnoreCase(".elpx"));
		}
	}

	/**
	 * Provides a filename filter of text files.
	 */
	private class TextFileFilter extends FileFilter
	{
		/**
		 * Returns the description for this file filter.
		 *
		 * @return The description.
		 */
		@Override
		public String getDescription()
		{
			return i18n.getString(StringsProperties.AGENDABEAN_TEXTFILEFILTER);
		}

		/**
		 * Returns whether a given file will be accepted by this file chooser.
		 *
		 * @param file The file to check.
		 * @return True if the chooser should show the file.
		 */
		@Override
		public boolean accept(File file)
		{
			if(FileSysUtils.isTraversableDirectory(file))
				return true;

			String filename = file.getName();

			int pos = filename.lastIndexOf('.');

			if(pos == -1)
				return false;

			String ext = filename.substring(pos);

			// Only ".txt" is accepted, compared without regard to case.
			return (ext.equalsIgnoreCase(".txt"));
		}
	}
}
