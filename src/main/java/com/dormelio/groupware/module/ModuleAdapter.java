package com.dormelio.groupware.module;

import com.dormelio.groupware.GroupwareDebug;
import com.dormelio.gui.ManagedHotKey;
import com.dormelio.gui.Mnemonic;
import com.dormelio.gui.component.PreferencesPanelOwner;
import com.dormelio.gui.event.ModalDialogAsyncRequest;
import com.dormelio.jinx.Client;
import com.dormelio.util.Debug;
import com.dormelio.util.Preferences;
import com.dormelio.util.log.LogSupport;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

/**
 * <p>
 * Adapter class for modules, implementing most of the required functionality.
 * Subclasses need only implement the configure() methods and, if they need UI,
 * the configure methods should create it.
 * </p>
 * <p>
 * Subclasses that want to take advantage of the registration capabilities
 * provided by this class (e.g. registerInterfaceItem()) should register their
 * data items in their constructor.
 * </p>
 * <p>
 * The module's content bean is set with setBean(). Auxiliary or extra
 * interface items are registered with registerInterfaceItem() and added to
 * the ModularApp on install.
 * </p>
 */
public abstract class ModuleAdapter
	implements Module, PropertyChangeListener, PreferencesPanelOwner
{
	/** The ModularApp instance being used. */
	protected ModularApp app = null;

	/** The bean for this module (registerered with the ModularApp.) */
	private ApplicationBean bean = null;

	/** The name of this module. */
	private String modName = null;

	/** The icon for this module. */
	private Icon icon = null;

	/** List of interface items to register with the application. */
	private ArrayList interfaceItems = new ArrayList();

	/** List of hot keys to register with the application. */
	private ArrayList hotKeys = new ArrayList();

	/** List of notifications to register with the application. */
	private ArrayList notifications = new ArrayList();

	/** List of preference listeners to register with the application. */
	private ArrayList prefListeners = new ArrayList();

	/** Toggles whether this is a transient module or not. */
	private boolean transientModule = false;

	/** The column to be added to the participant list. */
	private ParticipantInfoColumn column = null;

	/** Should the column be automatically made visible/hidden? */
	private boolean autoShowColumn = false;

	/** Used to determine if we're making a recursive call to ourselves. */
	private boolean recursive = false;

	/** The type (Document, Interaction, Independent, etc.). */
	private int moduleType = MOD_HIDDEN;

	/** The selection listener. */
	private ParticipantSelectionListener selectionListener = null;

	/** Flags this module as being non-linear or not. */
	private boolean nonlinear = false;

	/** Flags this module as being in seek mode or not. */
	private boolean seeking = false;

	/** A default title for the module for menu items, etc. */
	private String title = null;

	/** A prefix to either limit the scope of some registrations or identify
	    some registrations as coming from this module. */
	private String prefix = null;

	/** A default mnemonic for the module for menu items, etc. */
	private Character mnemonic = null;

	/** The listeners for the module changing its UI components. */
	private ArrayList modStatusListeners = new ArrayList();

	/** True if already installed into a ModularApp */
	private boolean installed = false;

	/** Locks modStatusListeners for updating its add/remove. */
	private final Object modStatusLocker = new Object();

	/**
	 * Creates an adapter.
	 *
	 * @param name the module's name
	 */
	public ModuleAdapter(String name)
	{
		// The name also forms the edition option key "moduleType." + name that getModuleType()
		// consults, so it should not change once the module is attached.
		modName = name;
	}

	/**
	 * Registers an interface item to be registered with the
	 * ModularApp.
	 *
	 * @param   loc    the location (menu, toolbar, participant menu, etc.) for this item
	 * @param   type   the item type (visibility, action, etc.)
	 * @param   item   the menu or interface item (e.g. JMenuItem, JToolbar, etc.)
	 */
	protected void registerInterfaceItem(int loc, int type, Component item)
	{
		// Items are only collected here. install() hands them to the app, so an item registered
		// after install() is not shown until the next install. uninstall() still passes it to
		// removeInterfaceItem.
		interfaceItems.add(new ModuleInterfaceItemInfo(loc, type, item));
	}

	/**
	 * Registers a hot key to be registered with the application.
	 *
	 * @param   name   the name of the hot key (name displayed to the user)
	 * @param   desc   the description of the hot key (help for the keystroke)
	 * @param   action an optional action to run when the keystroke is generated
	 * @param   key    the default key
	 * @param   mod    the default modifiers
	 *
	 * @see     ModularApp#registerHotKey(Module, String, String, Runnable, int, int)
	 */
	protected void registerHotKey(String name, String desc,
		Runnable action, int key, int mod)
	{
		// The ManagedHotKey handle stays null until install() registers the key with the app, so
		// getHotKey() returns null before then.
		hotKeys.add(new ModuleHotKeyInfo(name, desc, action, key, mod));
	}

	/**
	 * Registers a column to be added to the participant info list.  The column
	 * is shown and hidden automatically along with the module.
	 *
	 * @param   col    the column to add
	 */
	protected void registerUserInfoColumn(ParticipantInfoColumn col)
	{
		// This overload always ties the column to the module's visibility; setVisible() then shows
		// or hides it on each real visibility change.
		column = col;
		autoShowColumn = true;
	}

	/**
	 * Registers a column to be added to the participant info list.  The column
	 * is shown and hidden automatically along with the module if requested.
	 *
	 * @param   col    the column to add
	 * @param   autoShow should the column appear when the module is actually
	 *                 active?
	 */
	protected void registerUserInfoColumn(ParticipantInfoColumn col,
		boolean autoShow)
	{
		column = col;
		autoShowColumn = autoShow;
	}

	/**
	 * Registers an icon for the module.  The icon can be optionally
	 * provided by subclasses to their implementations of getIcon.
	 *
	 * @param icon the icon to be used for the module
	 */
	protected void registerIcon(Icon icon)
	{
		this.icon = icon;
	}

	/**
	 * Registers the type of the module. The initial value is MOD_HIDDEN.
	 *
	 * @param type the type to register
	 *
	 * @see #getModuleType()
	 * @see ModuleConstants#MOD_HIDDEN
	 * @see ModuleConstants#MOD_STATUS
	 * @see ModuleConstants#MOD_CONTENT
	 * @see ModuleConstants#MOD_INTERACTION
	 * @see ModuleConstants#MOD_MULTIMEDIA
	 */
	protected void registerModuleType(int type)
	{
		moduleType = type;
	}

	/**
	 * Registers a selection listener for the application.  A selection
	 * listener is sent ParticipantSelectEvents when the user's clicks
	 * various things in the user list.
	 *
	 * @param lst the listener
	 */
	protected void registerSelectionListener(
		ParticipantSelectionListener lst)
	{
		selectionListener = lst;
	}

	/**
	 * Registers a notification with the application.  Notifications
	 * are pieces of information from the program back to the user via
	 * a popup window.  They are under user control and may be turned
	 * on/off.
	 *
	 * @param name           the short name of the notification
	 * @param displayName    the name displayed on the form (null to hide it)
	 * @param enabledByDefault enable this notification by default? (ignored if
	 *                              already registered)
	 *
	 * @see                  #postNotification
	 */
	protected void registerNotification(String name, String displayName,
		boolean enabledByDefault)
	{
		// Nothing is checked for duplicates here. An entry with a null name is kept but skipped by
		// install().
		notifications.add(new NotificationInfo(name, displayName,
			enabledByDefault));
	}

	/**
	 * Creates and displays a notification bean. If the module has not been
	 * associated with an application or is seeking, does nothing.
	 *
	 * @param name    the name of an existing notification (see notifications)
	 * @param message the message to be displayed
	 * @param timeout the length of time before the user is automatically
	 *        rejected or approved, if zero no timeout is used, the option to
	 *        default the response (approve or reject) must also be enabled for
	 *        the timeout to be used
	 *
	 * @return A request object which may be saved to query the response at a
	 *         later time or null if the notification is disabled or the module
	 *         is not associated with an application. Be <b>very</b> careful
	 *         about saving and deferring polling since <b>at most one
	 *         notification may be active for a given name at any time</b>. If
	 *         another notification with the same name is used while this one is
	 *         displayed to the user, only that notification will be displayed
	 *         and this instance will be rejected.
	 *
	 * @see         #registerNotification
	 */
	protected ModalDialogAsyncRequest postNotification(
		String name, String message, int timeout)
	{
		// The key must match the one install() registers, prefix + "." + name. With a null prefix
		// Java concatenation yields "null." + name on both sides, so the two still agree. Returns
		// null while seeking, even if the notification is enabled.
		if (app != null && !isSeeking())
			return app.postNotification(
				prefix + "." + name, message, timeout);
		return null;
	}

	/**
	 * Retrieves a previously registered hot key by name
	 *
	 * @param name the name of the hot key used in the registration
	 *
	 * @return     the hot key or null if not found
	 */
	protected ManagedHotKey getHotKey(String name)
	{
		// Linear scan; with duplicate names the first registration wins. A null name throws
		// NullPointerException.
		Iterator i = hotKeys.iterator();
		while (i.hasNext())
		{
			ModuleHotKeyInfo inf = (ModuleHotKeyInfo) i.next();
			if (name.equals(inf.name))
				return inf.hotKey;
		}
		return null;
	}

	/**
	 * Registers a plain, nonmneumonic title that can be used by
	 * the main program when you have a menu, etc.
	 *
	 * @param   title the title
	 *
	 * @see     #getTitle()
	 */
	protected void registerTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Registers a default mnemonic that can be used by the main
	 * program when you have a menu, etc.
	 *
	 * @param   mnemonic the mnemonic
	 *
	 * @see     #registerTitleAndMnemonic(String,char)
	 * @see     ModularApp#setModuleMnemonic
	 */
	protected void registerMnemonic(char mnemonic)
	{
		// Boxed so that null can mean "no mnemonic registered"; install() skips setModuleMnemonic
		// in that case.
		this.mnemonic = new Character(mnemonic);
	}

	/**
	 * Registers both a plain, nonmneumonic title that can be used by
	 * the main program  when you have a menu, etc, and a default mnemonic
	 * for that title.
	 *
	 * @param   title    the title
	 * @param   mnemonic the mnemonic
	 *
	 * @see     #registerMnemonic(char)
	 * @see     #registerTitleAndMnemonic(String)
	 * @see     ModularApp#setModuleMnemonic
	 */
	protected void registerTitleAndMnemonic(String title, char mnemonic)
	{
		this.title = title;
		this.mnemonic = new Character(mnemonic);
	}

	/**
	 * Registers both a plain, nonmneumonic title that can be used by
	 * the main program  when you have a menu, etc, and a default mnemonic
	 * for that title.  These are parsed from 'mixed' using
	 * Mnemonic.getText() and Mnemonic.getMnemonic().
	 *
	 * @param   mixed the title
	 *
	 * @see     #registerTitleAndMnemonic(String,char)
	 * @see     #registerTitle(String)
	 * @see     #registerMnemonic(char)
	 * @see     Mnemonic#getText
	 * @see     Mnemonic#getMnemonic
	 */
	protected void registerTitleAndMnemonic(String mixed)
	{
		title = Mnemonic.getText(mixed);
		mnemonic = new Character(Mnemonic.getMnemonic(mixed));
	}

	/**
	 * Get the name of this module.  This should be overriden by
	 * subclasses to return the name to be registered with
	 * ModularApp.
	 *
	 * @return  the name of the module
	 */
	public String getModuleName()
	{
		return modName;
	}

	/**
	 * Returns the actual module component that needs to be added to
	 * ModularApp.
	 *
	 * @return  the module component
	 *
	 * @see     #setBean(ApplicationBean)
	 */
	public Component getComponent()
	{
		return bean;
	}

	/**
	 * Get the icon for this module.  Subclasses that want to provide an
	 * icon should implmenet the getIcon() method and return their
	 * custom icon if the registered icon is null.
	 *
	 * @return  the icon
	 *
	 * @see     #registerIcon(Icon)
	 */
	public Icon getIcon()
	{
		return icon;
	}

	/**
	 * Gets the widget's plain, nonmneumonic title.
	 *
	 * @return  the tile or null if this info has not been registered
	 *
	 * @see     #registerTitle
	 * @see     #registerTitleAndMnemonic(String,char)
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * Gets the type associated with this module (document associated,
	 * etc.)  An edition option "moduleType.&lt;name&gt;" overrides the
	 * registered type.  Unless registered this defaults to MOD_HIDDEN.
	 *
	 * @return  the type
	 *
	 * @see     #registerModuleType(int)
	 * @see     ModuleConstants#MOD_HIDDEN
	 * @see     ModuleConstants#MOD_STATUS
	 * @see     ModuleConstants#MOD_CONTENT
	 * @see     ModuleConstants#MOD_INTERACTION
	 * @see     ModuleConstants#MOD_MULTIMEDIA
	 */
	public int getModuleType()
	{
		// Before setApplication() there is no edition to consult, so the registered type is
		// returned.
		if (app != null)
		{
			try
			{
				// Any failure falls back to the registered type, including a non-Integer option
				// value (ClassCastException).
				Integer typeOverride = (Integer) app.getEditionOption("moduleType." + modName);
				if (typeOverride != null)
					return typeOverride.intValue();
			}
			catch (Throwable t)
			{
				// Fall back to the registered type.
			}
		}
		return moduleType;
	}

	/**
	 * Get the application to which this module is attached.
	 *
	 * @return  app the application managing this module or null
	 */
	public ModularApp getApplication()
	{
		return app;
	}

	/**
	 * By defualt there is no current state.
	 *
	 * @return null (no current state)
	 */
	public Object getCurrentState()
	{
		return null;
	}


	/**
	 * Retrieves the settings manager used by the module's application.  This
	 * may be used as the configuration manager or as the user preference
	 * manager or both -- it all depends on the application.
	 *
	 * @return  the preferences (may be null)
	 *
	 * @see #stop
	 */
	public Preferences getPreferences()
	{
		return app != null ? app.getPreferences() : null;
	}

	/**
	 * Gets a layout hint as defined in ModularApp.  This should be overridden
	 * to change the defaults provided here.
	 *
	 * @param   which the hint
	 * @return  the hint value (which may be null)
	 */
	public Object getLayoutHint(int which)
	{
		// Unknown keys return null, which the two-argument overload turns into its default.
		// Subclasses usually override a few keys and delegate the rest here.
		switch (which)
		{
			case LAYOUT_IS_CLOSABLE:
				// Closable and iconifiable are always opposites: a transient module can be closed
				// but not iconified, and a non-transient one the reverse.
				return isTransient() ? Boolean.TRUE : Boolean.FALSE;
			case LAYOUT_IS_RESIZABLE:
				return Boolean.TRUE;
			case LAYOUT_IS_MAXIMIZABLE:
				// This is a virtual call, so a subclass that overrides only LAYOUT_IS_RESIZABLE
				// changes maximizable as well.
				return getLayoutHint(LAYOUT_IS_RESIZABLE);
			case LAYOUT_IS_ICONIFIABLE:
				return !isTransient() ? Boolean.TRUE : Boolean.FALSE;
			case LAYOUT_IS_INSET:
				return Boolean.TRUE;
			case LAYOUT_IS_ANCHORED:
				return Boolean.FALSE;
			case LAYOUT_WHILE_PRESENTING:
				return Boolean.FALSE;
			case LAYOUT_IS_REPARENTABLE:
				return Boolean.TRUE;
			case LAYOUT_BOUNDS_PERSIST:
				return Boolean.TRUE;
			case LAYOUT_IS_ALWAYS_ON_TOP:
				return Boolean.FALSE;
			case LAYOUT_EMPTY_WHEN_PRESENTED:
				return Boolean.TRUE;
			case LAYOUT_ON_ONE_DISPLAY:
				return Boolean.TRUE;
			case LAYOUT_REPOSITION_WHEN_SHOWN:
				return Boolean.FALSE;
			case LAYOUT_REPOSITION_WHEN_RESIZED:
				return Boolean.FALSE;
			case LAYOUT_REPACK_WHEN_SHOWN:
				return Boolean.FALSE;
			case LAYOUT_POSITION_AS_CONTENT:
				// Uses getModuleType(), so an edition override to MOD_MULTIMEDIA turns this hint
				// on too.
				return getModuleType() == MOD_MULTIMEDIA ? Boolean.TRUE : Boolean.FALSE;
			default:
				return null;
		}
	}

	/**
	 * Get a layout hint as defined in ModularApp.  This provides a facade for
	 * getLayoutHint() that turns the possibly null Boolean return values into
	 * boolean return values.
	 *
	 * @param   which the hint
	 * @param   defaultValue the hint default (if null is returned)
	 * @return  the hint value
	 *
	 * @see #getLayoutHint(int)
	 */
	public final boolean getLayoutHint(int which, boolean defaultValue)
	{
		Object result = getLayoutHint(which);
		if (result == null) return defaultValue;
		// A hint value that is not a Boolean throws ClassCastException here.
		return ((Boolean) result).booleanValue();
	}

	/**
	 * Gets command classes associated with this module and that should
	 * be included when the commands are generated for a help or menu
	 * tree.  The default implementation returns nothing.
	 *
	 * @return  the command classes or null
	 */
	public Class[] getCommandClasses()
	{
		return null;
	}


	/**
	 * Gets the ParticipantSelectionListener (as registered with
	 * registerSelectionListener) for this module.
	 *
	 * @return the registered listener or null
	 */
	public ParticipantSelectionListener getSelectionListener()
	{
		return selectionListener;
	}

	/**
	 * Adds a listener for module status changes.
	 *
	 * @param listener the listener to add
	 */
	public void addModuleUIStatusListener(ModuleUIStatusListener listener)
	{
		Debug.lockEnter(this, "addModuleUIStatusListener", "modStatusLocker",
			modStatusLocker);
		synchronized(modStatusLocker)
		{
			// Copy-on-write: the field is replaced with a new list rather than changed in place. A
			// fire already iterating the old list is unaffected, and adding the same listener
			// twice is ignored.
			if (!modStatusListeners.contains(listener))
			{
				ArrayList list = new ArrayList(modStatusListeners);
				list.add(listener);
				modStatusListeners = list;
			}
		}
		Debug.lockLeave(this, "addModuleUIStatusListener", "modStatusLocker",
			modStatusLocker);
	}

	/**
	 * Removes a listener for module status changes.
	 *
	 * @param listener the listener to remove
	 */
	public void removeModuleUIStatusListener(ModuleUIStatusListener listener)
	{
		Debug.lockEnter(this, "removeModuleUIStatusListener", "modStatusLocker",
			modStatusLocker);
		synchronized (modStatusLocker)
		{
			// Removing a listener that is not present leaves the list untouched.
			if (modStatusListeners.contains(listener))
			{
				ArrayList list = new ArrayList(modStatusListeners);
				list.remove(listener);
				modStatusListeners = list;
			}
		}
		Debug.lockLeave(this, "removeModuleUIStatusListener", "modStatusLocker",
			modStatusLocker);
	}

	/**
	 * Tests for whether or not there are listeners for status changes.
	 *
	 * @return true if there are listenrs
	 */
	public boolean hasModuleUIStatusListeners()
	{
		// Reads the current list without taking the lock; it may miss a change that is in
		// progress.
		return !modStatusListeners.isEmpty();
	}

	/**
	 * Fires a module status change to listeners.  Errors raised by a
	 * listener (including an invalid event element) are logged and do not
	 * stop delivery to the remaining listeners.
	 *
	 * @param ev the event
	 */
	public void fireModuleUIStatusListener(ModuleUIStatusEvent ev)
	{
		// Iterates the list as it was at the start of the call, so listeners added or removed
		// during delivery take effect only on the next fire.
		Iterator it = modStatusListeners.iterator();
		while (it.hasNext())
		{
			try
			{
				ModuleUIStatusListener listener = (ModuleUIStatusListener)
					it.next();
				switch (ev.getElement())
				{
					case 1:  // container
						listener.moduleContainerChanged(ev);
						break;
					case 2:  // parent
						listener.moduleParentChanged(ev);
						break;
					case 3:  // participant column
						listener.moduleColumnChanged(ev);
						break;
					case 4:  // menu
						listener.moduleMenuChanged(ev);
						break;
					case 5:  // participant menu
						listener.moduleParticipantMenuChanged(ev);
						break;
					case 6:  // toolbar
						listener.moduleToolbarChanged(ev);
						break;
					case 7:  // status bar
						listener.moduleStatusBarChanged(ev);
						break;
					case 8:  // auxiliary controller
						listener.moduleAuxControllerChanged(ev);
						break;
					case 9:  // auxiliary content
						listener.moduleAuxContentChanged(ev);
						break;
					default:
						// Thrown inside the try, so an unknown element code is logged once per
						// listener and no listener receives the event.
						throw new IllegalArgumentException(
							"Invalid UI element in status event: " + ev);
				}
			}
			catch (Throwable t)
			{
				LogSupport.exception(this, "fireModuleUIStatusListener", t, true);
			}
		}
	}

	/**
	 * Sets the application to which this module will be added.
	 * This method is not intended to be used by subclasses.
	 *
	 * @param   app the parent ModularApp to which this item is added
	 */
	public final void setApplication(ModularApp app)
	{
		// Must be called before install(), which uses app without a null check.
		this.app = app;
	}

	/**
	 * Invoked from the app when this module is added to the main program.
	 */
	public final void install()
	{
		// Set first because setVisible(true) below throws unless isInstalled() is already true.
		installed = true;

		// Add widget interface items and title/mnemonic

		if (title != null)
			app.setModuleTitle(this, title);

		if (mnemonic != null)
			app.setModuleMnemonic(this, mnemonic.charValue());

		Iterator it = interfaceItems.iterator();
		while (it.hasNext())
		{
			ModuleInterfaceItemInfo inf = (ModuleInterfaceItemInfo) it.next();
			// For non-transient modules only the visibility items are left out; every other item
			// type is always added.
			if (isTransient() || inf.type != UI_VISIBILITY_ITEM)
				app.addInterfaceItem(this, inf.loc, inf.type, inf.item);
		}

		// Register hot keys

		it = hotKeys.iterator();
		while (it.hasNext())
		{
			ModuleHotKeyInfo inf = (ModuleHotKeyInfo) it.next();
			// The returned handle is stored so that getHotKey() can find it later.
			inf.hotKey = app.registerHotKey(this, inf.name, inf.desc, inf.action,
				inf.defaultKey, inf.defaultMod);
		}

		// Register notifications we'll be using

		Iterator it1 = notifications.iterator();
		while (it1.hasNext())
		{
			NotificationInfo inf = (NotificationInfo) it1.next();
			if (inf.name != null)
				app.registerNotification(
					prefix + "." + inf.name, inf.displayName, inf.enabledByDefault);
		}

		// Listen to preference change events

		Preferences prefs = app.getPreferences();
		it = prefListeners.iterator();
		while (it.hasNext())
		{
			PrefListenerInfo inf = (PrefListenerInfo) it.next();
			// A null setting means the listener hears every setting change. The overload used here
			// has to match the one used in uninstall().
			if (inf.setting != null)
				prefs.addSettingChangeListener(inf.setting, inf.listener);
			else
				prefs.addSettingChangeListener(inf.listener);
		}

		// Set the visibility of the module based on the start state

		switch (getModuleType())
		{
			// Always show status modules

			case MOD_STATUS:
				// Precondition: a status module, and a non-transient content or interaction
				// module, must already have a bean when installed. Otherwise setVisible(true)
				// throws IllegalStateException. Hidden, multimedia and independent modules are
				// left hidden.
				setVisible(true);
				break;

			// Show non-transient content and interaction modules

			case MOD_CONTENT:
			case MOD_INTERACTION:
				if (!isTransient())
					setVisible(true);
				break;
		}

		// Finalize installation; start hook executed last

		installHook();
		// Runs after installHook() so the UI reflects whatever the hook set up.
		updateUI();
	}

	/**
	 * Reverses install(). The hook runs first, while the module is still marked installed and
	 * possibly visible. With no app, only the installed flag is cleared.
	 */
	public final void uninstall()
	{
		uninstallHook();

		if (app != null)
		{
			// setVisible(false) has no configured or installed precondition, so hiding here cannot
			// throw IllegalStateException.
			if (app.isModuleVisible(this))
				setVisible(false);

			Iterator it = interfaceItems.iterator();
			while (it.hasNext())
			{
				ModuleInterfaceItemInfo inf = (ModuleInterfaceItemInfo) it.next();
				app.removeInterfaceItem(this, inf.loc, inf.type, inf.item);
			}

			// Stop listening to preference change events

			Preferences prefs = app.getPreferences();
			it = prefListeners.iterator();
			while (it.hasNext())
			{
				PrefListenerInfo inf = (PrefListenerInfo) it.next();
				if (inf.setting != null)
					prefs.removeSettingChangeListener(inf.setting, inf.listener);
				else
					prefs.removeSettingChangeListener(inf.listener);
			}
		}

		installed = false;
	}

	/**
	 * Invoked at the end of installation to allow subclasses to do whatever
	 * startup they need to do.
	 */
	protected void installHook()
	{
	}

	/**
	 * Invoked before uninstalling to allow subclasses to do whatever cleanup
	 * they need to do.
	 */
	protected void uninstallHook()
	{
	}

	/**
	 * Test to see if the module is installed.
	 *
	 * @return if the module is installed this returns true.
	 */
	public boolean isInstalled()
	{
		return installed;
	}

	/**
	 * Versions of the configure method which take a client and a frame
	 * that may be used to configure the module.
	 *
	 * @param c the client that was connected to the server and is
	 * coming up
	 *
	 * @param f a frame on which dialogs, etc. may be displayed
	 */
	public abstract void configure(Client c, Frame f)
		throws ModuleException;

	/**
	 * Version of the configure method which take no arguments.
	 */
	public abstract void configure() throws ModuleException;

	/**
	 * Undoes the effect of configure.  This empty method should be overridden
	 * by subclasses that need to completely reset/undo everything that was
	 * done as part of the configure process.
	 */
	public void unconfigure()
	{
	}

	/**
	 * Called by subclasses to register their content bean.  The module
	 * listens to the bean's printable, saveable and loadable properties and
	 * updates the application's UI when they change.  Closable modules also
	 * get a menu-shortcut-W keystroke that requests the module to close.
	 *
	 * @param   newBean the bean
	 */
	protected void setBean(ApplicationBean newBean)
	{
		// Detaches from the previous bean so that its property changes no longer trigger app UI
		// updates.
		if (bean != null)
		{
			bean.removePropertyChangeListener("printable", this);
			bean.removePropertyChangeListener("saveable", this);
			bean.removePropertyChangeListener("loadable", this);
		}

		bean = newBean;

		if (bean != null)
		{
			bean.addPropertyChangeListener("printable", this);
			bean.addPropertyChangeListener("saveable", this);
			bean.addPropertyChangeListener("loadable", this);

			// Evaluated once, when the bean is set. Call setTransient() before setBean() for
			// closability to be reflected. The comparison is by identity, so an override must
			// return the Boolean.TRUE constant itself.
			if (getLayoutHint(LAYOUT_IS_CLOSABLE) == Boolean.TRUE)
			{
				String closeWindowAction = "close-window";
				// Menu shortcut mask plus W, for example Ctrl+W or Command+W depending on the
				// platform.
				KeyStroke acc = KeyStroke.getKeyStroke(KeyEvent.VK_W,
					Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
				// WHEN_IN_FOCUSED_WINDOW lets the keystroke fire from any component in the bean's
				// window, not only when the bean has focus.
				newBean.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(acc,
					closeWindowAction);
				newBean.getActionMap().put(closeWindowAction,
					new AbstractAction(closeWindowAction)
					{
						public void actionPerformed(ActionEvent e)
						{
							// With the default requestClose() this keystroke does nothing.
							requestClose();
						}
					});
			}
		}
	}

	/**
	 * Returns the bean for this module.
	 *
	 * @return  the ApplicationBean that was created by this module
	 * or its subclass.
	 */
	public ApplicationBean getBean()
	{
		return bean;
	}

	/**
	 * Set a prefix which really can be anything you like. This is typically
	 * used as the scope of notifications and preferences or to identify a
	 * module in some way. By default, the prefix is null. Implementations
	 * that rely on the prefix should check for null prefixes.
	 *
	 * @param prefix the prefix for this module
	 */
	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	/**
	 * Retrieve the prefix as set by setPrefix().
	 *
	 * @return the prefix as set by setPrefix().
	 */
	public String getPrefix()
	{
		return prefix;
	}

	/**
	 * Determines if the module has been configured or not.  It does this
	 * by seeing if a bean has been created or not.  Subclasses that don't use
	 * beans or use this module for something other than GUI elements should
	 * probably override this to provide their own implementation.
	 *
	 * @return  true if the module has been configured properly
	 */
	public boolean isConfigured()
	{
		return (bean != null);
	}

	/**
	 * Causes a module to be reset.  This is called by the application when it
	 * detects the user issuing a command to clear or reset the bean.  This is
	 * different from some sort of close or quit command and applies only when
	 * the component is in memory.
	 */
	public void reset()
	{
	}

	/**
	 * Turn this module's interface on/off depending on the state flag.
	 * This calls the app if it is available, and shows or hides the
	 * registered column if it is set to follow the module.
	 *
	 * @param   state the visibility state for the module (true or false)
	 * @return  true if the change was allowed, false if it was not
	 *
	 * @throws  IllegalStateException if the state is being set to true and the
	 * module has not been configured or been registered with a ModularApp.
	 */
	public boolean setVisible(boolean state)
	{
		// Only showing is checked; hiding is allowed in any state.
		if (state && !isConfigured())
			throw new IllegalStateException(
				"Module " + getModuleName() +
					" cannot be made visible until it is configured.");
		if (state && !isInstalled())
			throw new IllegalStateException(
				"Module " + getModuleName() +
					" cannot be made visible until it is added to a ModularApp");

		// Captured before the change so that the column is toggled only on a real transition.
		// Example: showing an already visible module leaves the column alone.
		boolean wasVisible = isVisible();

		// Returns false when no app is attached or the app refuses; in either case the column is
		// not touched.
		if (app != null && app.setModuleVisible(this, state))
		{
			if (autoShowColumn && wasVisible != state)
				setColumnVisible(state);
			return true;
		}
		return false;
	}

	/**
	 * Retrieve the visibility state of the module.  This queries
	 * the module's parent ModularApp instance to report the current
	 * visibility state of the module.
	 *
	 * @return  true if the module UI is visible, false if not
	 *
	 * @see     ModuleUIStatusAdapter#moduleContainerChanged
	 */
	public boolean isVisible()
	{
		return (app != null ? app.isModuleVisible(this) : false);
	}

	/**
	 * Flags whether or not the module is currently visible in a way that
	 * indicates the visibility of the main module content -- that is, it
	 * does not cover nor is obscured by an auxilliary window.
	 *
	 * @return  true if the main content is being shown; false if not
	 *
	 * @see     ModuleUIStatusAdapter#moduleContainerChanged
	 * @see     ModuleUIStatusAdapter#moduleAuxContentChanged
	 */
	public boolean isContentVisible()
	{
		return isVisible();
	}

	/**
	 * Put up the module column, if available
	 *
	 * @param   state the visibility state for the column (true or false)
	 */
	public void setColumnVisible(boolean state)
	{
		// Requires an attached app whenever a column is registered.
		if (column != null)
			app.setColumnVisible(this, column, state);
	}

	/**
	 * @return  true if the module column is visible and false if it is not
	 *          available.
	 */
	public boolean isColumnVisible()
	{
		if (column == null)
			return false;

		return app.isColumnVisible(this, column);
	}

	/**
	 * Sets the modules non-linear "flag" -- the non-linear "flag"
	 * has no runtime effect other that to describe that a modules should be
	 * handled differently during seek, rewind, and playback form of a recorded
	 * meeting than modules that are not-flagged.
	 *
	 * @param   nlinear Should the module be handled differently while seeking
	 *                  for this meeting session?
	 */
	public void setNonLinear(boolean nlinear)
	{
		nonlinear = nlinear;
	}

	/**
	 * Determines if the module is non-linear or not.
	 *
	 * @return  non-linear flag.
	 */
	public boolean isNonLinear()
	{
		return nonlinear;
	}


	/**
	 * Sets whether or not recording for this module is in seek/playback mode.
	 * While seeking, the module does not post notifications.
	 *
	 * @param seeking true if we're seeking; false if not.
	 */
	public void setSeeking(boolean seeking)
	{
		this.seeking = seeking;
	}

	/**
	 * Returns whether or not the recording for this module is in seek mode.
	 * While seeking, the module does not post notifications.
	 *
	 * @return true if we're seeking; false if not.
	 */
	public boolean isSeeking()
	{
		return seeking;
	}


	/**
	 * Set this module to be transient or not.  Transient modules have the
	 * following features:
	 *
	 * <pre>
	 * 1) They typically do not have preferences
	 * 2) Their visibility items are only added to the interface when
	 *    they are transient.
	 * 3) They are not shown automatically on install.
	 * </pre>
	 *
	 * @param trans is the module transient (true/false)
	 */
	public void setTransient(boolean trans)
	{
		transientModule = trans;
	}

	/**
	 * Determines if the module is transient or not.  A transient module is
	 * either created on demand (as opposed to at program start) or which is
	 * automatically opened/closed in response to some user action (as opposed
	 * to having an open/close button.)
	 *
	 * @return  true if it is transient, false if it is not.
	 */
	public boolean isTransient()
	{
		return transientModule;
	}

	/**
	 * Prepare for the presentation of an offered document. Visible
	 * multimedia and independent modules, as well as transient content and
	 * interaction modules, are asked to close.  Non-transient content and
	 * interaction modules and other module types are unaffected.
	 * <p>
	 * You may want to override this to do more controlled shutdown
	 * and startup of other modules.
	 *
	 * @return false if a module that had to be closed refused to close,
	 *         otherwise true.
	 */
	public boolean prepareToPresent()
	{
		// Fall-through: transient content and interaction modules are handled like multimedia and
		// independent ones. Hidden and status modules are never asked to close.
		switch (getModuleType())
		{
			case MOD_CONTENT:
			case MOD_INTERACTION:
				if (!isTransient())
					return true;
				// fall thru
			case MOD_MULTIMEDIA:
			case MOD_INDEPENDENT:
				if (isVisible())
				{
					if (GroupwareDebug.PRESENTATION.show())
						LogSupport.message(this,
							"prepareToPresent", "Attempting to close " + getModuleName());
					// requestClose() returns false by default. So a visible multimedia or
					// independent module that does not override it makes this method return false.
					if (!requestClose())
						return false;
				}
				break;
		}
		return true;
	}

	/**
	 * When the printable, saveable or loadable property changes in a bean,
	 * update the user interface.
	 */
	public void propertyChange(PropertyChangeEvent e)
	{
		// Refreshes the whole application UI, not just this module's updateUI(). It fires for any
		// of the three bean properties.
		if (app != null)
			app.updateUI();
	}

	/**
	 * Handles updates to the module's UI.  The default implementation does
	 * nothing; subclasses override this to update their own UI.
	 */
	public void updateUI()
	{
	}

	/**
	 * Called when the look and feel changes.  This allows subclasses that
	 * have configured their own look and feel or that have done custom
	 * UI creation to update their UI presentation in a timely fashion.
	 */
	public void updateLookAndFeel()
	{
	}

	/**
	 * Saves this module's preferences to the app's preference where all
	 * attributes to be saved start with 'prefix.'. The saved information is
	 * expected to come from catagories named by the beans used in the
	 * module itself (controllers, aux windows, etc.)
	 * <p>
	 * If the preferences or the bean for the component is null, nothing
	 * happens.
	 */
	public void savePreferences(String prefix, Preferences p)
	{
		// The prefix parameter hides the field, so the caller's prefix is used here, not
		// getPrefix().
		if (p == null)
			return;

		if (bean == null)
			return;

		bean.savePreferences(prefix, p);
	}

	/**
	 * Loads the module attributes from a Preference attributes with a
	 * given prefix ('prefix.').  State information (e.g. open/closed state,
	 * etc.) are not altered -- only the attributes associated with the bean.
	 * <p>
	 * If the preferences or the bean for the component is null, nothing
	 * happens.
	 *
	 * @param prefix the prefix preceeding the parameter (e.g. 'whiteboard.' or
	 *               'novnc.')
	 *
	 * @param p the attributes to be read
	 */
	public void loadPreferences(String prefix, Preferences p)
	{
		if (p == null)
			return;

		if (bean == null)
			return;

		bean.loadPreferences(prefix, p);
	}

	/**
	 * Register a listener for Groupware preference changes.
	 *
	 * @param listener the listener
	 *
	 * @see #registerPreferenceChangeListener(String,PropertyChangeListener)
	 */
	protected void registerPreferenceChangeListener(
		PropertyChangeListener listener)
	{
		// A null setting registers for all setting changes; see install() and uninstall().
		prefListeners.add(new PrefListenerInfo(null, listener));
	}

	/**
	 * Register a listener for Groupware preference changes on a given
	 * setting.
	 *
	 * @param setting the name of the setting to listen for (e.g. "gui.fonts")
	 * @param listener the listener
	 */
	protected void registerPreferenceChangeListener(String setting,
		PropertyChangeListener listener)
	{
		prefListeners.add(new PrefListenerInfo(setting, listener));
	}


	/**
	 * Checks one of the command line arguments passed to the client.  If this
	 * argument is interesting to the module, it should implement this method
	 * to do whatever tests it needs to do and return true (after reading from
	 * the iterator as necessary) if it was consumed.  It can also throw an
	 * IllegalArgumentException if it sees something it is supposed to handle
	 * but which seems to be an error.
	 *
	 * @param   arg the command line argument (begins with '-')
	 * @param   argIter an iterator that may be used to get the next
	 *            argument
	 *
	 * @return  true if the argument was consumed and false if not
	 *
	 * @see     #start
	 */
	public boolean checkArgument(String arg, Iterator argIter)
	{
		return false;
	}

	/**
	 * Starts the interface.  This should be overriden by subclasses that
	 * actually do something with the connection.
	 *
	 * @see     #stop
	 */
	public void start()
	{
	}

	/**
	 * Stops the interface, shutting it off. Subclasses should save any of
	 * their preferences when this is called or else they will get lost.
	 *
	 * @see     #start
	 * @see     #getPreferences
	 */
	public void stop()
	{
	}

	/**
	 * Captures an visibility checkbox item state change and passes it
	 * on to setVisible().
	 *
	 * @param e the event
	 */
	protected void visibilityItemStateChanged(ItemEvent e)
	{
		boolean state;
		switch (e.getStateChange())
		{
			case ItemEvent.SELECTED:
				state = true;
				break;
			case ItemEvent.DESELECTED:
				state = false;
				break;
			default:
				// Any state change other than SELECTED or DESELECTED is ignored.
				return;
		}

		visibilityItemStateChanged(state);
	}

	/**
	 * Used by a visibility button/combo box item to set item visibility.
	 * This calls setVisible() and uses the response from that call to determine
	 * the resulting visibility.  If setVisible() refuses the change, this
	 * method assumes that the current visibility is being maintained and
	 * returns it.
	 *
	 * @param   desired  the desired visibility (just used to synch the item value)
	 * @return  the actual visibility
	 */
	protected boolean visibilityItemStateChanged(boolean desired)
	{
		// Ignore recursive events and just return the desired state
		if (recursive)
		{
			// Calling setSelected() below fires item events that call back into this method. This
			// guard stops those callbacks from calling setVisible() a second time.
			return desired;
		}

		// Ok, now the real work starts.

		recursive = true;
		try
		{
			// Try to set the visibility

			boolean state = desired;
			boolean oldState = isVisible();
			// When the change is refused, every item is forced back to the old state. Example:
			// desired true, refused, was hidden: all items are deselected and false is returned.
			if (!setVisible(state))
				state = oldState;

			// One or more items may be generating this event. If so, then it
			// may be necessary to twiddle the state of other items that do
			// the same thing. So we scan throught the interface items and
			// adjust those that are affected.

			Iterator it = interfaceItems.iterator();
			while (it.hasNext())
			{
				ModuleInterfaceItemInfo info = (ModuleInterfaceItemInfo)
					it.next();
				// Only visibility items are synchronised, and only JToggleButton (including
				// JCheckBox) and JCheckBoxMenuItem instances. Other component types are left as
				// they are.
				if (info.type != UI_VISIBILITY_ITEM)
				{
					continue;
				}
				else if (info.item instanceof JToggleButton)
				{
					JToggleButton tb = (JToggleButton) info.item;
					tb.setSelected(state);
				}
				else if (info.item instanceof JCheckBoxMenuItem)
				{
					JCheckBoxMenuItem cb = (JCheckBoxMenuItem) info.item;
					cb.setSelected(state);
				}
			}
			return state;
		}
		finally
		{
			// Cleared in finally so that an IllegalStateException from setVisible() cannot leave
			// later events permanently ignored.
			recursive = false;
		}
	}

	/**
	 * Allows (disallows) exitting (quitting) the application. Modules that
	 * need to prevent the application from quitting should override this to
	 * return false.
	 *
	 * @return true if we can quit and false if not
	 */
	public boolean mayQuit()
	{
		return true;
	}

	/**
	 * Requests that module close any of its windows or views, freeing up any
	 * resources used during its visible phase. The default implementation
	 * does nothing.
	 *
	 * @return true if the module closed any of its windows or views, false if
	 *         it did not (such as when no windows/views were open or when
	 *         there is no way to directly control windows/views)
	 */
	public boolean requestClose()
	{
		return false;
	}

	/**
	 * Preference listener registration information.
	 */
	private static class PrefListenerInfo
	{
		/**
		 * Null means the listener is registered for every setting.
		 */
		public String setting;
		public PropertyChangeListener listener;

		public PrefListenerInfo(String setting,
			PropertyChangeListener listener)
		{
			this.setting = setting;
			this.listener = listener;
		}
	}

	/**
	 * Interface item information.
	 */
	private static class ModuleInterfaceItemInfo
	{
		public Component item = null;
		/**
		 * loc and type come from different constant sets whose values overlap, for example UI_MENU
		 * and UI_VISIBILITY_ITEM are both 1, so swapping them compiles silently.
		 */
		public int loc = UI_NONE;
		public int type = UI_NONE;

		public ModuleInterfaceItemInfo(int loc, int type, Component item)
		{
			this.loc = loc;
			this.type = type;
			this.item = item;
		}
	}

	/**
	 * Hot key information.
	 */
	private static class ModuleHotKeyInfo
	{
		public String name = null;
		public String desc = null;
		public Runnable action = null;
		public int defaultKey = 0;
		public int defaultMod = 0;
		/**
		 * Filled in by install(); null until then.
		 */
		public ManagedHotKey hotKey = null;

		public ModuleHotKeyInfo(String name, String desc, Runnable action,
			int defaultKey, int defaultMod)
		{
			this.name = name;
			this.desc = desc;
			this.action = action;
			this.defaultKey = defaultKey;
			this.defaultMod = defaultMod;
		}
	}

	/**
	 * Notification information.
	 */
	private static class NotificationInfo
	{
		public String name = null;
		public String displayName = null;
		/**
		 * Always overwritten by the constructor.
		 */
		public boolean enabledByDefault = true;

		public NotificationInfo(String name, String displayName, boolean enabledByDefault)
		{
			this.name = name;
			this.displayName = displayName;
			this.enabledByDefault = enabledByDefault;
		}
	}
}
