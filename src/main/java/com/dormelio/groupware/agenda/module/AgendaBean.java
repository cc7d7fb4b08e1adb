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
import com.dormelio.engine.command.ChangeWhiteboardScreenCommand;
import com.dormelio.engine.command.LoadFileCommand;
import com.dormelio.engine.command.LoadMultimediaCommand;
import com.dormelio.engine.command.LoadQuizCommand;
import com.dormelio.engine.command.LoadWhiteboardCommand;
import com.dormelio.engine.command.PlayMultimediaCommand;
import com.dormelio.engine.command.PromptToSaveFileCommand;
import com.dormelio.engine.command.StartQuizCommand;
import com.dormelio.engine.command.StopMultimediaCommand;
import com.dormelio.engine.command.StopQuizCommand;
import com.dormelio.groupware.ChairProtocol;
import com.dormelio.groupware.agenda.AgendaAction;
import com.dormelio.groupware.agenda.AgendaFlags;
import com.dormelio.groupware.agenda.AgendaNode;
import com.dormelio.groupware.agenda.AgendaText;
import com.dormelio.groupware.agenda.AgendaTopic;
import com.dormelio.groupware.agenda.AgendaUtils;
import com.dormelio.groupware.agenda.LoadAgendaOperation;
import com.dormelio.groupware.agenda.QuotaExceededException;
import com.dormelio.groupware.agenda.SaveAgendaOperation;
import com.dormelio.groupware.agenda.SaveAgendaTextOperation;
import com.dormelio.groupware.agenda.Transfer;
import com.dormelio.groupware.agenda.event.ChairEvent;
import com.dormelio.groupware.agenda.module.action.ActionGroup;
import com.dormelio.groupware.imps.FileConversionAPI;
import com.dormelio.groupware.imps.OpenDocumentAPI;
import com.dormelio.groupware.imps.QuizModelAPI;
import com.dormelio.groupware.imps.WhiteboardModelAPI;
import com.dormelio.groupware.imps.quiz.Quiz;
import com.dormelio.groupware.imps.whiteboard.WhiteboardScreenNode;
import com.dormelio.gui.component.EasyDialog;
import com.dormelio.gui.component.OperationDialog;
import com.dormelio.gui.swing.CDialog;
import com.dormelio.gui.swing.CFrame;
import com.dormelio.gui.swing.CTree;
import com.dormelio.imps.Imps;
import com.dormelio.imps.ImpsAPI;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelEvent;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.event.Operation;
import com.dormelio.util.event.OperationAdapter;
import com.dormelio.util.event.OperationEvent;
import com.dormelio.util.log.LogSupport;
import java.awt.Color;
import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipException;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.RootPaneContainer;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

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
	 * The last download identifier handed out.
	 */
	private static long lastDownloadID;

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
			app.removeInterfaceItem(module, 7, 3, viewerOptionsPrefsPanel);
		}

		if(editorOptionsPrefsPanel != null)
		{
			app.removeInterfaceItem(module, 7, 3, editorOptionsPrefsPanel);
		}

		app.removeInterfaceItem(module, 7, 3, displaySettingsPrefsPanel);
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
		// This extension check ignores case, so "a.ELP" is accepted here just as the open filter
		// shows it.
		if(!file.getName().toLowerCase().endsWith(".elpx") && !file.getName().toLowerCase().endsWith(".elp"))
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

  /**
   * Where a new node is inserted. The defaults are no parent, index -1, no node losing children
   * and a first reparented child index of 0.
   */
  private static class InsertionLocation
  {
    public AgendaNode parent = null;
    public int index = -1;
    public AgendaNode nodeLosingChildren = null;
    public int firstReparentedChildIndex = 0;
  }

  boolean doSaveAgenda(boolean newFile,boolean asynchronous)
  {
    // Returning true means the caller may go on; false means the user cancelled the chooser or the
    // save failed. canCloseAgenda relies on this to keep the agenda open.
    if(view != 2 &&
        view != 3)
      return(true);

    Agenda ag = editorPanel.getAgenda();
    if(isProtected() && !isMe(ag.getEditor()))
      return(true);

    File f = ag.getFile();
    boolean extChange = false;
    if(f != null)
      extChange = !f.getName().toLowerCase().endsWith(".elpx");
    
    // A file chooser is always shown when connected, when no file is set yet, or when the current
    // file is not .elpx. Otherwise the save goes straight to the existing file.
    if(newFile || client.isConnected() || f == null || extChange)
    {
      if(extChange)
      {
        int answer = ModalDialog.showConfirmDialog(
            this,
            i18n.getString(StringsProperties.AGENDABEAN_SAVEAGENDAREQUIREDMESSAGE),
            i18n.getString(StringsProperties.AGENDABEAN_SAVEAGENDATITLE),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE);
        // Declining still returns true, so a pending close goes ahead without saving.
        if(answer != JOptionPane.YES_OPTION)
          return(true);
      }
      
      f = getSaveFile(ag);
      if(f == null)
        return(false);
    }

    // Request a download if connected and saving in the native format (.elpx)
    if(client.isConnected() && (lastSaveFilter == saveAgendaDocumentFilter))
    {
      try
      {
        sendDownloadAgendaRequestMessage(newDownloadID(), ag, f);
      }
      catch(IOException ex)
      {
        ex.printStackTrace();
        ModalDialog.showMessageDialog(
            this,
            i18n.getString(StringsProperties.AGENDABEAN_DOWNLOADAGENDAFAILEDMESSAGE),
            i18n.getString(StringsProperties.AGENDABEAN_DOWNLOADAGENDAFAILEDTITLE),
            JOptionPane.ERROR_MESSAGE);
        return(false);
      }
    }
    else // otherwise saving as text or offline...
    {
      Operation op = null;
      if(lastSaveFilter == saveAgendaDocumentFilter)
      {
        op = new SaveAgendaOperation(ag,f,
            i18n.getString(StringsProperties.AGENDABEAN_SAVEOPERATIONNAME,f.getName()));
      }
      else if(lastSaveFilter == textFileFilter)
      {
        SaveAgendaTextOperation sop = new SaveAgendaTextOperation(ag,f,
            i18n.getString(StringsProperties.AGENDABEAN_SAVEOPERATIONNAME,f.getName()));
        sop.setExpandCompoundActions(!client.isConnected() || isChair()); // only expand when offline or chair
        op = sop;
      }

      // The asynchronous path reports errors through the listener. The synchronous path used on
      // close runs the save on this thread, so it finishes before the caller goes on.
      if(asynchronous)
      {
        op.addOperationListener(new OperationAdapter()
        {
          public void progressFinished(OperationEvent e)
          {
            String prefix = module.getPrefix();
            Preferences prefs = module.getPreferences();
            int maxPlanSize = AgendaPreferences.getMaxPlanSize(prefix,prefs);

            Operation op = e.getOperation();
            Agenda ag = (Agenda)op.getObject();
            // Reads the file from the agenda passed with the event rather than the local f of the
            // outer method.
            File f = ag.getFile();
            // Size check runs after the save completes and only warns; the file is kept. With a
            // limit of 5 this compares against 5*1024*1024 = 5,242,880 bytes.
            if(f!= null && f.length() >= maxPlanSize*1024*1024)
            {
              ModalDialog.showMessageDialog(
                  AgendaBean.this,
                  i18n.getString(StringsProperties.AGENDABEAN_SAFESIZEEXCEEDEDMESSAGE,Integer.valueOf(maxPlanSize)),
                  i18n.getString(StringsProperties.AGENDABEAN_SAFESIZEEXCEEDEDTITLE),
                  JOptionPane.WARNING_MESSAGE);
            }

            OpenDocumentAPI api = (OpenDocumentAPI) Imps.findBest(OpenDocumentAPI.class);
            if (api != null && f != null)
              api.documentOpened(f);
          }

          public void progressError(OperationEvent e)
          {
            ModalDialog.showMessageDialog(
                AgendaBean.this,
                i18n.getString(StringsProperties.AGENDABEAN_SAVEAGENDAFAILEDMESSAGE),
                i18n.getString(StringsProperties.AGENDABEAN_SAVEAGENDAFAILEDTITLE),
                JOptionPane.ERROR_MESSAGE);
          }
        });

        op.start();
        OperationDialog.trackProgress(op,this);
      }
      else
      {
        op.run();

        OpenDocumentAPI api = (OpenDocumentAPI)Imps.findBest(OpenDocumentAPI.class);
        if(api != null)
          api.documentOpened(f);
      }
    }

    return(true);
  }

  private File getSaveFile(Agenda agenda)
  {
    // The chooser starts in the last used directory with the agenda's name as the proposed file.
    File f = new File(lastDirectory,agenda.getName());

    CFileChooser ch = new CFileChooser(lastDirectory);
    ch.setDialogTitle(i18n.getString(StringsProperties.AGENDABEAN_SAVEAGENDATITLE));
    ch.removeChoosableFileFilter(ch.getAcceptAllFileFilter());
    boolean canSaveNative = false;
    // The native filter is offered only offline or to the chair. Otherwise text is the sole
    // filter, so lastSaveFilter becomes the text filter after approval.
    if(!client.isConnected() || isChair())
    {
      ch.addChoosableFileFilter(saveAgendaDocumentFilter);
      canSaveNative = true;
    }
    ch.addChoosableFileFilter(textFileFilter);
    // Restore the last chosen format only when it can appear in the list.
    if(canSaveNative)
      ch.setFileFilter(lastSaveFilter);
    ch.setSelectedFile(f);
    
    if(ch.showSaveDialog(getAppFrame()) != JFileChooser.APPROVE_OPTION)
      return(null);

    lastDirectory = ch.getCurrentDirectory();
    lastSaveFilter = ch.getFileFilter();
    f = ch.getSelectedFile();

    String name = f.getName();
    // Forces the extension of the chosen format, e.g. "plan" becomes "plan.elpx" or "plan.txt".
    // The check for an existing file below therefore sees the final name.
    if(lastSaveFilter == saveAgendaDocumentFilter && !name.toLowerCase().endsWith(".elpx"))
    {
      f = new File(f.getParentFile(),name + ".elpx");
    }
    else if(lastSaveFilter == textFileFilter && !name.endsWith(".txt"))
    {
      f = new File(f.getParentFile(),name + ".txt");
    }

    if(f.exists())
    {
      int answer = ModalDialog.showConfirmDialog(
          this,
          i18n.getString(StringsProperties.AGENDABEAN_AGENDAFILEEXISTSQUESTION,f.getName()),
          i18n.getString(StringsProperties.AGENDABEAN_AGENDAFILEEXISTSTITLE),
          JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE);
      switch(answer)
      {
        case JOptionPane.YES_OPTION:
          // The existing file is deleted before the new one is written; if deletion fails nothing
          // is saved and null is returned.
          if(!f.delete())
          {
            ModalDialog.showMessageDialog(
                this,
                i18n.getString(StringsProperties.AGENDABEAN_REPLACEAGENDAFILEFAILEDMESSAGE,f.getName()),
                i18n.getString(StringsProperties.AGENDABEAN_REPLACEAGENDAFILEFAILEDTITLE),
                JOptionPane.ERROR_MESSAGE);
            return(null);
          }
          break;
        // Answering No or closing the dialog cancels the save.
        default:
          return(null);
      }
    }

    return(f);
  }

  void doPrintAgenda()
  {
    if(view != 2 &&
        view != 3)
      return;

    Agenda ag = editorPanel.getAgenda();
    if(isProtected() && !isMe(ag.getEditor()))
      return;

    PageFormat format = module.getApplication().getPageFormat();
    Book bk = editorPanel.getPrintingView(format);
    PrinterJob job = module.getApplication().getPrintJob();
    job.setPageable(bk);
    // A cancelled print dialog returns without printing.
    if(!job.printDialog())
      return;

    try
    {
      job.print();
    }
    catch(PrinterException ex)
    {
      ModalDialog.showMessageDialog(
          this,
          i18n.getString(StringsProperties.AGENDABEAN_PRINTAGENDAFAILEDMESSAGE),
          i18n.getString(StringsProperties.AGENDABEAN_PRINTAGENDAFAILEDTITLE),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  void doDeleteAgenda()
  {
    if(view != 1)
      return;

    Agenda[] ags = getTargetedAgendas();
    if(ags == null || ags.length == 0)
      return;

    String agendaQuestion;
    if(ags.length > 1)
    {
      agendaQuestion = i18n.getString(StringsProperties.AGENDABEAN_CONFIRMDELETEAGENDASQUESTION);
    }
    else
    {
      agendaQuestion = i18n.getString(StringsProperties.AGENDABEAN_CONFIRMDELETEAGENDAQUESTION);
    }

    int answer = ModalDialog.showConfirmDialog(
        this,
        agendaQuestion,
        i18n.getString(StringsProperties.AGENDABEAN_CONFIRMDELETEAGENDATITLE),
        JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE);
    if(answer != JOptionPane.YES_OPTION)
      return;

    try
    {
      // An IOException stops the loop, so agendas after the failing one are neither deleted nor
      // have their transfers cancelled.
      for(int i = 0;i < ags.length;i++)
      {
        // An agenda with transfers of kind 1 running has them cancelled instead of being deleted
        // in this pass.
        Transfer[] tfrs = ags[i].getTransfers(1);
        if(tfrs != null && tfrs.length != 0)
        {
          for(int j = 0;j < tfrs.length;j++)
            tfrs[j].cancel();
        }
        else
        {
          if(client.isConnected())
            sendDeleteAgendaMessage(ags[i]);
          else
            performDeleteAgenda(ags[i].getID(), (short) -32767);
        }
      }
    }
    catch(IOException ex)
    {
      ModalDialog.showMessageDialog(
          this,
          i18n.getString(StringsProperties.AGENDABEAN_DELETEAGENDAFAILEDMESSAGE),
          i18n.getString(StringsProperties.AGENDABEAN_DELETEAGENDAFAILEDTITLE),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  void doRenameAgenda()
  {
    if(view != 1)
      return;

    try
    {
      Agenda[] ags = getTargetedAgendas();
      if(ags == null || ags.length != 1)
        return;

      Agenda ag = ags[0];
      String name = ModalDialog.showInputDialog(
          this,
          i18n.getString(StringsProperties.AGENDABEAN_RENAMEAGENDAPROMPT),
          i18n.getString(StringsProperties.AGENDABEAN_RENAMEAGENDATITLE),
          JOptionPane.QUESTION_MESSAGE,
          ag.getName());
      // A cancelled dialog yields null; null and empty names both leave the agenda unchanged.
      if(name == null || name.length() == 0)
        return;

      // Connected clients ask for the change by message; offline the library is updated directly.
      if(client.isConnected())
        sendChangeAgendaMessage(ag,"filename",name);
      else
        performChangeAgenda(ag,"filename",name);
    }
    catch(IOException ex)
    {
      ModalDialog.showMessageDialog(
          this,
          i18n.getString(StringsProperties.AGENDABEAN_RENAMEAGENDAFAILEDMESSAGE),
          i18n.getString(StringsProperties.AGENDABEAN_RENAMEAGENDAFAILEDTITLE),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  void doActivateAgenda()
  {
    try
    {
      if(!client.isConnected())
        return;

      Agenda[] ags = getTargetedAgendas();
      if(ags == null || ags.length != 1)
        return;

      Agenda ag = library.getActiveAgenda();
      // Confirmation is needed only when some agenda is already active.
      if(ag != null)
      {
        int answer = ModalDialog.showConfirmDialog(
            this,
            i18n.getString(StringsProperties.AGENDABEAN_CONFIRMACTIVATEAGENDAQUESTION,
                ag.getName(),ags[0].getName()),
            i18n.getString(StringsProperties.AGENDABEAN_CONFIRMACTIVATEAGENDATITLE),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);
        if(answer != JOptionPane.YES_OPTION)
          return;
      }

      sendActivateAgendaMessage(ags[0]);
    }
    catch(IOException ex)
    {
      ModalDialog.showMessageDialog(
          this,
          i18n.getString(StringsProperties.AGENDABEAN_ACTIVATEAGENDAFAILEDMESSAGE),
          i18n.getString(StringsProperties.AGENDABEAN_ACTIVATEAGENDAFAILEDTITLE),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  void doDeactivateAgenda()
  {
    try
    {
      if(!client.isConnected())
        return;

      Agenda[] ags = getTargetedAgendas();
      if(ags == null || ags.length != 1)
        return;

      if(!library.isActiveAgenda(ags[0]))
        return;

      sendDeactivateAgendaMessage(ags[0]);
    }
    catch(IOException ex)
    {
      ModalDialog.showMessageDialog(
          this,
          i18n.getString(StringsProperties.AGENDABEAN_DEACTIVATEAGENDAFAILEDMESSAGE),
          i18n.getString(StringsProperties.AGENDABEAN_DEACTIVATEAGENDAFAILEDTITLE),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  void doViewAgenda()
  {
    if(view != 1)
      return;

    try
    {
      Agenda[] ags = libraryPanel.getSelectedAgendas();
      if(ags.length != 1)
        return;

      Agenda ag = ags[0];
      if(client.isConnected())
      {
        // Skips the request while a kind-1 transfer is already running, so repeated view commands
        // do not start duplicate downloads.
        if(!ag.isTransferring(1))
          sendDownloadDefinitionRequestMessage(newDownloadID(),ag);
      }
      else
      {
        performDefineAgenda(ag);
      }
    }
    catch(IOException ex)
    {
      ModalDialog.showMessageDialog(
          this,
          i18n.getString(StringsProperties.AGENDABEAN_DEFINEAGENDAFAILEDMESSAGE),
          i18n.getString(StringsProperties.AGENDABEAN_DEFINEAGENDAFAILEDTITLE),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  void doEditAgenda()
  {
    if(view != 2 &&
       view != 3)
      return;

    try
    {
      Agenda ag = editorPanel.getAgenda();
      if(ag == null)
        return;

      // Offline this does nothing; the request only exists as a message.
      if(client.isConnected())
      {
        sendRequestEditAgendaMessage(ag);
      }
    }
    catch(IOException ex)
    {
      ModalDialog.showMessageDialog(
          this,
          i18n.getString(StringsProperties.AGENDABEAN_EDITAGENDAFAILEDMESSAGE),
          i18n.getString(StringsProperties.AGENDABEAN_EDITAGENDAFAILEDTITLE),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  void doUneditAgenda()
  {
    if(view != 2 &&
       view != 3)
      return;

    try
    {
      Agenda ag = editorPanel.getAgenda();
      if(ag == null)
        return;

      int answer = ModalDialog.showConfirmDialog(
          this,
          i18n.getString(StringsProperties.AGENDABEAN_CONFIRMUNEDITAGENDAQUESTION,ag.getName()),
          i18n.getString(StringsProperties.AGENDABEAN_CONFIRMUNEDITAGENDATITLE),
          JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE);
      if(answer != JOptionPane.YES_OPTION)
        return;

      if(client.isConnected())
        sendEditAgendaMessage(ag, (short) -32767);
    }
    catch(IOException ex)
    {
      ModalDialog.showMessageDialog(
          this,
          i18n.getString(StringsProperties.AGENDABEAN_UNEDITAGENDAFAILEDMESSAGE),
          i18n.getString(StringsProperties.AGENDABEAN_UNEDITAGENDAFAILEDTITLE),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  boolean doCloseAgenda(boolean unload)
  {
    if(!canCloseAgenda())
      return(false);

    // With unload false this only runs the save prompt and reports whether closing may proceed.
    if(unload)
      closeAgenda();
    
    return(true);
  }

  private boolean canCloseAgenda()
  {
    if(view != 2 &&
        view != 3)
      return(true);

    Agenda ag = editorPanel.getAgenda();
    if(ag == null)
      return(true);
    
    if(!client.isConnected())
    {
      // Only offline agendas are checked for unsaved changes; connected clients close without a
      // prompt.
      if(ag.isModified())
      {
        int answer = ModalDialog.showConfirmDialog(
            this,
            i18n.getString(StringsProperties.AGENDABEAN_SAVEAGENDAQUESTION,ag.getName()),
            i18n.getString(StringsProperties.AGENDABEAN_SAVEAGENDATITLE),
            JOptionPane.YES_NO_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE);
        switch(answer)
        {
          case JOptionPane.YES_OPTION:
            // Saves synchronously so the close waits for the result. A cancelled chooser or failed
            // save keeps the agenda open.
            if(!doSaveAgenda(false, false))
              return(false);
            break;
          case JOptionPane.NO_OPTION:
            break;
          // Cancel or a closed dialog aborts the close.
          default:
            return(false);
        }
      }
    }

    return(true);
  }

  private void closeAgenda()
  {
    if(view != 2 &&
        view != 3)
      return;

    try
    {
      // Captured before the editor is cleared below, since the messages after that still need it.
      Agenda ag = editorPanel.getAgenda();
      if(ag == null)
        return;

      if(!client.isConnected())
      {
        // A new agenda that was never saved exists only locally and is dropped from the library on
        // close.
        if(ag.isNew())
          library.removeAgenda(ag, (short) -32767);
      }

      // The view and editor are reset before the messages are sent, so an IOException below leaves
      // the panel already closed.
      if(canViewLibrary())
        setView(1);
      editorPanel.setAgenda(null);

      if(client.isConnected())
      {
        // Edit rights are handed back only when this client holds them; the definition is released
        // in every connected case.
        if(ag.getEditor() == client.getAddress())
          sendEditAgendaMessage(ag, (short) -32767);
        sendReleaseDefinitionMessage(ag);
      }
    }
    catch(IOException ex)
    {
      ModalDialog.showMessageDialog(
          this,
          i18n.getString(StringsProperties.AGENDABEAN_CLOSEAGENDAFAILEDMESSAGE),
          i18n.getString(StringsProperties.AGENDABEAN_CLOSEAGENDAFAILEDTITLE),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  void doEditFiles()
  {
    Agenda ag = editorPanel.getAgenda();
    if(ag == null)
      return;
    
    AgendaItem[] its = editorPanel.getSelectedItems();
    if(its == null || its.length == 0)
      return;
    // Only the first selected item's type is checked before every item is cast.
    if(!(its[0] instanceof AgendaFile))
      return;
    
    OpenDocumentAPI api = (OpenDocumentAPI)Imps.findBest(OpenDocumentAPI.class);
    if(api == null)
      return;
    
    for(int i = 0;i < its.length;i++)
    {
      AgendaFile file = (AgendaFile)its[i];
      File f = new File(file.getPath());
      // Paths that no longer exist on disk are skipped without a message.
      if(f.exists())
        api.openDocument(f);
    }
  }

  void doAddTopic()
  {
    AgendaTopic top = new AgendaTopic();
    top.setName(i18n.getString(StringsProperties.AGENDABEAN_DEFAULTTOPICNAME));
    doAddTopic(top);
  }

  void doAddTopic(AgendaTopic topic)
  {
    // Topics are added only in view 2, not view 3.
    if(view != 2)
      return;

    Agenda ag = editorPanel.getAgenda();
    // The insertion point is taken from the current state before the selection is cleared.
    InsertionLocation loc = getInsertionLocation(ag,topic);
    editorPanel.clearNodeSelection();
    editorPanel.requestFocusInAgenda();
    addItem(ag,topic,loc);
  }

  void setActionPaletteVisible(boolean visible)
  {
    // The palette is created at most once under this lock. Asking to hide it before it exists
    // creates nothing.
    synchronized(this)
    {
      if(actionPalette == null)
      {
        if(!visible)
          return;

        actionPalette = new ActionDialog(true);
        // Every show or hide is written to preferences and fired as "actionPaletteVisible" to
        // property listeners.
        actionPalette.addComponentListener(new ComponentAdapter()
        {
          public void componentShown(ComponentEvent e)
          {
            AgendaPreferences.setActionPaletteVisible(module.getPrefix(), module.getPreferences(), true);
            firePropertyChange("actionPaletteVisible",false,true);
          }

          public void componentHidden(ComponentEvent e)
          {
            AgendaPreferences.setActionPaletteVisible(module.getPrefix(), module.getPreferences(), false);
            firePropertyChange("actionPaletteVisible",true,false);
          }
        });
        String prefix = module.getPrefix();
        Preferences prefs = module.getPreferences();
        // Restores saved bounds when present; otherwise the dialog keeps its default placement.
        Rectangle b = AgendaPreferences.getActionPaletteBounds(prefix,prefs);
        if(b != null)
          actionPalette.setBounds(b);
      }
    }
    // Runs outside the lock. It is reached only once the palette exists, because the only path
    // that leaves it null returns early.
    actionPalette.setVisible(visible);
  }

  boolean isActionPaletteVisible()
  {
    return(actionPalette != null && actionPalette.isVisible());
  }

  void doAddAction()
  {
    (new ActionDialog(false)).show();
  }

  void doAddAction(Class commandInterface)
  {
    if(view != 2)
      return;

    AgendaAction act = new AgendaAction();
    // A null command interface gives a compound action, with no executable set up.
    act.setDescription(commandInterface == null ?
        i18n.getString(StringsProperties.AGENDABEAN_DEFAULTCOMPOUNDACTIONDESCRIPTION) :
          i18n.getString(StringsProperties.AGENDABEAN_DEFAULTACTIONDESCRIPTION));
    if(commandInterface != null)
    {
      Actions.setupExecutable(act,commandInterface);
      Actions.setupActionDescription(act);
    }
    doAddAction(act);
  }

    /** a FileFilter that accepts directories only. */
    private class FolderFilter extends FileFilter
    {
        private JFileChooser chooser;

        public FolderFilter(JFileChooser chooser)
        {
            this.chooser = chooser;
        }

        public String getDescription()
        {
            return (i18n.getString(StringsProperties.AGENDABEAN_FOLDERFILTER));
        }

        /**
         * Delegates to the chooser, so only traversable entries such as folders are listed,
         * matching the directories-only mode set in getSaveFolder.
         */
        public boolean accept(File file)
        {
            return (chooser.isTraversable(file));
        }
    }

    /**
     * Adds the default actions associated with a particular file to the agenda.
     * The default actions added using this method depend on whether or not
     * the file represents a built-in autoload command like loading multimedia
     * or a quiz. If the file does not reference an autoload function, a single
     * action is added, which, when executed, loads the file. If the file is
     * multimedia, an action is also added that will stop the multimedia. In
     * the case of a quiz, a pair of actions for each quiz in the file is added,
     * the first starting the quiz, the second stopping the quiz.
     *
     * @param file          the file just merged into the agenda
     * @param referenceNode the node after which new nodes should be added
     */
    void doAddFileActions(final AgendaFile file, final AgendaNode referenceNode)
    {
        final Agenda ag = editorPanel.getAgenda();

        if (!file.isAutoload()) {
            final File f = new File(file.getPath());
            final String[] parts = AgendaUtils.parseFileName(f);
            // The second element from parseFileName is the extension, as doSaveFiles also relies
            // on.
            final ActionInfo info = Actions.getBestLoadAction(parts[1]);

            final com.dormelio.groupware.agenda.AgendaAction act =
                new com.dormelio.groupware.agenda.AgendaAction();
            Actions.setupExecutable(act, info.getCommandInterface());
            Actions.setupActionDescription(act, file.getName());
            act.setCommandParameter("file", file.getName());
            addItem(ag, act, getFollowingLocation(ag, act, referenceNode));
        } else {
            final String cmdName = file.getCommandName();
            final ActionInfo info = Actions.getAction(cmdName);
            final Class cmd = info.getCommandInterface();

            if (cmd == LoadMultimediaCommand.class) {
                addMultimediaActions(file, ag, referenceNode);
            } else if (cmd == LoadQuizCommand.class) {
                try {
                    // All quizzes are read before any action is added, so a read failure adds
                    // nothing.
                    final Quiz[] qzs = getQuizzes(new File(file.getPath()));
                    AgendaNode node = referenceNode;

                    // Each quiz pair is placed after the previous quiz's stop action, keeping file
                    // order. Quizzes A and B give startA, stopA, startB, stopB after
                    // referenceNode.
                    for (int i = 0; i < qzs.length; i++) {
                        node = addQuizActions(qzs[i], ag, node);
                    }
                } catch (final IOException ex) {
                    ModalDialog.showMessageDialog(this,
                        i18n.getString(StringsProperties.AGENDABEAN_ADDQUIZACTIONSFAILEDMESSAGE),
                        i18n.getString(StringsProperties.AGENDABEAN_ADDQUIZACTIONSFAILEDTITLE),
                        0);
                }
            } else if (cmd == LoadFileCommand.class) {
                // create a "prompt users to save file" action instead of
                // an action that loads the file
                final com.dormelio.groupware.agenda.AgendaAction act =
                    new com.dormelio.groupware.agenda.AgendaAction();
                Actions.setupExecutable(act, PromptToSaveFileCommand.class);
                Actions.setupActionDescription(act, file.getName());
                act.setCommandParameter("fileName", file.getName());
                addItem(ag, act, getFollowingLocation(ag, act, referenceNode));

                // don't prompt participants when the file is autoloaded
                file.setCommandParameter("promptParticipants", "false");
            } else if (cmd == LoadWhiteboardCommand.class) {
                // create a topic to encompass the various screen actions
                final AgendaTopic top = new AgendaTopic();
                top.setName(AgendaUtils.parseFileName(file.getName())[0]);
                // The topic is added before the whiteboard is read. It therefore stays, with no
                // screen actions, if reading fails or the root is null.
                addItem(ag, top, getFollowingLocation(ag, top, referenceNode));

                try {
                    final WhiteboardScreenNode root = getWhiteboard((new File(file.getPath())));
                    if (root != null) {
                        AgendaNode node = top;

                        // create actions and notes for each screen
                        for (int i = 0; i < root.getChildCount(); i++) {
                            // Each call returns the last action it added, so the next screen goes
                            // after the whole subtree of the previous one.
                            node = addWhiteboardScreenActions(root.getChild(i), ag, node);
                        }
                    }
                } catch (final IOException ex) {
                    ModalDialog.showMessageDialog(this,
                        i18n.getString(StringsProperties.AGENDABEAN_ADDWHITEBOARDSCREENACTIONSFAILEDMESSAGE),
                        i18n.getString(StringsProperties.AGENDABEAN_ADDWHITEBOARDSCREENACTIONSFAILEDTITLE),
                        0);
                }
            }
        }
    }

    /**
     * Adds a pair of actions for the given multimedia file. The actions
     * are for playing and stopping the multimedia file.
     *
     * @param file    the multimedia file to add actions for
     * @param agenda  the agenda to add the action to
     */
    private void addMultimediaActions(AgendaFile file, Agenda agenda, AgendaNode referenceNode)
    {
        // "play" action
        final com.dormelio.groupware.agenda.AgendaAction act1 =
            new com.dormelio.groupware.agenda.AgendaAction();
        Actions.setupExecutable(act1, PlayMultimediaCommand.class);
        final String name = file.getName();
        act1.setCommandParameter("fileName", name);
        Actions.setupActionDescription(act1, name);
        addItem(agenda, act1, getFollowingLocation(agenda, act1, referenceNode));

        // "stop" action
        final com.dormelio.groupware.agenda.AgendaAction act2 =
            new com.dormelio.groupware.agenda.AgendaAction();
        Actions.setupExecutable(act2, StopMultimediaCommand.class);
        Actions.setupActionDescription(act2);
        // The stop action is placed after the play action, not after referenceNode, so the pair
        // stays adjacent in play-then-stop order.
        addItem(agenda, act2, getFollowingLocation(agenda, act2, act1));
    }

    /**
     * Adds a pair of actions for the given quiz to the agenda. The actions
     * will be automatically added to the agenda. The first action will be for
     * starting the quiz. The second action will be for stopping the quiz.
     *
     * @param quiz    the quiz to add actions for
     * @param agenda  the agenda to add the action to
     * @return the newly-added "stop" action
     */
    private com.dormelio.groupware.agenda.AgendaAction addQuizActions(Quiz quiz, Agenda agenda, AgendaNode referenceNode)
    {
        // "start" action
        final com.dormelio.groupware.agenda.AgendaAction act1 =
            new com.dormelio.groupware.agenda.AgendaAction();
        Actions.setupExecutable(act1, StartQuizCommand.class);
        final String name = quiz.getName();
        act1.setCommandParameter("quizName", name);
        Actions.setupActionDescription(act1, name);
        addItem(agenda, act1, getFollowingLocation(agenda, act1, referenceNode));

        // "stop" action
        final com.dormelio.groupware.agenda.AgendaAction act2 =
            new com.dormelio.groupware.agenda.AgendaAction();
        Actions.setupExecutable(act2, StopQuizCommand.class);
        Actions.setupActionDescription(act2);
        // The stop action follows the start action. Returning it gives the caller the point to
        // chain the next quiz from.
        addItem(agenda, act2, getFollowingLocation(agenda, act2, act1));

        return (act2);
    }

    /**
     * Adds actions for restoring a whiteboard screen. This includes an action
     * for restoring the screen and a corresponding note for that action. This
     * also includes actions and notes for all the children of the given
     * screen.
     *
     * @param screenNode The screen node
     * @param agenda The agenda to add the action to
     */
    private com.dormelio.groupware.agenda.AgendaAction addWhiteboardScreenActions(WhiteboardScreenNode screenNode,
        Agenda agenda, AgendaNode referenceNode)
    {
        // Screens are added depth-first, parent before children, each after the previous action.
        // For a screen S with children C1 (which has child D) and C2, the order is S, C1, D, C2,
        // and C2 is returned.
        com.dormelio.groupware.agenda.AgendaAction act = new com.dormelio.groupware.agenda.AgendaAction();
        Actions.setupExecutable(act, ChangeWhiteboardScreenCommand.class);
        final String screenName = screenNode.getName();
        act.setCommandParameter("screen", screenName);
        act.setNote(screenNode.getPresenterNotes());
        Actions.setupActionDescription(act, screenName);
        addItem(agenda, act, getFollowingLocation(agenda, act, referenceNode));

        for (int i = 0; i < screenNode.getChildCount(); i++) {
            act = addWhiteboardScreenActions(screenNode.getChild(i), agenda, act);
        }

        // Returning the last action added, not this screen's own action, lets the caller continue
        // after the entire subtree.
        return (act);
    }

    /**
     * Adds a single action to the agenda.
     *
     * @param action    the action to add
     */
    void doAddAction(AgendaAction action)
    {
        final Agenda ag = editorPanel.getAgenda();
        InsertionLocation loc = getInsertionLocation(ag, action);
        editorPanel.clearNodeSelection();
        editorPanel.requestFocusInAgenda();

        addItem(ag, action, loc);
    }

    /**
     * Adds a single, default text node to the agenda.
     */
    void doAddText()
    {
        final AgendaText txt = new AgendaText();
        txt.setText(i18n.getString(StringsProperties.AGENDABEAN_DEFAULTTEXTITEM));
        doAddText(txt);
    }

    /**
     * Adds a single text node to the agenda.
     *
     * @param text      the text to add
     */
    void doAddText(AgendaText text)
    {
        // Outside the editor view the call is silently ignored.
        if (view != 2) return;
        final Agenda ag = editorPanel.getAgenda();
        final InsertionLocation loc = getInsertionLocation(ag, text);
        editorPanel.clearNodeSelection();
        editorPanel.requestFocusInAgenda();

        addItem(ag, text, loc);
    }

    /**
     * Adds files to the agenda through a file chooser shown to the user
     */
    void doAddFile()
    {
        if (view != 2) return;

        final CFileChooser ch = new CFileChooser();
        ch.setMultiSelectionEnabled(true);
        // lastDirectory is null until a chooser is approved, and JFileChooser then opens at its
        // default directory.
        ch.setCurrentDirectory(lastDirectory);

        if (ch.showOpenDialog(getAppFrame()) != CFileChooser.APPROVE_OPTION) {
            return;
        }

        // The directory is remembered only when the dialog is approved.
        lastDirectory = ch.getCurrentDirectory();
        doAddFiles(ch.getSelectedFiles());
    }

    /**
     * Adds a collection of files to the agenda.  Duplicates are checked during
     * file processing and replaced accordingly.
     *
     * @param files     the files to add
     */
    void doAddFiles(File[] files)
    {
        // Adds file entries only, with no default actions.
        doAddFiles(files, false, null);
    }

    /**
     * Adds a collection of files to the agenda.  Duplicates are checked during
     * file processing and replaced accordingly.
     *
     * @param files the files to add
     * @param referenceNode the node after which new nodes should be added
     */
    void doAddFiles(File[] files, AgendaNode referenceNode)
    {
        // Adds file entries and their default actions, placed after referenceNode.
        doAddFiles(files, true, referenceNode);
    }

    /**
     * Adds a collection of files to the agenda.
     *
     * @param files     the files to add
     * @param withActions   a boolean indicating whether default actions are
     *  added for every file
     */
    private void doAddFiles(File[] files, boolean withActions, AgendaNode referenceNode)
    {
        final Agenda ag = editorPanel.getAgenda();
        editorPanel.clearFileSelection();

        // for each file added to the agenda
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String ext = AgendaUtils.parseFileName(file)[1];

            // allow conversion to whiteboard if possible
            if (ext != null) {
                FileConversionAPI converter = null;
                // Providers registered under "wbd" are tried first, and the first that can convert
                // this extension wins. Only if none can is the best "wbdconvert" provider used,
                // and it must also accept the extension.
                ImpsAPI[] apis = Imps.findAll(FileConversionAPI.class, "wbd");

                for (int j = 0; j < apis.length; j++) {
                    FileConversionAPI api = (FileConversionAPI) apis[j];
                    if (api.canConvert(ext)) {
                        converter = api;
                        break;
                    }
                }

                if (converter == null) {
                    FileConversionAPI api = (FileConversionAPI) Imps.findBest(FileConversionAPI.class, "wbdconvert");
                    if ((api != null) && api.canConvert(ext)) {
                        converter = api;
                    }
                }

                if (converter != null) {
                    int optionType = (i == files.length-1) ? 0 : 1;
                    optionType = 0;
                    int answer = ModalDialog.showConfirmDialog(
                        this,
                        i18n.getString(StringsProperties.AGENDABEAN_CONVERTFILETOWHITEBOARDQUESTION, file.getName()),
                        i18n.getString(StringsProperties.AGENDABEAN_CONVERTFILETOWHITEBOARDTITLE),
                        optionType,
                        3);

                    // Answer 0 converts, answer 2 abandons the batch, and any other answer keeps
                    // the original file.
                    switch (answer) {
                        case 0:
                            try {
                                final File wbd = converter.convert(file, "wbd", null);

                                if (wbd != null) {
                                    // From here on the converted file and its extension replace
                                    // the original, so the duplicate check and the load action use
                                    // the converted file.
                                    file = wbd;
                                    ext = AgendaUtils.parseFileName(file)[1];
                                }
                                else {
                                    return;
                                }
                            } catch (final IOException ex) {
                                ModalDialog
                                    .showMessageDialog(
                                        this,
                                        i18n.getString(StringsProperties.AGENDABEAN_CONVERTFILETOWHITEBOARDFAILEDMESSAGE,
                                                       file.getName()),
                                        i18n.getString(StringsProperties.AGENDABEAN_CONVERTFILETOWHITEBOARDFAILEDTITLE),
                                        0);
                            }
                            break;

                        case 2:
                            return;

                        default:
                            break;
                    }
                }
            }

            AgendaFile af = null;
            boolean alreadyEmbedded = false;

            // check for any duplicates of the file
            for (int j = 0; j < ag.getFileCount(); j++) {
                AgendaFile af2 = ag.getFile(j);
                File f2 = new File(af2.getPath());

                if (f2.equals(file)) {
                    alreadyEmbedded = true;
                    break;
                }
                else if (f2.getName().equalsIgnoreCase(file.getName())) {
                    af = af2;
                    break;
                }
            }

            if (!alreadyEmbedded) {
                boolean replace = false;

                // Declining the replacement leaves the existing entry untouched. Default actions,
                // when requested, are still added for that existing entry.
                if (af != null) {
                    int optionType = (i == files.length-1) ? 0 : 1;
                    optionType = 0;
                    int answer = ModalDialog.showConfirmDialog(
                        this,
                        i18n.getString(StringsProperties.AGENDABEAN_ADDREPLACEFILEQUESTION,
                                new File(af.getPath()).getName()),
                        i18n.getString(StringsProperties.AGENDABEAN_ADDREPLACEFILETITLE),
                        optionType,
                        3);

                    switch (answer) {
                        case 0:
                            replace = true;
                            break;

                        case 2:
                            return;

                        default:
                            break;
                    }
                }

                if (af == null) {
                    af = new AgendaFile();
                    af.setName(file.getName());
                    af.setPath(file.getAbsolutePath());
                    af.setSize(file.length());
                    // The load command is picked from the extension, which after a conversion is
                    // the converted file's extension.
                    final ActionInfo act = Actions.getBestLoadAction(ext);
                    Actions.setupExecutable(af, act.getCommandInterface());

                    // Focus moves to the file list only for plain additions. With actions, the
                    // follow-up steps add agenda nodes.
                    if (!withActions) {
                        editorPanel.requestFocusInFiles();
                    }

                    if (!addItem(ag, af, null)) {
                        return;
                    }
                }
                else if (replace) {
                    File f = new File(af.getPath());
                    // The old file is deleted only if it exists and its absolute path starts with
                    // java.io.tmpdir. A failed delete is reported, but the entry is still pointed
                    // at the new file.
                    if (f.exists() && f.getAbsolutePath().startsWith(System.getProperty("java.io.tmpdir"))) {
                        if (!(f.delete())) {
                            ModalDialog
                                .showMessageDialog(
                                    this,
                                    i18n.getString(StringsProperties.AGENDABEAN_ADDREPLACEFILEFAILEDMESSAGE,
                                                   new File(af.getPath()).getName()),
                                    i18n.getString(StringsProperties.AGENDABEAN_ADDREPLACEFILEFAILEDTITLE),
                                    0);
                        }
                    }

                    // The existing entry is reused: path and size change, and the displayed name
                    // stays as it was.
                    af.setPath(file.getAbsolutePath());
                    af.setSize(file.length());
                }

                if (withActions) {
                    doAddFileActions(af, referenceNode);
                }
            }
        }
    }

    /**
     * Adds an item to the agenda. If the location names a node losing
     * children, those children are first moved under the new item.
     *
     * @param agenda
     *            the agenda to add the item to
     * @param item
     *            the item to add
     * @param location
     *            the location specification to where the item should be added
     *            (may be null)
     * @return false if sending or performing the addition failed
     */
    private boolean addItem(Agenda agenda, AgendaItem item, InsertionLocation location)
    {
        try {
            // do the reparenting, if needed
            if ((location != null) && (location.nodeLosingChildren != null)) {
                final AgendaItem parent = item;
                AgendaNode[] children = null;
                final AgendaNode grievingNode = location.nodeLosingChildren;

                if (grievingNode instanceof AgendaTopic) {
                    children = ((AgendaTopic) grievingNode).getNodes();
                }
                else if (grievingNode instanceof com.dormelio.groupware.agenda.AgendaAction) {
                    children = ((com.dormelio.groupware.agenda.AgendaAction) grievingNode).getActions();
                }

                for (int i = location.firstReparentedChildIndex; i < children.length; i++) {
                    final AgendaNode child = children[i];

                    // The connected check is made per child, so each child follows the same
                    // send-or-perform rule as the item itself.
                    if (client.isConnected()) {
                        sendNewItemMessage(agenda, child, parent, -1);
                    }
                    else {
                        performNewItem(agenda, child, parent, -1);
                    }
                }
            }

            // do the addition
            AgendaItem parent = null;
            // With no location, the item goes in with a null parent and index -1.
            int index = -1;

            if (location != null) {
                parent = location.parent;
                index = location.index;
            }

            if (client.isConnected()) {
                sendNewItemMessage(agenda, item, parent, index);
            }
            else {
                performNewItem(agenda, item, parent, index);
            }
        }
        catch (final IOException ex) {
            // On an IOException the user sees the message and the method returns false. doAddFiles
            // uses that result to abandon the rest of its batch.
            ModalDialog.showMessageDialog(this,
                i18n.getString(StringsProperties.AGENDABEAN_NEWITEMFAILEDMESSAGE),
                i18n.getString(StringsProperties.AGENDABEAN_NEWITEMFAILEDTITLE),
                0);
            return false;
        }
        return true;
    }

    /**
     * Removes the selected agenda items from the agenda. A confirmation
     * prompt is first presented to the user.
     */
    void doRemoveItems()
    {
        if (view != 2) return;

        final AgendaItem[] its = editorPanel.getSelectedItems();
        // A null or empty selection shows no prompt. Only answer 0 removes the items.
        if ((its != null) && (its.length != 0)) {
            int answer = ModalDialog
                .showConfirmDialog(
                    this,
                    i18n.getString(StringsProperties.AGENDABEAN_CONFIRMDELETEITEMQUESTION),
                    i18n.getString(StringsProperties.AGENDABEAN_CONFIRMDELETEITEMTITLE),
                    0, 3);

            if (answer == 0) {
                doRemoveItems(its);
            }
        }
    }

    /**
     * Removes selected agenda items from the agenda.
     *
     * @param items     the items to remove
     */
    void doRemoveItems(AgendaItem[] items)
    {
        try {
            final Agenda ag = editorPanel.getAgenda();

            if (client.isConnected()) {
                for (int i = items.length-1; i >= 0; i--) {
                    sendDeleteItemMessage(ag, items[i]);
                }
            }
            else {
                for (int i = items.length-1; i >= 0; i--) {
                    performDeleteItem(ag, items[i]);
                }
            }
        }
        catch (final IOException ex) {
            ModalDialog.showMessageDialog(this,
                i18n.getString(StringsProperties.AGENDABEAN_DELETEITEMFAILEDMESSAGE),
                i18n.getString(StringsProperties.AGENDABEAN_DELETEITEMFAILEDTITLE),
                0);
        }
    }

    /**
     * Downloads the selected files to a destination folder asked of the user.
     */
    void doSaveFiles()
    {
        if (view != 2) return;

        final AgendaItem[] its = editorPanel.getSelectedItems();
        // Nothing is saved if nothing is selected or no selected item is a file.
        if (its == null) return;

        final ArrayList list = new ArrayList();
        for (int i = 0; i < its.length; i++) {
            final AgendaItem it = its[i];
            if (it instanceof AgendaFile) {
                list.add(it);
            }
        }
        if (list.size() == 0) return;

        final AgendaFile[] files = (AgendaFile[]) list.toArray(new AgendaFile[0]);
        final String[] names = new String[files.length];
        for (int i = files.length-1; i >= 0; i--) {
            final AgendaFile af = files[i];
            // The saved name combines the entry's display name with the extension of its stored
            // path, when that path has one. An entry named "notes.txt" stored at "/tmp/x1.wbd" is
            // saved as "notes.wbd".
            final String[] pair = AgendaUtils.parseFileName(af.getName());
            final String ext = AgendaUtils
                .parseFileName((new File(af.getPath())))[1];
            if (ext != null) {
                pair[1] = ext;
            }

            names[i] = (pair[0] + "." + pair[1]);
        }

        final File[] fs = getSaveFolder(names);
        // A null result means the user cancelled or chose to save nothing.
        if (fs == null) return;

        try {
            Agenda ag = editorPanel.getAgenda();
            if (client.isConnected()) {
                for (int i = fs.length-1; i >= 0; i--) {
                    final File f = fs[i];

                    // Null destinations are skipped.
                    if (f != null) {
                        // Each download request gets a fresh ID.
                        sendDownloadFileRequestMessage(newDownloadID(), ag,
                            files[i], f);
                    }
                }
            }
            else {
                for (int i = fs.length-1; i >= 0; i--) {
                    final File f = fs[i];

                    if (f != null) {
                        performSaveFile(ag, files[i], f);
                    }
                }
            }
        }
        catch (final IOException ex) {
            ModalDialog
                .showMessageDialog(
                    this,
                    i18n.getString(StringsProperties.AGENDABEAN_DOWNLOADFILEFAILEDMESSAGE),
                    i18n.getString(StringsProperties.AGENDABEAN_DOWNLOADFILEFAILEDTITLE),
                    0);
        }
    }

    /**
     * Asks the user for a folder to place a bunch of files.
     *
     * @param fileNames an array of the file names in question
     *
     * @return an array of the destination files to save to, or null if
     *   nothing should be saved
     */
    private File[] getSaveFolder(String[] fileNames)
    {
        final CFileChooser ch = new CFileChooser(lastDirectory);
        ch.setDialogTitle(i18n.getString(StringsProperties.AGENDABEAN_SAVEFILESTITLE));
        ch.setApproveButtonText(i18n.getString(StringsProperties.AGENDABEAN_SAVEFILESCHOOSEBUTTON));
        // Only folders can be picked. The accept-all filter is removed, leaving FolderFilter as
        // the only choice.
        ch.setFileSelectionMode(CFileChooser.DIRECTORIES_ONLY);
        ch.removeChoosableFileFilter(ch.getAcceptAllFileFilter());
        ch.addChoosableFileFilter(new FolderFilter(ch));

        if (ch.showOpenDialog(getAppFrame()) != CFileChooser.APPROVE_OPTION)
            return (null);

        // This stores the chooser's current directory, which can be the parent of the folder that
        // was selected.
        lastDirectory = ch.getCurrentDirectory();
        final File fo = ch.getSelectedFile();
        final ArrayList files = new ArrayList();
        for (String fileName : fileNames) {
            // Each destination is the chosen folder plus the computed name.
            files.add(new File(fo, fileName));
        }

        final ArrayList existingFiles = new ArrayList();
        for (int i = 0; i < files.size(); i++) {
            File f = (File) files.get(i);

            if (f.exists()) {
                existingFiles.add(f);
            }
        }

        // Existing targets are listed one per line with a "- " prefix, for example "- a.wbd\n-
        // b.txt".
        if (existingFiles.size() != 0) {
            final StringBuffer list = new StringBuffer();
            Iterator itr = existingFiles.iterator();
            while (itr.hasNext()) {
                File f = (File) itr.next();

                if (list.length() != 0) {
                    list.append("\n");
                }

                list.append("- ");
                list.append(f.getName());
            }

            int answer = ModalDialog
                .showConfirmDialog(
                    this,
                    i18n.getString(StringsProperties.AGENDABEAN_FILESEXISTQUESTION,
                                   fo.getName(), list.toString()),
                    i18n.getString(StringsProperties.AGENDABEAN_FILESEXISTTITLE),
                    1,
                    3);

            // Answer 0 deletes every existing target before saving. Answer 1 drops those targets
            // and returns null if none remain. Any other answer cancels.
            switch (answer) {
                case 0:
                    itr = existingFiles.iterator();
                    while (itr.hasNext()) {
                        File f = (File) itr.next();

                        if (!(f.delete())) {
                            ModalDialog
                                .showMessageDialog(
                                    this,
                                    i18n.getString(StringsProperties.AGENDABEAN_SAVEREPLACEFILEFAILEDMESSAGE,
                                                   f.getName()),
                                    i18n.getString(StringsProperties.AGENDABEAN_SAVEREPLACEFILEFAILEDTITLE),
                                    0);
                            // The first failed delete aborts the save, and targets already deleted
                            // stay deleted.
                            return (null);
                        }
                    }
                    break;

                case 1:
                    itr = existingFiles.iterator();
                    while (itr.hasNext()) {
                        File f = (File) itr.next();
                        files.remove(f);
                    }

                    if (files.size() == 0)
                        return (null);
                    break;

                default:
                    return (null);
            }
        }

        return ((File[]) files.toArray(new File[0]));
    }

	/** Moves the selected items up one position. */
	void doMoveItemUp()
	{
		if (view != 2)
		{
			return;
		}

		Agenda ag = editorPanel.getAgenda();
		AgendaItem[] its = getTargetedItems();
		if (its == null)
			return;
		List list = pruneDescendants(its);

		while (list.size() != 0)
		{
			// Items are taken from the front of the list; doMoveItemDown takes them from the back.
			// A failed move ends the loop rather than skipping the item, so the remaining items
			// are left where they are.
			AgendaItem it = (AgendaItem)list.remove(0);
			if (it instanceof AgendaFile)
			{
				AgendaFile file = (AgendaFile)it;
				AgendaFile prev = ag.getFileBefore(file);
				if (prev != null)
				{
					InsertionLocation loc = getPrecedingLocation(ag, file, prev);
					if (addItem(ag, file, loc))
						continue;
				}
			}
			else if (it instanceof AgendaNode)
			{
				AgendaNode node = (AgendaNode)it;
				// The second argument is true only for actions, the same flag doMoveItemDown
				// passes as intoCompound.
				AgendaNode prev = ag.getNodeBefore(node, (node instanceof AgendaAction));
				if (prev != null)
				{
					InsertionLocation loc = getPrecedingLocation(ag, node, prev);
					if (addItem(ag, node, loc))
						continue;
				}
			}
			else
			{
				// Items that are neither files nor nodes are skipped without stopping the loop.
				continue;
			}

			// if the item can't be moved, then stop the loop
			break;
		}
	}

	/** Moves the selected items down one position. */
	void doMoveItemDown()
	{
		if (view != 2)
		{
			return;
		}

		Agenda ag = editorPanel.getAgenda();
		AgendaItem[] its = getTargetedItems();
		if (its == null)
			return;
		List list = pruneDescendants(its);

		while (list.size() != 0)
		{
			// Items are taken from the end of the list, the reverse of doMoveItemUp. If an item
			// cannot be moved, the loop stops and the items still in the list keep their places.
			AgendaItem it = (AgendaItem)list.remove(list.size() - 1);
			if (it instanceof AgendaFile)
			{
				AgendaFile file = (AgendaFile)it;
				AgendaFile next = ag.getFileAfter(file);
				if (next != null)
				{
					InsertionLocation loc = getFollowingLocation(ag, file, next);
					if (addItem(ag, file, loc))
						continue;
				}
			}
			else if (it instanceof AgendaNode)
			{
				AgendaNode node = (AgendaNode)it;
				boolean intoCompound = (node instanceof AgendaAction);
				AgendaNode next = ag.getNodeAfter(node, intoCompound);
				// Skip the node's own descendants; otherwise the node would be placed after one of
				// its own children.
				while ((next != null) && node.isAncestorOf(next))
				{
					next = ag.getNodeAfter(next, intoCompound);
				}
				if (next != null)
				{
					InsertionLocation loc = getFollowingLocation(ag, node, next);
					if (addItem(ag, node, loc))
						continue;
				}
			}
			else
			{
				continue;
			}

			// if the item can't be moved, then stop the loop
			break;
		}
	}

	/** Moves the selected items left by one level of indentation. */
	void doMoveItemLeft()
	{
		if (view != 2)
		{
			return;
		}

		Agenda ag = editorPanel.getAgenda();
		AgendaItem[] its = getTargetedItems();
		if (its == null)
			return;
		List list = pruneDescendants(its);

		while (list.size() != 0)
		{
			AgendaItem it = (AgendaItem)list.remove(list.size() - 1);
			if (it instanceof AgendaNode)
			{
				AgendaNode node = (AgendaNode)it;
				// A null location means this node has nothing to do and the loop goes on; only a
				// failed addItem stops it.
				InsertionLocation loc = getDemotedLocation(ag, node);
				if ((loc != null) && !addItem(ag, node, loc))
					break;
			}
		}
	}

	/** Moves the selected items right by one level of indentation. */
	void doMoveItemRight()
	{
		if (view != 2)
		{
			return;
		}

		Agenda ag = editorPanel.getAgenda();
		AgendaItem[] its = getTargetedItems();
		if (its == null)
			return;
		List list = pruneDescendants(its);

		while (list.size() != 0)
		{
			AgendaItem it = (AgendaItem)list.remove(0);
			if (it instanceof AgendaNode)
			{
				AgendaNode node = (AgendaNode)it;
				// As in doMoveItemLeft, a null location skips the node and a failed addItem ends
				// the loop.
				InsertionLocation loc = getPromotedLocation(ag, node);
				if ((loc != null) && !addItem(ag, node, loc))
					break;
			}
		}
	}

	/**
	 * Filters a list of items to remove items that are descendants of an item
	 * earlier in the list (so that doing an operation on all the items doesn't
	 * affect the descendants twice).
	 *
	 * @param items The items to filter.
	 *
	 * @return The list of items with their descendents removed.
	 */
	static List pruneDescendants(AgendaItem[] items)
	{
		// Input order is kept. A node is dropped only if an item already kept is its ancestor, so
		// a descendant listed before its ancestor survives. Non-node items are never dropped, and
		// an empty array gives an empty list.
		List list = new ArrayList();
		for (int i = 0; i < items.length; i++)
		{
			AgendaItem it = items[i];
			boolean descendant = false;
			if (it instanceof AgendaNode)
			{
				for (Iterator itr = list.iterator(); itr.hasNext();)
				{
					AgendaItem p = (AgendaItem)itr.next();
					if ((p instanceof AgendaNode) &&
							((AgendaNode)p).isAncestorOf((AgendaNode)it))
					{
						descendant = true;
						break;
					}
				}
			}
			if (!descendant)
			{
				list.add(it);
			}
		}
		return list;
	}

	/**
	 * Sets the current node to the previous node in forward progression order.
	 * In the process, it sends a message asking to record the change in the
	 * agenda state, if this client is the agenda's editor.
	 */
	void doPreviousNode()
	{
		if ((view != 2)
				&& (view != 3))
		{
			return;
		}

		Agenda ag = editorPanel.getAgenda();
		AgendaNode prev = ag.getPreviousNode(false);
		try
		{

			// Only the agenda's editor sends anything; other clients and offline use change
			// nothing here.
			if (client.isConnected() && isMe(ag.getEditor()))
			{
				// With no previous node, -1 is sent as the current item id.
				int id = (prev != null) ? prev.getID() : -1;
				sendChangeAgendaMessage(ag, "currentitem",
						String.valueOf(id));

				// If configured to do so, execute the previous node.
				String prefix = module.getPrefix();
				Preferences prefs = module.getPreferences();
				if (AgendaPreferences.isProgressingBackwardExecutesNodes(prefix,
						prefs))
				{

					// First, mark the node as covered, if it isn't already.
					if (prev != null)
					{
						if (!prev.isCovered())
						{
							// A topic with children is not marked covered directly; only leaf
							// topics and non-topics are.
							if (!(prev instanceof AgendaTopic)
									|| (((AgendaTopic)prev).getNodeCount() == 0))
							{
								sendChangeItemMessage(ag, prev,
										"covered", "true");
							}
						}

						// Then execute the action, if it is one.
						if (prev instanceof AgendaAction)
						{
							// The action runs later on the Swing queue, after the messages above
							// have been sent.
							SwingRunnerSupport.invokeLater(new ExecutableTask(
									module, i18n, ag, (AgendaAction)prev,
									AgendaPreferences.isSuppressActionErrors(
											prefix, prefs)));
						}
					}
				}
			}

		}
		catch (IOException ex)
		{
			ModalDialog.showMessageDialog(this, i18n
					.getString(StringsProperties.AGENDABEAN_PREVIOUSNODEFAILEDMESSAGE),
					i18n.getString(StringsProperties.AGENDABEAN_PREVIOUSNODEFAILEDTITLE),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Sets the current node to the next node in forward progression order. In
	 * the process, it sends a message asking to record the change in the agenda
	 * state, if this client is the agenda's editor.
	 */
	void doNextNode()
	{
		if ((view != 2)
				&& (view != 3))
		{
			return;
		}

		Agenda ag = editorPanel.getAgenda();
		AgendaNode next = ag.getNextNode(false);
		try
		{

			if (client.isConnected() && isMe(ag.getEditor()))
			{
				int id = (next != null) ? next.getID() : -1;
				sendChangeAgendaMessage(ag, "currentitem",
						String.valueOf(id));
				AgendaNode rnode = ag.getRunningNode();
				if (rnode != null)
				{
					// The running timer keeps going if the new node lies inside the running node;
					// otherwise it is stopped.
					if ((next == null) || !rnode.isAncestorOf(next))
					{
						sendStopTimerMessage(ag, rnode);
					}
				}

				if (next != null)
				{

					// First, mark the node as covered, if it isn't already.
					if (!next.isCovered())
					{
						if (!(next instanceof AgendaTopic)
								|| (((AgendaTopic)next).getNodeCount() == 0))
						{
							sendChangeItemMessage(ag, next,
									"covered", "true");
						}
					}

					// Then start the timer, if automatic tracking was chosen.
					if (ag.isTimeTrackingAutomatic())
					{
						// No timer is started for a zero duration, or when the running node
						// already encloses the new node and its timer is still going.
						if ((next.getDuration() != 0)
								&& ((rnode == null) || !rnode.isAncestorOf(next)))
						{
							sendStartTimerMessage(ag, next);
						}
					}

					// Then, execute the action, if it is one.
					if (next instanceof AgendaAction)
					{
						String prefix = module.getPrefix();
						Preferences prefs = module.getPreferences();
						SwingRunnerSupport.invokeLater(new ExecutableTask(
								module, i18n, ag, (AgendaAction)next,
								AgendaPreferences.isSuppressActionErrors(prefix,
										prefs)));
					}
				}
				else
				{
					// The dialog closes on its own after a timeout of 30.
					ModalDialog.showMessageDialogTimeout(
							30, this, i18n
							.getString(StringsProperties.AGENDABEAN_NEXTNODEENDREACHEDMESSAGE), i18n
							.getString(StringsProperties.AGENDABEAN_NEXTNODEENDREACHEDTITLE),
							JOptionPane.INFORMATION_MESSAGE);
				}
			}

		}
		catch (IOException ex)
		{
			ModalDialog.showMessageDialog(this, i18n
					.getString(StringsProperties.AGENDABEAN_NEXTNODEFAILEDMESSAGE),
					i18n.getString(StringsProperties.AGENDABEAN_NEXTNODEFAILEDTITLE),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Sets the current node to the given node. In the process, it sends a
	 * message asking to record the change in the agenda state. Whether the node
	 * is also executed depends on the corresponding preference setting.
	 *
	 * @param agenda the agenda that contains the given node.
	 * @param node The node that is to be made current by the editor of the
	 *        given agenda.
	 */
	void doCurrentNode(Agenda agenda, AgendaNode node)
	{
		String prefix = module.getPrefix();
		Preferences prefs = module.getPreferences();
		boolean execute = AgendaPreferences.isProgressingRandomlyExecutesNodes(
				prefix, prefs);
		makeNodeCurrent(agenda, node, execute);
	}

	/**
	 * Sets the current node to the given node. In the process, it sends a
	 * message asking to record the change in the agenda state.
	 *
	 * @param agenda the agenda that contains the given node.
	 * @param node The node that is to be made current by the editor of the
	 *        given agenda.
	 * @param execute True if the execution of the node should be carried out.
	 *        False otherwise.
	 */
	private void makeNodeCurrent(Agenda agenda, AgendaNode node,
			boolean execute)
	{
		if ((view != 2)
				&& (view != 3))
		{
			return;
		}

		try
		{

			// Note that this is not limited to editors of the agenda!
			if (client.isConnected())
			{
				// A null node sends -1, and no covering, timer or execution follows.
				int id = (node != null) ? node.getID() : -1;
				sendChangeAgendaMessage(agenda, "currentitem",
						String.valueOf(id));
				AgendaNode rnode = agenda.getRunningNode();
				if (rnode != null)
				{
					// The running node's timer is stopped unless the new node lies inside it, as
					// in doNextNode.
					if ((node == null) || !rnode.isAncestorOf(node))
					{
						sendStopTimerMessage(agenda, rnode);
					}
				}

				// If configured to do so, execute the node.
				if (execute && (node != null))
				{

					// First, mark the node as covered, if it isn't already.
					if (!node.isCovered())
					{
						if (!(node instanceof AgendaTopic)
								|| (((AgendaTopic)node).getNodeCount() == 0))
						{
							sendChangeItemMessage(agenda, node,
									"covered", "true");
						}
					}

					// Then start the timer, if automatic tracking was chosen.
					if (agenda.isTimeTrackingAutomatic())
					{
						if ((node.getDuration() != 0)
								&& ((rnode == null) || !rnode.isAncestorOf(node)))
						{
							sendStartTimerMessage(agenda, node);
						}
					}

					// Then, execute the action, if it is one.
					if (node instanceof AgendaAction)
					{
						String prefix = module.getPrefix();
						Preferences prefs = module.getPreferences();
						SwingRunnerSupport.invokeLater(new ExecutableTask(
								module, i18n, agenda, (AgendaAction)node,
								AgendaPreferences.isSuppressActionErrors(prefix,
										prefs)));
					}
				}
			}

		}
		catch (IOException ex)
		{
			ModalDialog.showMessageDialog(this, i18n
					.getString(StringsProperties.AGENDABEAN_CURRENTNODEFAILEDMESSAGE),
					i18n.getString(StringsProperties.AGENDABEAN_CURRENTNODEFAILEDTITLE),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Performs an execution of a given node as a result of a node click by the
	 * user. The behavior also depends on the corresponding preference setting.
	 *
	 * @param agenda the agenda that contains the given node.
	 * @param node The node that was clicked by the user.
	 */
	void doNodeClick(Agenda agenda, AgendaNode node)
	{
		String prefix = module.getPrefix();
		Preferences prefs = module.getPreferences();
		if (AgendaPreferences.isClickingNodeMarksAsCurrent(prefix, prefs))
		{
			// When clicking marks a node as current, the node is always executed, whatever the
			// random-progression preference says.
			makeNodeCurrent(agenda, node, true);
		}
		else if (node instanceof AgendaAction)
		{
			clickAction(agenda, (AgendaAction)node);
		}
	}

	/**
	 * Executes an agenda action and sends a message marking it as covered.
	 *
	 * @param agenda the agenda that contains the given action.
	 * @param action The action that has been executed.
	 */
	private void clickAction(Agenda agenda, AgendaAction action)
	{
		try
		{
			String prefix = module.getPrefix();
			Preferences prefs = module.getPreferences();
			// The task is queued before the covered message is sent, so the action still runs if
			// that send throws.
			SwingRunnerSupport.invokeLater(new ExecutableTask(module, i18n,
					agenda, action, AgendaPreferences.isSuppressActionErrors(
							prefix, prefs)));
			sendChangeItemMessage(agenda, action, "covered", "true");

		}
		catch (IOException ex)
		{
			ModalDialog.showMessageDialog(this, i18n
					.getString(StringsProperties.AGENDABEAN_ITEMCOVEREDFAILEDMESSAGE),
					i18n.getString(StringsProperties.AGENDABEAN_ITEMCOVEREDFAILEDTITLE),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Sets the node's duration timer in an exclusively-running fashion. In the
	 * process, it sends the appropriate timer messages. No additional actions
	 * are performed by this operation.
	 *
	 * @param agenda the agenda that contains the given node.
	 * @param node The node whose timer is to be toggled by the user.
	 */
	void doDurationClick(Agenda agenda, AgendaNode node)
	{
		try
		{
			if (client.isConnected())
			{
				AgendaNode rnode = agenda.getRunningNode();
				// Clicking the running node stops its timer. Clicking a node inside the running
				// node does nothing. Any other node stops the running timer, if there is one, and
				// starts its own.
				if (node == rnode)
				{
					sendStopTimerMessage(agenda, node);
				}
				else if ((rnode == null) || !rnode.isAncestorOf(node))
				{
					if (rnode != null)
					{
						sendStopTimerMessage(agenda, rnode);
					}
					sendStartTimerMessage(agenda, node);
				}
			}

		}
		catch (IOException ex)
		{
			ModalDialog.showMessageDialog(this, i18n
					.getString(StringsProperties.AGENDABEAN_TIMERFAILEDMESSAGE),
					i18n.getString(StringsProperties.AGENDABEAN_TIMERFAILEDTITLE),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Toggles an agenda item's covered state. When all items are toggled, an
	 * item whose covered state differs from the new state is changed to it;
	 * otherwise its children's covered states are changed to the new state. No
	 * additional actions are performed by this operation.
	 *
	 * @param agenda the agenda that contains the given node.
	 * @param node The node whose covered state is to be toggled by the user.
	 * @param toggleAll True if the operation is to affect all nodes of the
	 *        given agenda.
	 */
	void doToggleCovered(Agenda agenda, AgendaNode node, boolean toggleAll)
	{
		try
		{
			if (client.isConnected())
			{

				// The new state comes from the clicked node and, with toggleAll, is applied to
				// every top-level node.
				boolean covered = !node.isCovered();

				if (toggleAll)
				{

					// Change the state of all items as needed.
					for (int i = 0; i < agenda.getNodeCount(); i++)
					{
						changeCovered(agenda, agenda.getNode(i), covered);
					}

				}
				else
				{
					String value = (covered) ? "true" : "false";
					sendChangeItemMessage(agenda, node, "covered",
							value);
				}
			}

		}
		catch (IOException ex)
		{
			ModalDialog.showMessageDialog(this, i18n
					.getString(StringsProperties.AGENDABEAN_ITEMCOVEREDFAILEDMESSAGE),
					i18n.getString(StringsProperties.AGENDABEAN_ITEMCOVEREDFAILEDTITLE),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Internal method to change the covered state of an item.
	 *
	 * @param agenda the agenda from which the node is taken.
	 * @param node The node whose state is to be changed.
	 * @param covered True if the node is to be marked as covered, false if it is
	 *        to be marked as not covered.
	 *
	 * @throws IOException if there is a problem with the I/O channel.
	 */
	private void changeCovered(Agenda agenda, AgendaNode node, boolean covered)
			throws IOException
	{
		// A node whose state differs is changed and its children are left as they are. A node that
		// already matches passes the change on to its children, recursively.
		if (node.isCovered() != covered)
		{
			String value = (covered) ? "true" : "false";
			sendChangeItemMessage(agenda, node, "covered", value);
		}
		else
		{

			// Get any child nodes.
			AgendaNode[] nodes = null;
			if (node instanceof AgendaTopic)
			{
				nodes = ((AgendaTopic)node).getNodes();
			}
			else if (node instanceof AgendaAction)
			{
				nodes = ((AgendaAction)node).getActions();
			}

			// If there are any, change their state as well.
			if (nodes != null)
			{
				for (int i = 0; i < nodes.length; i++)
				{
					changeCovered(agenda, nodes[i], covered);
				}
			}
		}
	}

	/**
	 * Sets the agenda viewability property. This property determines whether all
	 * the agendas in the meeting are viewable by only the chair, or by everyone
	 * in the meeting. Only the chair may change the viewability of agendas.
	 *
	 * @param viewableByEveryone True if the agenda is viewable by everyone on the
	 *        meeting. If false, then only the chair can view the agenda.
	 */
	void doViewability(boolean viewableByEveryone)
	{
		if (!isChair())
			return;

		// This local view holds the property value (2 everyone, 1 chair only, -1 when unset), not
		// the view field. The property is set only when it would change.
		byte view = clients.getProperty("agenda.viewability",
				(byte)-1);
		if (viewableByEveryone && (view != 2))
		{
			clients.setProperty("agenda.viewability",
					(byte)2);
		}
		else if (!viewableByEveryone && (view != 1))
		{
			clients.setProperty("agenda.viewability",
					(byte)1);
		}
	}

	/**
	 * Sets the agenda protection property. Only the chair may change it.
	 *
	 * @param protect True if the agenda is to be protected.
	 */
	void doProtected(boolean protect)
	{
		if (!isChair())
			return;

		// Written only when the value differs, so no redundant property change is sent.
		boolean pro = clients.getProperty("agenda.protected", false);
		if (protect != pro)
		{
			clients.setProperty("agenda.protected", new Boolean(
					protect));
		}
	}

	/**
	 * Sets the time tracking state of the currently selected agenda. When
	 * connected, it sends the change as an agenda message.
	 *
	 * @param automatic True if time tracking is to be set to automatic. False if
	 *        it is to be manual.
	 */
	void doTimeTracking(boolean automatic)
	{
		if ((view != 2)
				&& (view != 3))
		{
			return;
		}

		// Allow the chair to do this, even if it isn't his agenda.
		if (client.isConnected() && !isChair())
			return;

		// Get the targeted agenda.
		Agenda[] ags = getTargetedAgendas();
		// Exactly one agenda must be targeted.
		if ((ags == null) || (ags.length != 1))
			return;
		// The editor is compared with this client's address by reference.
		if (client.isConnected() && (ags[0].getEditor() != client.getAddress()))
			return;

		try
		{

			if (client.isConnected())
			{
				sendChangeAgendaMessage(ags[0],
						"autotimetracking", (automatic)
						? "true"
						: "false");
			}
			else
			{
				// Offline, the agenda is changed directly instead of through a message.
				ags[0].setTimeTrackingAutomatic(automatic);
			}

		}
		catch (IOException ex)
		{
			ModalDialog.showMessageDialog(this, i18n
					.getString(StringsProperties.AGENDABEAN_AGENDATIMETRACKINGFAILEDMESSAGE),
					i18n.getString(StringsProperties.AGENDABEAN_AGENDATIMETRACKINGFAILEDTITLE),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Sets the label type of the currently selected agenda. When connected, it
	 * sends the change as an agenda message.
	 *
	 * @param labelType The new label type of the agenda.
	 */
	void doSetLabelType(int labelType)
	{
		if ((view != 2)
				&& (view != 3))
		{
			return;
		}

		// Allow the chair to do this, even if it isn't their agenda.
		if (client.isConnected() && !isChair())
			return;

		// Get the targeted agenda.
		Agenda[] ags = getTargetedAgendas();
		if ((ags == null) || (ags.length != 1))
			return;
		if (client.isConnected() && (ags[0].getEditor() != client.getAddress()))
			return;

		try
		{

			if (client.isConnected())
			{
				String type;
				// Values 1 to 6 map to label names; any other value is sent as "none".
				switch (labelType)
				{
					case 1:
						type = "leader";
						break;
					case 2:
						type = "bullet";
						break;
					case 3:
						type = "number";
						break;
					case 4:
						type = "legal";
						break;
					case 5:
						type = "lowercaseletter";
						break;
					case 6:
						type = "uppercaseletter";
						break;
					default:
						type = "none";
						break;
				}
				sendChangeAgendaMessage(ags[0], "labeltype", type);
			}
			else
			{
				// Offline, the int is passed on unmapped.
				ags[0].setLabelType(labelType);
			}

		}
		catch (IOException ex)
		{
			ModalDialog.showMessageDialog(this, i18n
					.getString(StringsProperties.AGENDABEAN_AGENDALABELTYPEFAILEDMESSAGE),
					i18n.getString(StringsProperties.AGENDABEAN_AGENDALABELTYPEFAILEDTITLE),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Sets the icon visibility property of the currently selected agenda. When
	 * connected, it sends the change as an agenda message.
	 *
	 * @param visible True if the agenda's icons are to be shown. False if they
	 *        are not.
	 */
	void doShowIcons(boolean visible)
	{
		if ((view != 2)
				&& (view != 3))
		{
			return;
		}

		// Allow the chair to do this, even if it isn't their agenda.
		if (client.isConnected() && !isChair())
			return;

		// Get the targeted agenda.
		Agenda[] ags = getTargetedAgendas();
		if ((ags == null) || (ags.length != 1))
			return;
		if (client.isConnected() && (ags[0].getEditor() != client.getAddress()))
			return;

		try
		{

			if (client.isConnected())
			{
				sendChangeAgendaMessage(ags[0], "showicons",
						(visible)
						? "true"
						: "false");
			}
			else
			{
				ags[0].setShowingIcons(visible);
			}

		}
		catch (IOException ex)
		{
			ModalDialog.showMessageDialog(this, i18n
					.getString(StringsProperties.AGENDABEAN_AGENDASHOWICONSFAILEDMESSAGE),
					i18n.getString(StringsProperties.AGENDABEAN_AGENDASHOWICONSFAILEDTITLE),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Updates the window title to match the current view.
	 */
	void updateWindowTitle()
	{
		// The flag makes a nested call during setTitle return at once.
		if (settingWindowTitle)
			return;
		settingWindowTitle = true;

		String title = null;
		if (libraryPanel.isVisible())
		{
			title = i18n.getString(StringsProperties.AGENDABEAN_LIBRARYWINDOWTITLE);
		}
		else if (toolBar.getView() != 3)
		{
			title = i18n.getString(StringsProperties.AGENDABEAN_AGENDAWINDOWTITLE);
			Agenda ag = editorPanel.getAgenda();
			if (ag != null)
				title += " - " + ag.getName();
		}
		else
		{
			// In view 3 only the agenda name is used; with no agenda the title stays null and the
			// window keeps its old title.
			Agenda ag = editorPanel.getAgenda();
			if (ag != null)
				title = ag.getName();
		}

		if (title != null)
		{
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof JDialog)
			{
				((JDialog)w).setTitle(title);
			}
			else if (w instanceof JFrame)
			{
				((JFrame)w).setTitle(title);
			}
		}

		settingWindowTitle = false;
	}

	/**
	 * Updates the 'windowModified' property to match the agenda's modification
	 * state.
	 */
	void updateWindowModified()
	{
		// Connected clients never update the modified marker.
		if (client.isConnected())
			return;

		boolean mod = false;
		// View 1 always reports unmodified.
		if (view != 1)
		{
			Agenda ag = editorPanel.getAgenda();
			mod = (ag != null) && ag.isModified();
		}

		Window w = SwingUtilities.getWindowAncestor(this);
		if (w instanceof CDialog)
		{
			((CDialog)w).setModified(mod);
		}
		else if (w instanceof CFrame)
		{
			((CFrame)w).setModified(mod);
		}
		else if (w instanceof RootPaneContainer)
		{
			// For other Swing windows the state is set as the root pane's "windowModified" client
			// property.
			JRootPane root = ((RootPaneContainer)w).getRootPane();
			root.putClientProperty("windowModified",
					(mod) ? Boolean.TRUE : Boolean.FALSE);
		}
	}

    /**
     * Get the default location that a demoted <code>AgendaNode</code> will be
     * inserted.  The default location of a demoted <code>AgendaNode</code> is
     * the first sibling following the <code>AgendaNode</code>'s original parent
     * node.  If the original parent has no siblings that follow it, then the
     * demoted <code>AgendaNode</code>'s default location in its new parent will
     * be at the end.
     *
     * @param agenda Agenda in which the <code>AgendaNode</code> will be
     * inserted.
     * @param node Node that will be demoted.
     * @return <code>InsertionLocation</code> for <code>node</code>'s demoted
     * insertion point.  If the demote operation cannot be performed, then
     * <code>null</code> is returned.
     */
    private InsertionLocation getDemotedLocation(Agenda agenda, AgendaNode node)
    {
        AgendaNode p = node.getParent();

        if (p == null)
            return null;

        int nodeIndex = -1;
        int nodeCount = 0;

        if (p instanceof AgendaTopic)
        {
            nodeIndex = ((AgendaTopic)p).getNodeIndex(node);
            nodeCount = ((AgendaTopic)p).getNodeCount();
        }
        else if (p instanceof AgendaAction && ((AgendaAction)p).isCompoundAction() && node instanceof AgendaAction)
        {
            nodeIndex = ((AgendaAction)p).getActionIndex((AgendaAction)node);
            nodeCount = ((AgendaAction)p).getActionCount();
        }

        // A node that is not its parent's last child takes all of its following siblings as its
        // own children. That is only allowed for a topic, or for a compound action whose following
        // siblings are all actions. A last child can always be demoted.
        if (nodeIndex < nodeCount - 1)
        {
            boolean canDemote = false;

            if (node instanceof AgendaTopic)
                canDemote = true;
            else if (node instanceof AgendaAction && ((AgendaAction)node).isCompoundAction())
            {
                boolean allActions = true;

                if (p instanceof AgendaTopic)
                {
                    AgendaTopic top = (AgendaTopic)p;

                    // Only a topic parent can mix kinds of children. Under a compound-action
                    // parent the siblings were found through the action list, so `allActions`
                    // stays true.
                    for (int i = nodeIndex + 1; i < nodeCount; i++)
                    {
                        if (!(top.getNode(i) instanceof AgendaAction))
                        {
                            allActions = false;
                            break;
                        }
                    }
                }

                canDemote = allActions;
            }

            if (!canDemote)
                return null;
        }

        InsertionLocation loc = new InsertionLocation();
        loc.parent = p.getParent();

        // The demoted node goes right after its old parent at the grandparent's level. If the old
        // parent is the last node at that level, the index stays -1, which means append. For
        // example, a parent at index 2 of 3 top-level nodes gives idx 3, which is not less than 3.
        if (loc.parent == null)
        {
            int idx = agenda.getNodeIndex(p) + 1;

            if (idx < agenda.getNodeCount())
                loc.index = idx;
        }
        else if (loc.parent instanceof AgendaTopic)
        {
            AgendaTopic topic = (AgendaTopic)loc.parent;
            int idx = topic.getNodeIndex(p) + 1;

            if (idx < topic.getNodeCount())
                loc.index = idx;
        }
        else if (loc.parent instanceof AgendaAction && p instanceof AgendaAction)
        {
            AgendaAction action = (AgendaAction)loc.parent;
            int idx = action.getActionIndex((AgendaAction)p) + 1;

            if (idx < action.getActionCount())
                loc.index = idx;
        }

        // Example: under a parent with 4 children, demoting the child at index 1 moves the
        // children at indexes 2 and 3 under it, so `firstReparentedChildIndex` is 2.
        if (nodeIndex < nodeCount - 1)
        {
            loc.nodeLosingChildren = p;
            loc.firstReparentedChildIndex = nodeIndex + 1;
        }

        return loc;
    }

    /**
     * Get the default location that a promoted <code>AgendaNode</code> will be
     * inserted.  A promoted <code>AgendaNode</code> becomes the last child of
     * the sibling that precedes it.
     *
     * @param agenda Agenda in which the <code>AgendaNode</code> will be
     * inserted.
     * @param node Node that will be promoted.
     * @return <code>InsertionLocation</code> for <code>node</code>'s promoted
     * insertion point.  If the promote operation
     * cannot be performed, then <code>null</code> is returned.
     */
    private InsertionLocation getPromotedLocation(Agenda agenda, AgendaNode node)
    {
        AgendaNode sibling = null;
        AgendaNode p = node.getParent();

        if (p == null)
        {
            int idx = agenda.getNodeIndex(node);
            if (idx > 0)
                sibling = agenda.getNode(idx - 1);
        }
        else if (p instanceof AgendaTopic)
        {
            AgendaTopic topic = (AgendaTopic)p;
            int idx = topic.getNodeIndex(node);

            if (idx > 0)
                sibling = topic.getNode(idx - 1);
        }
        else if (p instanceof AgendaAction && node instanceof AgendaAction)
        {
            AgendaAction action = (AgendaAction)p;
            int idx = action.getActionIndex((AgendaAction)node);

            if (idx > 0)
                sibling = action.getAction(idx - 1);
        }

        // An action can only be promoted into a compound action. A plain action sibling cannot
        // hold children, so the promotion is refused.
        if (sibling instanceof AgendaAction && node instanceof AgendaAction)
        {
            if (!((AgendaAction)sibling).isCompoundAction())
            {
                sibling = null;
            }
        }

        if (sibling == null)
            return null;

        InsertionLocation loc = new InsertionLocation();
        loc.parent = sibling;

        // Walk up from the node just before `node` until reaching a direct child of `sibling`,
        // then insert after that child. This relies on `prev` being `sibling` or one of its
        // descendants. If that child is `sibling`'s last child, or `prev` is `sibling` itself, the
        // index stays -1 and `node` is appended.
        AgendaNode prev = agenda.getNodeBefore(node, true);

        while (prev != sibling)
        {
            p = prev.getParent();

            if (p == sibling)
            {
                if (sibling instanceof AgendaTopic)
                {
                    AgendaTopic topic = (AgendaTopic)sibling;

                    int idx = topic.getNodeIndex(prev) + 1;
                    if (idx < topic.getNodeCount())
                        loc.index = idx;
                }
                else if (sibling instanceof AgendaAction && prev instanceof AgendaAction)
                {
                    AgendaAction action = (AgendaAction)sibling;

                    int idx = action.getActionIndex((AgendaAction)prev) + 1;
                    if (idx < action.getActionCount())
                        loc.index = idx;
                }
                break;
            }
            else
            {
                prev = p;
            }
        }

        return loc;
    }

    /**
     * Get the insertion location that precedes the insertion point of an
     * <code>AgendaItem</code>.
     *
     * @param agenda Agenda in which the <code>AgendaNode</code> will be
     * inserted.
     * @param item <code>AgendaNode</code> that will be inserted.
     * @param referenceItem <code>AgendaItem</code> that <code>node</code> will
     * be inserted near.
     * @return <code>InsertionLocation</code> relative to
     * <code>referenceItem</code>'s insertion point.  If
     * <code>referenceItem</code> is <code>null</code>, then <code>null</code>
     * is returned.
     */
    private InsertionLocation getPrecedingLocation(Agenda agenda, AgendaItem item, AgendaItem referenceItem)
    {
        if (referenceItem == null)
            return null;

        InsertionLocation loc = new InsertionLocation();

        // Files and nodes are positioned separately: a file uses its flat index in the agenda's
        // file list, with `parent` left null. If the item and the reference are different kinds,
        // the returned location keeps `parent` null and `index` -1, which means the end of the
        // agenda.
        if (item instanceof AgendaFile && referenceItem instanceof AgendaFile)
        {
            AgendaFile referenceFile = (AgendaFile)referenceItem;
            loc.index = agenda.getFileIndex(referenceFile);
        }
        else if (item instanceof AgendaNode && referenceItem instanceof AgendaNode)
        {
            AgendaNode referenceNode = (AgendaNode)referenceItem;
            loc.parent = referenceNode.getParent();

            if (loc.parent == null)
            {
                // The reference's own index is used so the new item takes its slot and pushes the
                // reference down by one.
                loc.index = agenda.getNodeIndex(referenceNode);
            }
            else if (loc.parent instanceof AgendaTopic)
            {
                loc.index = ((AgendaTopic)loc.parent).getNodeIndex(referenceNode);
            }
            else if (loc.parent instanceof AgendaAction && referenceNode instanceof AgendaAction)
            {
                loc.index = ((AgendaAction)loc.parent).getActionIndex((AgendaAction)referenceNode);
            }
        }

        return loc;
    }

    /**
     * Get the insertion location that follows the insertion point of an
     * <code>AgendaNode</code>.
     *
     * @param agenda Agenda in which the <code>AgendaNode</code> will be
     * inserted.
     * @param item <code>AgendaNode</code> that will be inserted.
     * @param referenceItem <code>AgendaItem</code> that <code>node</code> will
     * be inserted near.
     * @return <code>InsertionLocation</code> relative to
     * <code>referenceItem</code>'s insertion point.  If
     * <code>referenceItem</code> is <code>null</code>, then <code>null</code>
     * is returned.
     */
    private InsertionLocation getFollowingLocation(Agenda agenda, AgendaItem item, AgendaItem referenceItem)
    {
        if (referenceItem == null)
            return null;

        InsertionLocation loc = new InsertionLocation();

        if (item instanceof AgendaFile && referenceItem instanceof AgendaFile)
        {
            AgendaFile referenceFile = (AgendaFile)referenceItem;
            int index = agenda.getFileIndex(referenceFile);

            // A reference that is the last file gives -1, meaning append.
            if (index >= agenda.getFileCount() - 1)
                loc.index = -1;
            else
                loc.index = index;
        }
        else if (item instanceof AgendaNode && referenceItem instanceof AgendaNode)
        {
            AgendaNode node = (AgendaNode)item;
            AgendaNode referenceNode = (AgendaNode)referenceItem;
            AgendaTopic grievingTopic = null;

            AgendaNode sibling = null;
            AgendaNode parent = null;

            // A compound action can take an action as its first child, and a topic that already
            // has children takes the new node as its first child. In every other case the node
            // goes after the reference, as its next sibling.
            if (referenceNode instanceof AgendaAction &&
                ((AgendaAction)referenceNode).isCompoundAction() && node instanceof AgendaAction)
            {
                sibling = null;
                parent = referenceNode;
            }
            else if (referenceNode instanceof AgendaTopic && ((AgendaTopic)referenceNode).getNodeCount() != 0)
            {
                sibling = null;
                parent = referenceNode;
            }
            else
            {
                sibling = referenceNode;
                parent = referenceNode.getParent();

                // A topic dropped after a childless topic records that topic as
                // `nodeLosingChildren`, and `firstReparentedChildIndex` stays 0.
                if (referenceNode instanceof AgendaTopic && node instanceof AgendaTopic)
                    grievingTopic = (AgendaTopic)referenceNode;
            }

            loc.nodeLosingChildren = grievingTopic;

            // Climb until reaching a parent that can hold `node`: the agenda level (null), a
            // topic, or a compound action when `node` is an action. Each step moves the insertion
            // point to just after the ancestor being left, so `node` lands after the outermost
            // ancestor that could not contain it.
            while (true)
            {
                if (parent == null)
                    break;

                if (parent instanceof AgendaTopic)
                    break;

                if (parent instanceof AgendaAction)
                {
                    if (((AgendaAction)parent).isCompoundAction() && node instanceof AgendaAction)
                        break;
                }

                sibling = parent;
                parent = parent.getParent();
            }

            loc.parent = parent;

            if (loc.parent == null)
            {
                int index = agenda.getNodeIndex(sibling);

                if (index >= agenda.getNodeCount() - 1)
                    loc.index = -1;
                else
                    loc.index = index + 1;
            }
            else if (loc.parent instanceof AgendaTopic)
            {
                // `parent` equals the reference only when the reference is a topic with children,
                // so the new node becomes its first child.
                if (loc.parent == referenceNode)
                {
                    if (((AgendaTopic)loc.parent).getNodeCount() == 0)
                        loc.index = -1;
                    else
                        loc.index = 0;
                }
                else
                {
                    int index = ((AgendaTopic)loc.parent).getNodeIndex(sibling);

                    if (index >= ((AgendaTopic)loc.parent).getNodeCount() - 1)
                        loc.index = -1;
                    else
                        loc.index = index + 1;
                }
            }
            else if (loc.parent instanceof AgendaAction && referenceNode instanceof AgendaAction)
            {
                // Same rule for a compound action reference: an action is inserted as its first
                // child, or appended when it has no children.
                if (loc.parent == referenceNode)
                {
                    if (((AgendaAction)loc.parent).getActionCount() == 0)
                        loc.index = -1;
                    else
                        loc.index = 0;
                }
                else
                {
                    int index = ((AgendaAction)loc.parent).getActionIndex((AgendaAction)referenceNode);

                    if (index >= ((AgendaAction)loc.parent).getActionCount() - 1)
                        loc.index = -1;
                    else
                        loc.index = index + 1;
                }
            }

            //special case if an AgendaNode moves forward in the agenda, its insertion point has to be
            //adjusted by one because when the AgendaNode is removed, it will cause the entire
            //hierarchy to shift up one index
            if (node.getParentAgenda() == agenda &&
                loc.parent == node.getParent())
            {
                if ((loc.parent == null && agenda.getNodeIndex(node) < loc.index) ||
                    (loc.parent instanceof AgendaTopic && ((AgendaTopic)loc.parent).getNodeIndex(node) < loc.index) ||
                    (loc.parent instanceof AgendaAction && ((AgendaAction)loc.parent).getActionIndex((AgendaAction)node) < loc.index))
                {
                    loc.index--;
                }
            }
        }

        return loc;
    }

    /**
     * Get the insertion point for an <code>AgendaItem</code> near one of
     * the <code>AgendaItem</code>s that is currently selected in the controller.
     * The insertion point follows the first selected item of the controller.
     * If there is no selected item or the first selected item is not an
     * <code>AgendaNode</code>, then the insertion point is assumed to be at
     * the end of the agenda.
     *
     * @param agenda Agenda in which <code>node</code> will be inserted.
     * @param node Node that will be inserted.
     * @return InsertionLocation for a default insertion point in the agenda.
     */
    private InsertionLocation getInsertionLocation(Agenda agenda, AgendaNode node)
    {
        AgendaNode selectedNode = null;
        AgendaItem[] its = getTargetedItems();

        if (its != null && its.length != 0 && its[0] instanceof AgendaNode)
            selectedNode = (AgendaNode)its[0];

        if (selectedNode == null)
            //no selected node: insert at the end of the agenda
            return new InsertionLocation();

        return getFollowingLocation(agenda, node, selectedNode);
    }

    /**
     * Check to see if the library contents can be viewed, which is only
     * the case for the moderator.
     *
     * @return <code>true</code> if ready to view the library contents,
     * <code>false</code> otherwise.
     */
    private boolean canViewLibrary()
    {
        return isChair();
    }

    /**
     * Check to see if the agenda can be edited at the current time.
     *
     * @return <code>true</code> if the agenda can be edited at this time,
     * <code>false</code> otherwise.
     */
    private boolean canEditAgenda()
    {
        // Offline, the agenda is always editable. Online, only the moderator can edit it.
        return (!client.isConnected() || isChair());
    }

    /**
     * Determine if the Agenda can be viewed by every member of the session or only
     * administrators.
     *
     * @return <code>true</code> if the Agenda can be viewed by everyone in the
     * session, <code>false</code> if it can only be viewed by administrators.
     */
    boolean isViewableByEveryone()
    {
        if (clients == null) { return false; }
        // The value is read as a byte that defaults to 1 when the property is absent. Only the
        // value 2 makes the agenda viewable by everyone, and a missing client list counts as not
        // viewable.
        byte view = clients.getProperty("agenda.viewability", (byte) 1);
        return (view == 2);
    }

    boolean isProtected()
    {
        // With no client list the agenda is treated as unprotected.
        if (clients == null) { return false; }
        return clients.getProperty("agenda.protected", false);
    }

    /**
     * Generate a new download ID from the current time to track the
     * transfer of agendas.
     *
     * @return a new download ID.
     */
    private static synchronized long newDownloadID()
    {
        // Unlike upload IDs, download IDs come from the clock rather than a counter. An ID is
        // moved past the last one handed out, so calls within the same millisecond still differ.
        long id = System.currentTimeMillis();
        if (id <= lastDownloadID)
            id = lastDownloadID + 1;
        lastDownloadID = id;
        return id;
    }

    /**
     * Generate a new unique upload ID to track the transfer of agendas.
     *
     * @return a new unique upload ID.
     */
    private synchronized long newUploadID()
    {
        // Synchronized so that concurrent callers never receive the same ID. IDs start at 1.
        long id = nextUploadID;
        nextUploadID++;
        return id;
    }

    /**
     * Make a monitor key for specified download ID.
     *
     * @param downloadID the download ID to encode.
     *
     * @return the key.
     */
    private static Object makeDownloadKey(long downloadID)
    {
        // The key is the decimal form of the ID, e.g. 42 becomes "42".
        return String.valueOf(downloadID);
    }

    /**
     * Get the name of a particular client in the session.
     *
     * @param address the client address of the requested client.
     * @return the name of the client or <code>null</code> if the client is
     * not in the session.
     */
    String getClientName(short address)
    {
        ClientInfo ci = clients.get(address);

        return (ci != null ? ci.getDisplayName() : null);
    }

    /**
     * Check to see if the client is online.
     *
     * @return true if connected, false if not.
     */
    boolean isOnline()
    {
        return client.isConnected();
    }

    /**
     * Check to see if a particular client is me.
     *
     * @param address the client address to check.
     * @return true if address is me, false if not.
     */
    boolean isMe(short address)
    {
        // While offline, every address counts as this client.
        return !client.isConnected() || client.getAddress() == address;
    }

    /**
     * Check to see if I am the moderator for this meeting.
     *
     * @return <code>true</code> if I am the moderator for this meeting,
     * <code>false</code> otherwise.
     */
    boolean isChair()
    {
        return ChairProtocol.getChair(clients).isMe();
    }

    /**
     * Get the icon to use for the specified <code>AgendaItem</code>.
     *
     * @param item <code>AgendaItem</code> to get the icon for.
     * @return Icon for <code>item</code>.  This returns <code>null</code>
     * if the <code>AgendaItem</code>'s icon cannot be determined.
     */
    Icon getIcon(AgendaItem item)
    {
        if (item instanceof AgendaAction)
        {
            AgendaAction act = (AgendaAction)item;
            String cmdName = act.getCommandName();
            // Icons are cached by command name. A cached null cannot be told apart from a missing
            // entry, so an unresolved icon is looked up again on every call.
            Icon icon = (Icon)cachedIcons.get(cmdName);
            if (icon != null)
                return icon;

            if (act.isCompoundAction())
                icon = i18n.getIcon(StringsProperties.AGENDABEAN_COMPOUNDACTIONICON);
            else
            {
                ActionInfo info = Actions.getAction(cmdName);
                if (info != null)
                    icon = info.getIcon();
            }

            cachedIcons.put(cmdName, icon);
            return icon;
        }

        return null;
    }

    /**
     * Set the current view for the agenda canvas.  The view
     * determines what content of the agenda canvas is visible and
     * what kind of controls are provided in the tool bar.
     *
     * @param view new view for the agenda canvas: 1 for the library,
     * 2 for the editor, 3 for the controller.
     */
    void setView(int view)
    {
        int oldView = this.view;

        // The view is stored and the event fired even for values other than 1 to 3, which switch
        // no panels.
        this.view = view;

        switch (view)
        {
            case 1:
                showLibrary();
                break;

            case 2:
                showEditor();
                break;

            case 3:
                showController();
                break;

            default:
        }
        
        updateWindowModified();

        firePropertyChange("view", oldView, view);
    }

    /**
     * Get the current view for this agenda canvas.
     *
     * @return the current view for this agenda canvas.
     */
    int getView()
    {
        return view;
    }

    /**
     * Switch the display to the agenda library.
     */
    private void showLibrary()
    {
        // The editor card is visible in both the editor and controller views. Its listeners are
        // dropped here so that editor events stop retargeting while the library is shown.
        if (editorPanel.isVisible())
        {
            editorPanel.removePropertyChangeListener("agenda", this);
            editorPanel.removePropertyChangeListener("selectedItems", this);
        }

        if (!libraryPanel.isVisible())
            cardLayout.show(center, "library");

        if (toolBar.getView() != 1)
            toolBar.setView(1);

        // Returning from the controller view restores the size saved by `showController` and
        // clears it.
        if (!center.isVisible())
        {
            center.setVisible(true);

            Window w = SwingUtilities.getWindowAncestor(this);
            if (w != null)
            {
                w.setSize(normalSize);
                normalSize = null;
            }

            if (w instanceof JDialog)
                ((JDialog)w).setResizable(true);

            else if (w instanceof JFrame)
                ((JFrame)w).setResizable(true);
        }

        libraryPanel.addPropertyChangeListener("selectedAgendas", this);
        setTargetedAgendas(libraryPanel.getSelectedAgendas());

        updateWindowTitle();
    }

    /**
     * Switch the display to the editor.
     */
    private void showEditor()
    {
        boolean switchingToEditor = false;

        if (libraryPanel.isVisible())
        {
            libraryPanel.removePropertyChangeListener("selectedAgendas", this);
            switchingToEditor = true;
        }

        if (!editorPanel.isVisible())
            cardLayout.show(center, "editor");

        if (toolBar.getView() != 2)
            toolBar.setView(2);

        if (!center.isVisible())
        {
            center.setVisible(true);

            Window w = SwingUtilities.getWindowAncestor(this);
            if (w instanceof JDialog)
                ((JDialog)w).setResizable(true);
            else if (w instanceof JFrame)
                ((JFrame)w).setResizable(true);

            if (w != null)
            {
                // The size is restored only when one was saved. It is cleared either way so a
                // later switch cannot reuse a stale size.
                if (normalSize != null)
                    w.setSize(normalSize);

                normalSize = null;
            }
        }

        if (switchingToEditor)
        {
            editorPanel.addPropertyChangeListener("agenda", this);
            editorPanel.addPropertyChangeListener("selectedItems", this);

            Agenda ag = editorPanel.getAgenda();
            Agenda[] ags = (ag != null ? new Agenda[]{ ag } : null);
            setTargetedAgendas(ags);
        }

        updateWindowTitle();
    }

    /**
     * Switch the display to the controller.
     */
    private void showController()
    {
        // `switchingToEditor` is true only when coming from the library. The controller also shows
        // the editor card, so the editor listeners are already attached when moving between the
        // editor and the controller, and adding them again is skipped.
        boolean switchingToEditor = false;

        if (libraryPanel.isVisible())
        {
            libraryPanel.removePropertyChangeListener("selectedAgendas", this);
            switchingToEditor = true;
        }

        if (!editorPanel.isVisible())
            cardLayout.show(center, "editor");

        if (toolBar.getView() != 3)
            toolBar.setView(3);

        // The controller hides the agenda panel and shrinks the window to the tool bar. The
        // current size is saved in `normalSize` before `pack()` so that the library or editor view
        // can restore it.
        if (center.isVisible())
        {
            center.setVisible(false);

            Window w = SwingUtilities.getWindowAncestor(this);
            if (w instanceof JDialog)
                ((JDialog)w).setResizable(false);
            else if (w instanceof JFrame)
                ((JFrame)w).setResizable(false);

            if (w != null)
            {
                normalSize = w.getSize();
                w.pack();
            }
        }

        if (switchingToEditor)
        {
            editorPanel.addPropertyChangeListener("agenda", this);
            editorPanel.addPropertyChangeListener("selectedItems", this);

            Agenda ag = editorPanel.getAgenda();
            Agenda[] ags = (ag != null ? new Agenda[]{ ag } : null);
            setTargetedAgendas(ags);
        }

        updateWindowTitle();
    }

    /**
     * Get all of the targeted agendas.
     *
     * @return all of the targeted agendas.  If there are no targeted
     * selected agendas, <code>null</code> is returned.
     */
    Agenda[] getTargetedAgendas()
    {
        // The library selection wins while the library card is showing. Otherwise the editor's
        // single agenda is wrapped in a new one-element array on each call.
        if (libraryPanel != null && libraryPanel.isVisible())
            return libraryPanel.getSelectedAgendas();
        else if (editorPanel != null)
        {
            Agenda ag = editorPanel.getAgenda();

            if (ag != null)
                return new Agenda[]{ ag };
        }

        return null;
    }

    /**
     * Set all of the targeted agendas.  The targeted agendas changes
     * when the agendas selected in the library view changes, or when
     * the agenda is edited in the editor view.
     * <p>
     * This method does nothing if the <code>targetedAgendas</code> array
     * specified is already the currently targeted set of agendas.
     * </p>
     *
     * @param agendas targeted agendas.
     */
    private void setTargetedAgendas(Agenda[] agendas)
    {
        boolean same = true;

        // Identity comparison that ignores order: [a, b] against [b, a] counts as the same, and no
        // event is fired. The first two clauses catch a null on one side before any `length` is
        // read. When both sides are null, the sets are the same.
        if (agendas != null || targetedAgendas != null)
        {
            if ((agendas == null && targetedAgendas != null) ||
                (agendas != null && targetedAgendas == null) ||
                agendas.length != targetedAgendas.length)
            {
                same = false;
            }
            else
            {
                for (int i = 0; i < agendas.length; i++)
                {
                    boolean found = false;

                    for (int j = 0; j < targetedAgendas.length; j++)
                    {
                        if (agendas[i] == targetedAgendas[j])
                        {
                            found = true;
                            break;
                        }
                    }

                    if (!found)
                    {
                        same = false;
                        break;
                    }
                }
            }
        }

        if (!same)
        {
            Agenda[] oldAgendas = targetedAgendas;
            targetedAgendas = agendas;

            firePropertyChange("targetedAgendas", oldAgendas, agendas);
        }
    }

    /**
     * Get all of the selected items of the agenda being edited in the
     * editor view.
     *
     * @return the selected items of the targeted agenda, or
     * <code>null</code> if the editor is not visible.
     */
    AgendaItem[] getTargetedItems()
    {
        if (editorPanel != null && editorPanel.isVisible())
            return editorPanel.getSelectedItems();
        return null;
    }

    /**
     * Set the currently selected items of the targeted agenda.
     *
     * @param targetedItems selected item of the targeted agenda.
     */
    private void setTargetedItems(AgendaItem[] targetedItems)
    {
        AgendaItem[] oldItems = this.targetedItems;
        this.targetedItems = targetedItems;

        firePropertyChange("targetedItems", oldItems, targetedItems);
    }

    /**
     * Listen for property changes in the library and editor panels and in
     * the session properties.
     */
    public void propertyChange(PropertyChangeEvent e)
    {
        String prop = e.getPropertyName();

        if (prop.equals("agenda"))
        {
            Agenda ag = (Agenda)e.getNewValue();
            Agenda[] ags = (ag != null ? new Agenda[]{ ag } : null);
            setTargetedAgendas(ags);
        }
        else if (prop.equals("selectedItems"))
            setTargetedItems((AgendaItem[])e.getNewValue());
        else if (prop.equals("selectedAgendas"))
            setTargetedAgendas((Agenda[])e.getNewValue());
        else if (prop.equals("title"))
            updateWindowTitle();
        else if (prop.equals("agenda.viewability"))
        {
            // During playback the module follows the recorded viewability: it opens the active
            // agenda when everyone may view it, and hides otherwise. In a live session the
            // moderator always keeps the module open.
            if (client.isPlayback())
            {
                if (isViewableByEveryone())
                {
                    Agenda ag = library.getActiveAgenda();

                    if (ag != null)
                        performEditAgenda(ag);
                }
                else
                    module.setVisible(false);
            }
            else
            {
                //if not playing back, only close the module for users who are not
                //the moderator when the agenda is no longer viewable by everyone
                if (!isChair() && !isViewableByEveryone())
                    module.setVisible(false);
            }
        }
        else if (prop.endsWith(".maxTalkerCount"))
        {
            ActionInfo act = Actions.getAction(SetMaximumTalkersCommand.class.getName());
            ActionParameter param = act.getParameter("talkerCount");

            param.setMaximumValue(Integer.parseInt((String)e.getNewValue()));
        }
        else if (prop.endsWith(".maxCameraCount"))
        {
            ActionInfo act = Actions.getAction(SetMaximumCamerasCommand.class.getName());
            ActionParameter param = act.getParameter("cameraCount");

            param.setMaximumValue(Integer.parseInt((String)e.getNewValue()));
        }
    }

    /**
     * Receive notification that a client in the session has become the
     * new moderator.
     */
    public void chairAdded(ChairEvent e)
    {
        if (e.clientIsMe())
        {
            //show the library unless an agenda is already open in the editor
            if (editorPanel.getAgenda() == null)
                setView(1);

            // The old and new values differ, so listeners always receive this event.
            firePropertyChange("moderator", false, true);
        }
    }

    /**
     * Receive notification that the moderator has left the session.
     */
    public void chairRemoved(ChairEvent e)
    {
        if (e.clientIsMe())
        {
            // Losing the moderator role hides the agenda unless everyone may view it. In that case
            // the editor is brought in line with the active agenda.
            if (!isViewableByEveryone())
                module.setVisible(false);
            else
            {
               //request the active agenda's definition if the editor isn't showing it
                Agenda ag = library.getActiveAgenda();

                if (editorPanel.getAgenda() != ag)
                {
                    try
                    {
                        sendDownloadDefinitionRequestMessage(newDownloadID(), ag);
                    }
                    catch (IOException ex)
                    {
                        ModalDialog.showMessageDialog(this,
                            i18n.getString(StringsProperties.AGENDABEAN_DEFINEAGENDAFAILEDMESSAGE),
                            i18n.getString(StringsProperties.AGENDABEAN_DEFINEAGENDAFAILEDTITLE),
                            0);
                    }
                }
            }

            firePropertyChange("moderator", true, false);
        }
    }

    /**
     * Invoked when a channel state change occurs.
     *
     * @param e <code>ChannelEvent</code>
     */
  public void channelStateChanged(ChannelEvent e) {
    // Abort all of the uploads in progress
    synchronized (uploads) {
      // Every state change, whatever the new state, cancels all transfers and drops all agendas.
      // Nothing in progress survives a reconnect.
      Iterator itr=uploads.keySet().iterator();
      while(itr.hasNext()) {
        Long id=(Long)itr.next();
        AgendaUpload ul=(AgendaUpload)uploads.get(id);
        ul.cancel();
      }
      // The entries are cleared only after every upload has been cancelled, so none is lost before
      // its cancel call runs.
      uploads.clear();
    }
    // Cancel the downloads and clear the list
    synchronized (downloads) {
      Iterator itr=downloads.values().iterator();
      while (itr.hasNext()) {
        Download dl=(Download)itr.next();
        dl.halt();
        // Entries are removed through the iterator. Removing them through the map while iterating
        // would throw ConcurrentModificationException.
        itr.remove();
      }
    }
    // remove agendas and reset view
    library.removeAllAgendas((short)-32767);
    // Only state 1 switches the view. It runs on the Swing event thread, and invokeAndWait blocks
    // this thread until the view has changed. An interrupt or an exception from setView is
    // swallowed.
    if (e.getState()==1) {
      try {
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            setView(2);
          }
        });
      } catch (InterruptedException e1) {
      } catch (InvocationTargetException e1) {
      }
    }
  }

    /**
     * Receives control channel data messages from the specified <code>Channel</code>.
     *
     * @param e the <code>ChannelDataEvent</code> encapsulates the control channel data
     *          message
     */
  public void onChannelData(ChannelDataEvent e) {
    DataInputStream in=null;
    // Initialized so the variable is definitely assigned for the compiler. It is overwritten
    // before use.
    byte cmd=(byte)-1;
    try {
      in=e.read();
      cmd=e.getCommand();

      // Checked first so that commandToString and available() run only when message decoding is
      // being logged.
      if (AgendaFlags.MESSAGE_DECODE.show()) {
        LogSupport.message(this, "onChannelData", "MsgRecv = "+
                                                  agendaProtocol.commandToString(cmd)+
                                                  " Size of the input stream = "+
                                                  in.available());
      }
      // Commands with no case, such as 9 and 10, are read and discarded without notice. Each case
      // must consume its fields in exactly the order the matching send method writes them.
      switch (cmd) {
        case 0: {
          receiveErrorMessage(in);
        } break;
        case 1: {
          receiveNewAgendaMessage(in);
        } break;
        case 2: {
          receiveChangeAgendaMessage(in);
        } break;
        case 3: {
          receiveDeleteAgendaMessage(in);
        } break;
        case 4: {
          receiveNewItemMessage(in);
        } break;
        case 5: {
          receiveChangeItemMessage(in);
        } break;
        case 6: {
          receiveDeleteItemMessage(in);
        } break;
        case 7: {
          receiveUploadAgendaMessage(in);
        } break;
        case 8: {
          receiveDownloadAgendaMessage(in);
        } break;
        case 19: {
          receiveDownloadFileMessage(in);
        } break;
        case 20: {
          receiveDownloadDefinitionMessage(in);
        } break;
        case 11: {
          receiveActivateAgendaMessage(in);
        } break;
        case 12: {
          receiveDeactivateAgendaMessage(in);
        } break;
        case 13: {
          receiveAutoloadAgendaMessage(in);
        } break;
        case 14: {
          receiveRequestEditAgendaMessage(in);
        } break;
        case 15: {
          receiveRespondEditAgendaMessage(in);
        } break;
        case 16: {
          receiveEditAgendaMessage(in);
        } break;
        case 17: {
          receiveStartTimerMessage(in);
        } break;
        case 18: {
          receiveStopTimerMessage(in);
        } break;
      }
    }
    catch (IOException ex) {
      // A malformed or truncated message is logged and dropped. It never propagates to the
      // channel.
      LogSupport.error(this, "onChannelData", ex.toString());
    }
    finally {
      if (in!=null) {
        // The stream is closed on every path. A failure while closing is ignored.
        try { in.close(); } catch (IOException ex) {}
      }
    }
  }

  private void sendNewAgendaMessage(String agendaName)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)1);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeUTF(agendaName);
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    // Fired only after the stream is closed, which flushes it, so the event carries the complete
    // payload. Every send method below follows this order.
    fireChannelData(e);
  }

  private void sendChangeAgendaMessage(Agenda agenda, String property, String value)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)2);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
      out.writeUTF(AgendaProtocol.formatProperty(property, value));
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendDeleteAgendaMessage(Agenda agenda)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)3);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendNewItemMessage(Agenda agenda, AgendaItem item, AgendaItem parent, int index)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)4);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
      // -1 marks a top-level item with no parent.
      out.writeInt(parent!=null ? parent.getID() : -1);
      out.writeInt(index);
      // Send the item type
      if (item instanceof AgendaFile) {
        out.writeUTF("file");
      }
      else if (item instanceof AgendaTopic) {
        out.writeUTF("topic");
      }
      else if (item instanceof AgendaText) {
        out.writeUTF("text");
      }
      else if (item instanceof AgendaAction) {
        out.writeUTF("action");
      }
      // Send item properties
      if (item instanceof AgendaFile) {
        sendNewItemProperty(item, "autoload", out);
        sendNewItemProperty(item, "autoload", out);
        sendNewItemProperty(item, "command", out);
        sendNewItemProperty(item, "name", out);
        sendNewItemProperty(item, "path", out);
        sendNewItemProperty(item, "size", out);
        // Each command parameter travels as its own property. Its name is built by
        // formatParameterName with the "parameter" prefix.
        String[] names=((AgendaFile)item).getCommandParameterNames();
        for(int i=0; i<names.length; i++) {
          String prop=AgendaProtocol.formatParameterName("parameter", names[i]);
          sendNewItemProperty(item, prop, out);
        }
      }
      else if (item instanceof AgendaTopic) {
        sendNewItemProperty(item, "name", out);
        sendNewItemProperty(item, "covered", out);
        sendNewItemProperty(item, "note", out);
        sendNewItemProperty(item, "duration", out);
      }
      else if (item instanceof AgendaAction) {
        sendNewItemProperty(item, "command", out);
        sendNewItemProperty(item, "covered", out);
        sendNewItemProperty(item, "description", out);
        sendNewItemProperty(item, "note", out);
        sendNewItemProperty(item, "duration", out);
        String[] names=((AgendaAction)item).getCommandParameterNames();
        for(int i=0; i<names.length; i++) {
          String prop=AgendaProtocol.formatParameterName("parameter", names[i]);
          sendNewItemProperty(item, prop, out);
        }
      }
      else if (item instanceof AgendaText) {
        sendNewItemProperty(item, "covered", out);
        sendNewItemProperty(item, "duration", out);
        sendNewItemProperty(item, "text", out);
      }
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendNewItemProperty(AgendaItem item, String property, DataOutputStream out)
      throws IOException {
    String value=AgendaProtocol.getProperty(item, property);
    // Null and empty values are not sent. The receiver must treat an absent property as unset,
    // because an empty value never reaches it.
    if (value!=null&&value.length()!=0) {
      // writeUTF throws UTFDataFormatException when the encoded string exceeds 65535 bytes, which
      // can happen with long text or note values.
      out.writeUTF(AgendaProtocol.formatProperty(property, value));
    }
  }

  private void sendChangeItemMessage(Agenda agenda, AgendaItem item, String property, String value)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)5);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
      out.writeInt(item.getID());
      out.writeUTF(AgendaProtocol.formatProperty(property, value));
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendDeleteItemMessage(Agenda agenda, AgendaItem item)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)6);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
      out.writeInt(item.getID());
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendUploadAgendaRequestMessage(long uploadID, String agendaName, long size)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)7);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeLong(uploadID);
      // Sub-codes under command 7 are 1 request, 3 data, 4 ack, 5 complete and 6 cancel. Every
      // message leads with the upload ID so the peer can route it.
      out.writeByte(1);
      out.writeUTF(agendaName);
      out.writeLong(size);
      out.flush();
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendUploadAgendaDataMessage(long uploadID, byte[] buffer, int offset, int length)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)7);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeLong(uploadID);
      out.writeByte(3);
      // The raw bytes follow the header with no length field. The receiver takes the rest of the
      // payload as data.
      out.write(buffer, offset, length);
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    // The data, ack, complete and cancel messages go through this overload with fixed extra
    // arguments. The request and all download messages use the plain fireChannelData.
    fireChannelData(0, e, true, (byte)-2);
  }

  private void sendUploadAgendaAckMessage(long uploadID)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)7);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeLong(uploadID);
      out.writeByte(4);
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(0, e, true, (byte)-2);
  }

  private void sendUploadAgendaCompleteMessage(long uploadID, long crc32)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)7);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeLong(uploadID);
      out.writeByte(5);
      // The CRC32 value is carried in a long. The receiver compares it against its own checksum of
      // the received bytes.
      out.writeLong(crc32);
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(0, e, true, (byte)-2);
  }

  private void sendUploadAgendaCancelMessage(long uploadID)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)7);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeLong(uploadID);
      out.writeByte(6);
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(0, e, true, (byte)-2);
  }

  private void sendDownloadAgendaRequestMessage(long downloadID, Agenda agenda, File destination)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)8);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeLong(downloadID);
      // The download commands 8, 19 and 20 share sub-codes 1 for request and 6 for cancel. A
      // cancel carries only the download ID.
      out.writeByte(1);
      out.writeInt(agenda.getID());
      // The absolute path is sent so the destination stays unambiguous when the reply refers back
      // to it.
      out.writeUTF(destination.getAbsolutePath());
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendDownloadAgendaCancelMessage(long downloadID)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)8);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeLong(downloadID);
      out.writeByte(6);
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendDownloadFileRequestMessage(long downloadID, Agenda agenda, AgendaFile file, File destination)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)19);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeLong(downloadID);
      out.writeByte(1);
      out.writeInt(agenda.getID());
      out.writeInt(file.getID());
      out.writeUTF(destination.getAbsolutePath());
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendDownloadFileCancelMessage(long downloadID)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)19);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeLong(downloadID);
      out.writeByte(6);
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendDownloadDefinitionRequestMessage(long downloadID, Agenda agenda)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)20);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeLong(downloadID);
      out.writeByte(1);
      out.writeInt(agenda.getID());
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendDownloadDefinitionCancelMessage(long downloadID)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)20);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeLong(downloadID);
      out.writeByte(6);
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendReleaseDefinitionMessage(Agenda agenda)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)10);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendActivateAgendaMessage(Agenda agenda)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)11);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendDeactivateAgendaMessage(Agenda agenda)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)12);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendAutoloadAgendaMessage(Agenda agenda)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)13);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendRequestEditAgendaMessage(Agenda agenda)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)14);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendRespondEditAgendaMessage(Agenda agenda, boolean granted, short requester)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)15);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
      out.writeBoolean(granted);
      // The requester ID is echoed back so the response can be matched to the client that asked.
      out.writeShort(requester);
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendStartTimerMessage(Agenda agenda, AgendaNode node)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)17);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
      out.writeInt(node.getID());
      // The duration is sent with the start so all receivers time from the same value. The stop
      // message carries only the IDs.
      out.writeInt(node.getDuration());
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendStopTimerMessage(Agenda agenda, AgendaNode node)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)18);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
      out.writeInt(node.getID());
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendEditAgendaMessage(Agenda agenda, short editor)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)16);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
      out.writeShort(editor);
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  /**
   * The fields are the failed command byte, a class name and the message text, in that order.
   */
  private void receiveErrorMessage(DataInputStream in)
      throws IOException {
    byte command=in.readByte();
    String className=in.readUTF();
    String message=in.readUTF();
    displayServiceError(command, className, message);
  }

  private void receiveNewAgendaMessage(DataInputStream in)
      throws IOException {
    int agendaID=in.readInt();
    String agendaName=in.readUTF();
    short requester=in.readShort();
    performNewAgenda(agendaID, agendaName, requester);
  }

  private void receiveChangeAgendaMessage(DataInputStream in)
      throws IOException {
    // Both fields are read before the lookup, so the stream is fully consumed even when the
    // message is then dropped.
    int agendaID=in.readInt();
    String property=in.readUTF();

    Agenda ag=library.getAgendaByID(agendaID);
    // Changes to an unknown agenda ID are ignored, for example after removeAllAgendas has cleared
    // the library.
    if (ag==null) {
      return;
    }
    String[] pair=AgendaProtocol.parseProperty(property);
    // A property string that parseProperty rejects is dropped without an error.
    if (pair==null) {
      return;
    }
    String name=pair[0];
    String value=pair[1];
    performChangeAgenda(ag, name, value);
  }

  private void receiveDeleteAgendaMessage(DataInputStream in)
      throws IOException {
    int agendaID=in.readInt();
    // The requester ID is passed on so performDeleteAgenda can distinguish who initiated the
    // delete.
    short requester=in.readShort();
    performDeleteAgenda(agendaID, requester);
  }

 /**
  * Receives a new item message and applies it to the library.
  */
 private void receiveNewItemMessage(DataInputStream in)
     throws IOException
 {
  int agendaID = in.readInt();
  int parentID = in.readInt();
  int index =  in.readInt();
  String itemType = in.readUTF();
  ArrayList properties = new ArrayList();

  must_read:
  while (true)
  {
   try
   {
    String property = in.readUTF();
    properties.add(property);
   }
   catch (EOFException ex)
   {
    break must_read;
   }
  }

  Agenda ag = library.getAgendaByID(agendaID);
  if (ag == null) return;
  AgendaItem parent = null;
  if (parentID != -1)
  {
   parent = ag.getItemByID(parentID);
   if (parent == null) return;
  }
  synchronized (ag)
  {
   AgendaItem it;
   if (itemType.equals("file"))
    it = new AgendaFile();
   else if (itemType.equals("topic"))
    it = new AgendaTopic();
   else if (itemType.equals("text"))
    it = new AgendaText();
   else if (itemType.equals("action"))
    it = new AgendaAction();
   else
    return;
   Iterator itr = properties.iterator();
   while (itr.hasNext())
   {
    String property = (String)itr.next();
    String[] pair = AgendaProtocol.parseProperty(property);
    if (pair == null) continue;
    AgendaProtocol.setProperty(it, pair[0], pair[1]);
   }
   performNewItem(ag, it, parent, index);
  }
 }

 /**
  * Receives a change item message and applies it to the library.
  */
 private void receiveChangeItemMessage(DataInputStream in)
     throws IOException
 {
  int agendaID = in.readInt();
  int itemID = in.readInt();
  String property = in.readUTF();
  String[] pair = AgendaProtocol.parseProperty(property);
  if (pair == null) return;
  String name = pair[0];
  String value = pair[1];

  performChangeItem(agendaID, itemID, name, value);
 }

 /**
  * Receives a delete item message and applies it to the library.
  */
 private void receiveDeleteItemMessage(DataInputStream in)
     throws IOException
 {
  int agendaID = in.readInt();
  int itemID = in.readInt();

  Agenda ag = library.getAgendaByID(agendaID);
  if (ag == null) return;
  AgendaItem it = ag.getItemByID(itemID);
  if (it == null) return;

  performDeleteItem(ag, it);
 }

 /**
  * Receives an upload agenda message and processes it.
  */
 private void receiveUploadAgendaMessage(DataInputStream in)
     throws IOException
 {
  long uploadID = in.readLong();
  byte messageType = in.readByte();
  Object key = new Long(uploadID);

  AgendaUpload ul;
  int agendaID;
  long receivedSize;

  switch (messageType)
  {
   case 2:
    agendaID = in.readInt();
    ul = (AgendaUpload)uploads.get(key);
    if (ul != null) ul.start(agendaID);
    break;

   case 4:
    receivedSize = in.readLong();
    ul = (AgendaUpload)uploads.get(key);
    if (ul != null) ul.ack(receivedSize);
    break;
  }
 }

 /**
  * Receives a download agenda message and processes it.
  */
 private void receiveDownloadAgendaMessage(DataInputStream in)
     throws IOException
 {
  long downloadID = in.readLong();
  byte messageType = in.readByte();
  Object key = makeDownloadKey(downloadID);

  Download dl;
  int agendaID;
  String path;
  long size;
  long crc32;
  Agenda ag;

  switch (messageType)
  {
   case 1:
    agendaID = in.readInt();
    path = in.readUTF();
    size = in.readLong();
    ag = library.getAgendaByID(agendaID);
    if (ag == null) return;
    dl = new Download(ag, new File(path), size);
    downloads.put(key, dl);
    break;

   case 3:
    dl = (Download)downloads.get(key);
    if (dl != null) dl.receive(in);
    break;

   case 5:
    dl = (Download)downloads.remove(key);
    if (dl != null)
    {
     crc32 = in.readLong();
     dl.finish(crc32);
    }
    break;

   case 6:
    dl = (Download)downloads.remove(key);
    if (dl != null) dl.halt();
    break;
  }
 }

 /**
  * Receives a download file message and processes it.
  */
 private void receiveDownloadFileMessage(DataInputStream in)
     throws IOException
 {
  long downloadID = in.readLong();
  byte messageType = in.readByte();
  Object key = makeDownloadKey(downloadID);

  Download dl;
  int agendaID, fileID;
  String path;
  long size;
  long crc32;

  switch (messageType)
  {
   case 1:
    agendaID = in.readInt();
    fileID = in.readInt();
    path = in.readUTF();
    size = in.readLong();

    Agenda ag = library.getAgendaByID(agendaID);
    if (ag == null) return;
    AgendaItem it = ag.getItemByID(fileID);
    if (it == null || !(it instanceof AgendaFile)) return;
    AgendaFile file = (AgendaFile)it;

    dl = new Download(ag, file, new File(path), size);
    downloads.put(key, dl);
    break;

   case 3:
    dl = (Download)downloads.get(key);
    if (dl != null) dl.receive(in);
    break;

   case 5:
    dl = (Download)downloads.remove(key);
    if (dl != null)
    {
     crc32 = in.readLong();
     dl.finish(crc32);
    }
    break;

   case 6:
    dl = (Download)downloads.remove(key);
    if (dl != null) dl.halt();
    break;
  }
 }

 /**
  * Receives a download agenda definition message and processes it.
  */
 private void receiveDownloadDefinitionMessage(DataInputStream in)
     throws IOException
 {
  long downloadID = in.readLong();
  byte messageType = in.readByte();
  Object key = makeDownloadKey(downloadID);

  Download dl;
  int agendaID;
  long size;
  long crc32;

  switch (messageType)
  {
   case 1:
    agendaID = in.readInt();
    size = in.readLong();
    Agenda ag = library.getAgendaByID(agendaID);
    if (ag == null) return;
    dl = new Download(ag, size);
    downloads.put(key, dl);
    break;

   case 3:
    dl = (Download)downloads.get(key);
    if (dl != null) dl.receive(in);
    break;

   case 5:
    dl = (Download)downloads.remove(key);
    if (dl != null)
    {
     crc32 = in.readLong();
     dl.finish(crc32);
     byte[] data = dl.getReceivedData();
     if (data != null)
      performDefineAgenda(dl.getAgenda(), new ByteArrayInputStream(data));
    }
    break;

   case 6:
    dl = (Download)downloads.remove(key);
    if (dl != null) dl.halt();
    break;
  }
 }

 /**
  * Receives an activate agenda message and processes it.
  */
 private void receiveActivateAgendaMessage(DataInputStream in)
     throws IOException
 {
  int agendaID = in.readInt();
  short requester = in.readShort();

  Agenda ag = library.getAgendaByID(agendaID);
  if (ag == null) return;
  if (library.isActiveAgenda(ag)) return;
  library.activateAgenda(ag, requester);
 }

 /**
  * Receives a deactivate agenda message and processes it.
  */
 private void receiveDeactivateAgendaMessage(DataInputStream in)
     throws IOException
 {
  int agendaID = in.readInt();
  short requester = in.readShort();

  Agenda ag = library.getAgendaByID(agendaID);
  if (ag == null) return;
  library.deactivateAgenda(ag, requester);
 }

 /**
  * Receives a autoload agenda message and processes it.
  */
 private void receiveAutoloadAgendaMessage(DataInputStream in)
     throws IOException
 {
  int agendaID = in.readInt();
  short requester = in.readShort();

  Agenda ag = library.getAgendaByID(agendaID);
  if (ag == null) return;
  if (library.isAgendaAutoloaded(ag)) return;
  library.autoloadAgenda(ag, requester);
 }

 /**
  * Receives a request edit agenda message and processes it.
  */
 private void receiveRequestEditAgendaMessage(DataInputStream in)
     throws IOException
 {
  int agendaID = in.readInt();
  short requester = in.readShort();

  Agenda ag = library.getAgendaByID(agendaID);
  if (ag == null) return;

  ClientInfo ci = clients.get(requester);
  if (ci == null) return;

  boolean granted = false;
  if (isMe(ag.getEditor()))
  {
   int resp = ModalDialog.showConfirmDialogTimeout(10, this,
    i18n.getString(StringsProperties.AGENDABEAN_CONTROLREQUESTQUESTION,
    ci.getDisplayName()),
    i18n.getString(StringsProperties.AGENDABEAN_CONTROLREQUESTTITLE),
    0, 3, null);
   if (resp != 1) granted = true;
  }
  sendRespondEditAgendaMessage(ag, granted, requester);
 }

 /**
  * Receives a respond edit agenda message and processes it.
  */
 private void receiveRespondEditAgendaMessage(DataInputStream in)
     throws IOException
 {
  boolean granted = in.readBoolean();
  short editor = in.readShort();

  if (!granted && !isMe(editor))
  {
   ClientInfo ci = clients.get(editor);
   if (ci == null) return;

   ModalDialog.showMessageDialog(this,
    i18n.getString(StringsProperties.AGENDABEAN_CONTROLREQUESTREFUSEDMESSAGE,
    ci.getDisplayName()),
    i18n.getString(StringsProperties.AGENDABEAN_CONTROLREQUESTREFUSEDTITLE),
    2);
  }

 }

 /**
  * Receives an edit agenda message and processes it by changing the editor
  * of the agenda specified. The editor is the client that currently has
  * controls for editing the agenda.
  */
 private void receiveEditAgendaMessage(DataInputStream in)
     throws IOException
 {
  int agendaID = in.readInt();
  short editor = in.readShort();

  Agenda ag = library.getAgendaByID(agendaID);
  if (ag == null) return;

  ag.setEditor(editor);
 }

 /**
  * Receives a start timer message and processes it.
  */
 private void receiveStartTimerMessage(DataInputStream in)
     throws IOException
 {
  int agendaID = in.readInt();
  int nodeID = in.readInt();
  int duration = in.readInt();

  Agenda ag = library.getAgendaByID(agendaID);
  if (ag == null) return;
  AgendaItem it = ag.getItemByID(nodeID);
  if (!(it instanceof AgendaNode)) return;
  ag.startTimer((AgendaNode)it, duration);
 }

 /**
  * Receives a stop timer message and processes it.
  */
 private void receiveStopTimerMessage(DataInputStream in)
     throws IOException
 {
  int agendaID = in.readInt();
  int nodeID = in.readInt();

  Agenda ag = library.getAgendaByID(agendaID);
  if (ag == null) return;
  AgendaItem it = ag.getItemByID(nodeID);
  if (!(it instanceof AgendaNode)) return;
  ag.stopTimer((AgendaNode)it);
 }

 /**
  * Performs a new agenda command.
  *
  * @throws IOException  if an I/O error occurs.
  */
 private void performNewAgenda(int agendaID, String agendaName, short requester)
     throws IOException
 {
  if (agendaID != -1 &&
      library.getAgendaByID(agendaID) != null) return;
  Agenda ag = new Agenda(agendaName);
  ag.setID(agendaID);
  try
  {
   library.addAgenda(ag, requester);
  }
  catch (QuotaExceededException ex)
  {
   /* ignored -- the agenda is dropped */
  }
 }

 /**
  * Performs an upload agenda command.
  *
  * @throws IOException  if an I/O error occurs.
  */
 private void performUploadAgenda(File file, boolean suppressEdit)
     throws IOException
 {
  String[] parts = AgendaUtils.parseFileName(file);

  Agenda ag = new Agenda(parts[0]);
  AgendaUpload ul = new AgendaUpload(ag, file, suppressEdit);
  uploads.put(new Long(ul.getID()), ul);
  sendUploadAgendaRequestMessage(ul.getID(), ag.getName(), file.length());
 }

 /**
  * Performs an open agenda command.
  */
 private void performOpenAgenda(File file)
 {
  try
  {
   String[] parts = AgendaUtils.parseFileName(file);
   Agenda ag = new Agenda(parts[0], file);
   library.addAgenda(ag, (short)-32767);
  }
  catch (QuotaExceededException ex)
  {
   /* ignored */
  }
 }

 /**
  * Performs a change agenda command.
  */
 private void performChangeAgenda(Agenda agenda, String propertyName,
     String propertyValue)
 {
  AgendaProtocol.setProperty(agenda, propertyName, propertyValue);
 }

 /**
  * Performs a delete agenda command.
  */
 private void performDeleteAgenda(int agendaID, short requester)
 {
  Agenda ag = library.getAgendaByID(agendaID);
  if (ag == null) return;
  library.removeAgenda(ag, requester);
 }

 /**
  * Performs a new item command on an agenda.
  */
 private void performNewItem(Agenda agenda, AgendaItem item,
     AgendaItem parent, int index)
 {
  if (item instanceof AgendaFile)
  {
   agenda.addFile((AgendaFile)item, index);
  }
  else if (item instanceof AgendaNode)
  {
   AgendaNode node = (AgendaNode)item;
   if (parent != null)
   {
    if (parent instanceof AgendaTopic)
     ((AgendaTopic)parent).addNode(node, index);
    else if (parent instanceof AgendaAction &&
        node instanceof AgendaAction)
     ((AgendaAction)parent).addAction((AgendaAction)node, index);
   }
   else
   {
    agenda.addNode(node, index);
   }
  }
 }

 /**
  * Performs a change item command on an agenda.
  */
 private void performChangeItem(int agendaID, int itemID,
     String propertyName, String propertyValue)
 {
  Agenda ag = library.getAgendaByID(agendaID);
  if (ag == null) return;
  AgendaItem it = ag.getItemByID(itemID);
  if (it == null) return;
  AgendaProtocol.setProperty(it, propertyName, propertyValue);
 }

 /**
  * Performs a delete item command on an agenda.
  */
 private void performDeleteItem(Agenda agenda, AgendaItem item)
 {
  if (item instanceof AgendaFile)
  {
   agenda.removeFile((AgendaFile)item);
  }
  else if (item instanceof AgendaNode)
  {
   AgendaNode node = (AgendaNode)item;
   AgendaItem parent = node.getParent();
   if (parent != null)
   {
    if (parent instanceof AgendaTopic)
     ((AgendaTopic)parent).removeNode(node);
    else if (parent instanceof AgendaAction &&
        node instanceof AgendaAction)
     ((AgendaAction)parent).removeAction((AgendaAction)node);
   }
   else
   {
    agenda.removeNode(node);
   }
  }
 }

 /**
  * Performs a save file command on an agenda.
  *
  * @throws IOException  if an I/O error occurs.
  */
 private void performSaveFile(Agenda agenda, AgendaFile file,
     File destination)
     throws IOException
 {
  InputStream in = null;
  OutputStream out = null;

  try
  {
   out = new BufferedOutputStream(new FileOutputStream(destination));
   in = new BufferedInputStream(new FileInputStream(
    new File(file.getPath())));

   int bytesRead;
   byte[] buf = new byte[1024];
   while ((bytesRead = in.read(buf)) != -1)
    out.write(buf, 0, bytesRead);
   out.close();
  }
  finally
  {
   if (out != null)
   {
    try
    {
     out.close();
    }
    catch (IOException ex)
    {
    }
   }
   if (in != null)
   {
    try
    {
     in.close();
    }
    catch (IOException ex)
    {
    }
   }
  }
 }

 /**
  * Performs a define agenda command that is from a local file.
  */
 private void performDefineAgenda(Agenda agenda)
 {
  final Operation op = new LoadAgendaOperation(agenda,
   i18n.getString(StringsProperties.AGENDABEAN_OPENOPERATIONNAME,
   agenda.getName()));
  op.addOperationListener(new OperationAdapter()
  {
   public void progressFinished(OperationEvent e)
   {
    Operation op = e.getOperation();
    performEditAgenda((Agenda)op.getObject());
   }

   public void progressError(OperationEvent e)
   {
    ModalDialog.showMessageDialog(AgendaBean.this,
     i18n.getString(StringsProperties.AGENDABEAN_OPENAGENDAFAILEDMESSAGE),
     i18n.getString(StringsProperties.AGENDABEAN_OPENAGENDAFAILEDTITLE),
     0);
   }
  });
  op.start();
  OperationDialog.trackProgress(op, this);
 }

 /**
  * Performs a define agenda command that is from the network.
  */
 private void performDefineAgenda(Agenda agenda, InputStream in)
     throws IOException
 {
  agenda.load(in);
  if (client.isPlayback() && !isViewableByEveryone()) return;
  performEditAgenda(agenda);
 }

 /**
  * Switches the panel to edit a new agenda.
  */
 private void performEditAgenda(final Agenda agenda)
 {
  SwingRunnerSupport.invokeLater(new Runnable()
  {
   public void run()
   {
    Agenda ag = editorPanel.getAgenda();
    if (ag != agenda)
    {
     editorPanel.setAgenda(agenda);
     updateWindowTitle();

     if (ag != null && client.isConnected())
     {
      try
      {
       if (ag.getEditor() == client.getAddress())
        sendEditAgendaMessage(ag, (short)-32767);
       sendReleaseDefinitionMessage(ag);
      }
      catch (IOException ex)
      {
       ModalDialog.showMessageDialogAsync(-1,
        AgendaBean.this, i18n.getString(
        StringsProperties.AGENDABEAN_CLOSEAGENDAFAILEDMESSAGE),
        i18n.getString(StringsProperties.AGENDABEAN_CLOSEAGENDAFAILEDTITLE),
        0);
      }
     }
    }
    if (getView() == 1)
     setView(2);
    module.setVisible(true);

    /* Only check if not online or we're controlling the editable
     * agenda.
     */
    if (ag != agenda && (!isOnline() || isMe(agenda.getEditor())))
    {
     AgendaValidator.CompatibilityReport rep =
      AgendaValidator.checkCompatibility(agenda);
     StringBuffer msg = new StringBuffer();
     if (rep.isUnsupportedVersion())
     {
      msg.append(i18n.getString(
       StringsProperties.AGENDABEAN_AGENDACOMPATIBILITYUNSUPPORTEDVERSIONMESSAGE));
     }
     if (rep.hasUnknownCommands())
     {
      if (msg.length() != 0) msg.append("\n\n");
      msg.append(i18n.getString(
       StringsProperties.AGENDABEAN_AGENDACOMPATIBILITYUNKNOWNCOMMANDMESSAGE));
     }
     if (msg.length() != 0)
     {
      ModalDialog.showMessageDialogAsync(-1,
       AgendaBean.this, msg.toString(),
       i18n.getString(StringsProperties.AGENDABEAN_AGENDACOMPATIBILITYISSUETITLE),
       2);
     }
    }

    File f = agenda.getFile();
    if (f != null)
    {
     OpenDocumentAPI api = (OpenDocumentAPI)
      Imps.findBest(OpenDocumentAPI.class);
     if (api != null) api.documentOpened(f);
    }

    String prefix = module.getPrefix();
    Preferences prefs = module.getPreferences();
    if (client.isConnected() &&
        AgendaPreferences.isViewFunctionActivatesAgenda(prefix, prefs) &&
        canActivateAgenda(agenda))
    {
     try
     {
      sendActivateAgendaMessage(agenda);
     }
     catch (IOException ex)
     {
      ModalDialog.showMessageDialog(AgendaBean.this,
       i18n.getString(StringsProperties.AGENDABEAN_ACTIVATEAGENDAFAILEDMESSAGE),
       i18n.getString(StringsProperties.AGENDABEAN_ACTIVATEAGENDAFAILEDTITLE),
       0);
     }
    }
   }
  });
 }

    private void displayServiceError(byte command, String exceptionClassName, String exceptionMessage) {
        LogSupport.log(exceptionMessage);

        String msg;
        // The error arrives as a class name rather than an exception, so it is matched by name.
        // Any other name gets the general service message.
        if (exceptionClassName.equals(QuotaExceededException.class.getName())) {
            msg = i18n.getString(StringsProperties.AGENDABEAN_QUOTAEXCEEDEDMESSAGE);

        } else if (exceptionClassName.equals(ZipException.class.getName())) {
            msg = i18n.getString(StringsProperties.AGENDABEAN_BADZIPFILEMESSAGE);

        } else {
            msg = i18n.getString(StringsProperties.AGENDABEAN_SERVICEERRORMESSAGE);
        }

        ModalDialog.showMessageDialog(this,
                                      msg,
                                      i18n.getString(StringsProperties.AGENDABEAN_SERVICEERRORTITLE),
                                      JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Returns false when the given agenda is already active. A different active agenda blocks
     * activation unless its editor is the special address or this client.
     */
    private boolean canActivateAgenda(Agenda agenda) {
        //Scan for an active agenda
        Agenda ag = library.getActiveAgenda();

        if (ag == null) {
            //No active agenda
            return true;
        } else if (ag == agenda) {
            //The agenda is already active
            return false;
        } else {
            //Found a different active agenda
            short editor = ag.getEditor();

            //Allowed only for the special editor address or when I am the editor
            return ((editor == -32767) || isMe(editor));
        }
    }

    Quiz[] getQuizzes(File file)
            throws IOException {

        return contentCache.getQuizzes(file);
    }

    WhiteboardScreenNode getWhiteboard(File file)
            throws IOException {

        return contentCache.getWhiteboard(file);
    }

    /**
     * Caches quizzes and whiteboards read from files, reloading when a file's modification time
     * changes.
     */
    private static class EmbeddedContentCache {

        private HashMap quizLists = new HashMap();
        private HashMap screenModels = new HashMap();

        /**
         * One timestamp per file serves both quiz and whiteboard lookups. Either lookup reloads
         * only when this entry is missing or differs from the file's current modification time.
         */
        private HashMap modificationDates = new HashMap();


        public Quiz[] getQuizzes(File file)
                throws IOException {

            List list = (List)quizLists.get(file);
            Long mod = (Long)modificationDates.get(file);
            // The Long is unboxed here, so the numeric times are compared.
            if ((mod ==  null) || (file.lastModified() != mod))  {

                QuizModelAPI api = (QuizModelAPI)Imps.findBest(QuizModelAPI.class);
                if (api != null) {

                    Quiz[] qzs = api.readQuizLibrary(file);
                    // A null or empty read keeps any earlier cached list, yet the timestamp below
                    // is still recorded, so the file is not read again until it changes.
                    if ((qzs != null) && (qzs.length != 0)) {
                        list = Arrays.asList(qzs);
                        quizLists.put(file, list);
                    }
                }
                modificationDates.put(file, new Long(file.lastModified()));
            }

            if (list != null) {
                // A new array is built on each call, so callers may change it without touching the
                // cache. The result is never null.
                return (Quiz[])list.toArray(new Quiz[0]);
            } else {
                return new Quiz[0];
            }
        }

        public WhiteboardScreenNode getWhiteboard(File file)
                throws IOException {

            WhiteboardScreenNode root = (WhiteboardScreenNode)screenModels.get(file);
            Long mod = (Long)modificationDates.get(file);
            if ((mod ==  null) || (file.lastModified() != mod))  {

                WhiteboardModelAPI api = (WhiteboardModelAPI)Imps.findBest(WhiteboardModelAPI.class);
                if (api != null) {

                    root = api.readWhiteboard(file);
                    screenModels.put(file, root);

                }
                modificationDates.put(file, new Long(file.lastModified()));
            }

            // May be null when no whiteboard model is available and nothing was cached for this
            // file.
            return root;
        }
    }

    /**
     * A single agenda upload.  Manages ACK pacing of the stream.
     *
     */
    private class AgendaUpload extends Transfer {

        private File file;
        private long id;
        private boolean suppressEdit;
        private InputStream inputStream;
        private long ackSize;


        public AgendaUpload(Agenda agenda, File file, boolean suppressEdit) {
            super(agenda, 1);

            this.file = file;

            id = newUploadID();
            this.suppressEdit = suppressEdit;

            setBufferSize(400);
            // Starts at the file's current length. It is refreshed on every read, so a growing
            // file extends the transfer.
            setTransferSize(file.length());
        }


        public long getID() {
            return id;
        }

        public Agenda getAgenda() {
            return (Agenda)getObject();
        }


        public void start(int agendaID)
                throws IOException {

            // The stream is opened before the agenda is registered, so a missing file throws
            // before the library changes.
            inputStream = new BufferedInputStream(new FileInputStream(file));

            try {
                Agenda ag = getAgenda();
                // The ID is set before the agenda joins the library, and the library entry exists
                // before super.start() begins streaming.
                ag.setID(agendaID);
                ag.addTransfer(this);

                // When the library rejects the agenda for quota, super.start() is never reached
                // and the transfer does not run.
                library.addAgenda(ag, client.getAddress());

                module.setVisible(true);
                super.start();

            } catch (QuotaExceededException ex) {
                //Ignore
                cleanup();
                inputStream.close();
            }
        }


        public int read(byte[] buffer)
                throws IOException {

            //Grow transfer size if the underlying file increases size
            setTransferSize(file.length());

            return inputStream.read(buffer);
        }

        public void write(byte[] buffer, int offset, int length)
                throws IOException {

            sendUploadAgendaDataMessage(id, buffer, offset, length);
        }


        /**
         * Holds the lock from sending the ack request until wait() releases it, so an ack()
         * arriving on another thread cannot run before the wait begins and be lost. Returns 0 when
         * the request cannot be sent or the wait is interrupted.
         */
        public synchronized long waitFor() {
            try {
                // Reset first so a size from the previous round is never returned.
                ackSize = 0;

                sendUploadAgendaAckMessage(id);
                wait();

            } catch (IOException ex) {
            } catch (InterruptedException ex) {}

            return ackSize;
        }

        /**
         * Must stay synchronized because notifyAll() needs the monitor, and it is what wakes the
         * thread blocked in waitFor().
         */
        public synchronized void ack(long ackSize) {
            this.ackSize = ackSize;

            notifyAll();
        }


        public void close()
                throws IOException {

            inputStream.close();
        }

        public void completed(long crc32)
                throws IOException {

            // An IOException from the completion message propagates to the caller. Only a failure
            // of the follow-up definition request below is shown in a dialog.
            sendUploadAgendaCompleteMessage(id, crc32);

            //Request the agenda definition so it can be displayed
            try {
                String prefix = module.getPrefix();
                Preferences prefs = module.getPreferences();

                // The definition is requested only when editing was not suppressed for this upload
                // and the open preference asks for the agenda to be shown.
                if (!suppressEdit && AgendaPreferences.isOpenFunctionDisplaysAgenda(prefix, prefs)) {

                    Agenda ag = getAgenda();
                    sendDownloadDefinitionRequestMessage(newDownloadID(), ag);
                }

            } catch (IOException ex) {
                ModalDialog.showMessageDialog(AgendaBean.this,
                                              i18n.getString(StringsProperties.AGENDABEAN_DEFINEAGENDAFAILEDMESSAGE),
                                              i18n.getString(StringsProperties.AGENDABEAN_DEFINEAGENDAFAILEDTITLE),
                                              JOptionPane.ERROR_MESSAGE);
            }
        }

        public void canceled()
                throws IOException {

            sendUploadAgendaCancelMessage(id);

            //Remove the incomplete agenda
            Agenda ag = getAgenda();
            // The transfer is detached before the agenda leaves the library.
            ag.removeTransfer(this);

            library.removeAgenda(ag, client.getAddress());
        }

        public void error(IOException exception) {}

        public void cleanup() {
            getAgenda().removeTransfer(this);
            // The map is keyed by Long, so the id is boxed to match the key.
            uploads.remove(new Long(id));
        }
    }

    /**
     * A single agenda or file transfer.  Manages streaming of the incoming
     * data to a file or memory buffer.
     *
     */
    private static class Download {

        private Agenda agenda;
        private AgendaFile file;
        private File destination;
        private long size;

        private OutputStream outputStream;
        private CRC32 crc32 = new CRC32();
        private long bytesReceived;

        public Download(Agenda agenda, long size)
                throws IOException {
            this(agenda, null, null, size);
        }

        public Download(Agenda agenda, File destination, long size)
                throws IOException {
            this(agenda, null, destination, size);
        }

        public Download(AgendaFile file, File destination, long size)
                throws IOException {
            this(null, file, destination, size);
        }

        private Download(Agenda agenda, AgendaFile file, File destination, long size)
                throws IOException {
            this.agenda = agenda;
            this.file = file;
            this.destination = destination;
            this.size = size;

            try {
                if (destination != null) {
                    outputStream = new BufferedOutputStream(new FileOutputStream(destination));
                } else {
                    // With no destination the data is buffered in memory, presized to the expected
                    // length. The size must fit in an int.
                    outputStream = new ByteArrayOutputStream((int)size);
                }

            } catch (IOException ex) {
                // On failure any partly created destination is deleted and the exception is
                // rethrown, so nothing is left behind.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ioe) {}
                }
                if ((destination != null) && destination.exists()) {
                    destination.delete();
                }
                throw ex;
            }
        }


        public Agenda getAgenda() {
            return agenda;
        }

        /**
         * Returns null for downloads written to a file. It also returns null after halt() or a
         * checksum mismatch, since both clear the stream.
         */
        public byte[] getReceivedData() {
            if (outputStream instanceof ByteArrayOutputStream) {
                return ((ByteArrayOutputStream)outputStream).toByteArray();
            } else {
                return null;
            }
        }

        public void receive(InputStream inputStream)
                throws IOException {

            // Each chunk read is written, added to the checksum and counted, so the checksum
            // covers exactly the bytes written. Reading stops only at end of stream.
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, bytesRead);

                crc32.update(buf, 0, bytesRead);

                bytesReceived += bytesRead;
            }
        }

        public void finish(long crc32Value) {
            try {
                outputStream.close();
            } catch (IOException ex) {}

            // A zero checksum means the sender supplied none, so the data is kept unchecked.
            if (crc32Value == 0) {
                LogSupport.log("No checksum to check against");

            } else if (crc32.getValue() != crc32Value) {
                // The public constructors set only one of file and agenda, so the log names
                // whichever this download carries.
                if (file != null) {
                    LogSupport.log("Checksums do not match for downloaded file: " + file.getName());
                } else {
                    LogSupport.log("Checksums do not match for downloaded agenda: " + agenda.getName());
                }

                //Ignore the download
                outputStream = null;
                if (destination != null) {
                    destination.delete();
                }
            }
        }

        public void halt() {
            try {
                outputStream.close();
            } catch (IOException ex) {}

            //Ignore the download
            outputStream = null;
            if (destination != null) {
                destination.delete();
            }
        }
    }

    private class CommandTransferable implements Transferable {

        private DataFlavor[] flavors = { EditorPanel.commandFlavor };
        private Class commandInterface;


        public CommandTransferable(Class commandInterface) {
            // A null interface stands for the compound action.
            this.commandInterface = commandInterface;
        }


        public DataFlavor[] getTransferDataFlavors() {
            // A copy is returned so callers cannot change the supported flavors.
            return flavors.clone();
        }


        public boolean isDataFlavorSupported(DataFlavor flavor) {
            for (int i = 0 ; i < flavors.length; i++) {
                if (flavors[i].equals(flavor)) {
                    return true;
                }
            }

            return false;
        }

        public Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException, IOException {

            if (flavor.equals(EditorPanel.commandFlavor)) {
                return new EditorPanel.CommandSelection(commandInterface);

            } else {
                throw new UnsupportedFlavorException(flavor);
            }
        }
    }

    private class ActionDialog extends EasyDialog {

        private boolean palette = false;

        private CTree actionList;

        private JButton cancelButton;
        private JButton addButton;


        public ActionDialog(boolean palette) {
            // Modal only in dialog form, while the palette is modeless. The palette hides on close
            // so the same instance can be shown again; the dialog is disposed.
            super(AgendaBean.this, "", !palette);
            setResizable(true);
            setDefaultCloseOperation(palette ? HIDE_ON_CLOSE : DISPOSE_ON_CLOSE);
            setInsets(null);

            if (palette) {
                getRootPane().putClientProperty("Window.style", "small");
            }

            this.palette = palette;

            setTitle(i18n.getString(palette ? StringsProperties.AGENDABEAN_ADDACTIONPALETTETITLE
                                            : StringsProperties.AGENDABEAN_ADDACTIONDIALOGTITLE));


            //Add the actions, grouped into their categories

            DefaultMutableTreeNode root = new DefaultMutableTreeNode();

            ActionGroup[] grps = Actions.getGroups();
            for (int i = 0; i < grps.length; i++) {
                ActionGroup grp = grps[i];

                DefaultMutableTreeNode node = new DefaultMutableTreeNode(grp);
                root.add(node);

                ActionInfo[] acts = grp.getActions();
                for (int j = 0; j < acts.length; j++) {
                    ActionInfo act = acts[j];

                    node.add(new DefaultMutableTreeNode(act));
                }
            }

            //Add the compound action placeholder
            root.add(new DefaultMutableTreeNode(null));      //A null object is a placeholder


            // The hidden root also has a null user object, but it is never shown or selected, so
            // only the placeholder row acts as the compound action.
            actionList = new CTree(root);
            actionList.setRootVisible(false);
            actionList.setShowsRootHandles(true);
            actionList.setRowHeight(18);
            actionList.setCellRenderer(new ActionRenderer());
            actionList.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

            actionList.addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent e) {
                    // Double-click adds the selection in both palette and dialog form.
                    if (e.getClickCount() == 2) {
                        doAdd();
                    }
                }
            });


            //Drag & drop from the tree
            if (palette) {
                actionList.setDragEnabled(true);

                actionList.setTransferHandler(new TransferHandler() {
                    public int getSourceActions(JComponent component) {
                        return COPY;
                    }

                    protected Transferable createTransferable(JComponent component) {
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode)actionList.getLastSelectedPathComponent();

                        if (node != null) {
                            Object obj = node.getUserObject();
                            if (obj instanceof ActionInfo) {
                                // Dragging a group node produces no transferable, so groups cannot
                                // be dropped.
                                Class cmd = ((ActionInfo)obj).getCommandInterface();

                                return new CommandTransferable(cmd);

                            } else if (obj == null) {
                                //Null for the compound action
                                return new CommandTransferable(null);
                            }
                        }

                        return null;
                    }
                });
            }


            JScrollPane sp = new JScrollPane(actionList,
                                             JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                             JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            sp.setPreferredSize(new Dimension(250, 320));

            // The bottom rule separates the list from the buttons, which the palette does not
            // have.
            int bottom = palette ? 0 : 1;
            sp.setBorder(BorderFactory.createMatteBorder(0, 0, bottom, 0, Color.LIGHT_GRAY));

            setContent(sp);


            //Add the buttons if the palette is not being used
            if (!palette) {

                cancelButton = makeButton(0);
                addCancelButton(cancelButton);

                addButton = new JButton(i18n.getString(StringsProperties.AGENDABEAN_ADDACTIONDIALOGBUTTON));
                // Stays disabled until the selection listener sees an action or the compound
                // placeholder. Selecting a group keeps it off.
                addButton.setEnabled(false);

                addActionButton(addButton, true);


                //Register the buttons with their actions
                actionList.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
                    public void valueChanged(TreeSelectionEvent e) {
                        boolean en = false;

                        DefaultMutableTreeNode node = (DefaultMutableTreeNode)actionList.getLastSelectedPathComponent();
                        if (node != null) {
                            Object obj = node.getUserObject();
                            en = ((obj == null) || (obj instanceof ActionInfo));
                        }

                        addButton.setEnabled(en);
                    }
                });

                addButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        setVisible(false);

                        if (!palette) {
                            dispose();
                        }

                        doAdd();
                    }
                });
            }
        }


        private void doAdd() {

            //Find the action selected
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)actionList.getLastSelectedPathComponent();
            if (node == null) {
                return;
            }

            Class cmd = null;
            Object obj = node.getUserObject();
            // Group nodes fall through to the return below, so only actions and the compound
            // placeholder are added.
            if (obj == null) {
                //Null for the compound action
                cmd = null;

            } else if (obj instanceof ActionInfo) {
                cmd = ((ActionInfo)obj).getCommandInterface();

            } else {
                return;     //Cannot add anything else!
            }


            // The palette stays open after adding, while the dialog hides.
            if (!palette) {
                setVisible(false);
            }

            //Invoke the add to the agenda directly
            doAddAction(cmd);
        }




        private class ActionRenderer extends DefaultTreeCellRenderer {

            public Component getTreeCellRendererComponent(JTree tree,
                                                          Object value,
                                                          boolean selected,
                                                          boolean expanded,
                                                          boolean leaf,
                                                          int row,
                                                          boolean focused) {

                super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focused);

                // Every node in this tree is a DefaultMutableTreeNode, so the cast holds.
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;

                Object obj = node.getUserObject();
                // Checked first because the compound placeholder has no object to supply a name or
                // icon.
                if (obj == null) {
                    //Null for the compound action
                    setText(i18n.getString(StringsProperties.AGENDATOOLBAR_COMPOUNDACTIONITEM));
                    setIcon(i18n.getIcon(StringsProperties.AGENDABEAN_COMPOUNDACTIONICON));

                } else if (obj instanceof ActionGroup) {
                    ActionGroup grp = (ActionGroup)obj;

                    setText(grp.getDisplayName());
                    setIcon(grp.getIcon());

                } else if (obj instanceof ActionInfo) {
                    ActionInfo act = (ActionInfo)obj;

                    setText(act.getDisplayName());
                    setIcon(null);
                }

                return this;
            }
        }
    }
}
