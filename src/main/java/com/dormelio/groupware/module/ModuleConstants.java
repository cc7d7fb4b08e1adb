package com.dormelio.groupware.module;

/**
 * Constant values used by the various module management interfaces.
 */
public interface ModuleConstants
{
	/** An invalid value (makes it easy to spot uninitialized values) */
	final int UI_NONE = 0;

	/** The UI item is being added to a menu. */
	final int UI_MENU = 1;

	/** The UI item is being added to the toolbar. */
	final int UI_TOOLBAR = 2;

	/** The UI item is being added to the participant information menu. */
	final int UI_PARTICIPANT_MENU = 3;

	/** The UI item is being added to the participant information list. */
	final int UI_PARTICIPANT_STATUS = 4;

	/** The UI item is being added to the status bar. */
	final int UI_STATUS_BAR = 5;

	/** The UI item is being added to an auxiliary controller window (panel)
	    or menu. */
	final int UI_AUX_CON = 6;

	/** The UI item is being added to the preferences list. */
	final int UI_PREFERENCES = 7;

	/** The UI item is being added to the recordings playback UI. */
	final int UI_PLAYBACK = 8;

	/** The UI item is being added to the presentations pane. */
	final int UI_PRESENTATION = 9;

	/** The UI item is a visibility item. */
	final int UI_VISIBILITY_ITEM = 1;

	/** The UI item is an action item. */
	final int UI_ACTION_ITEM = 2;

	/** The UI item is a configuration item (presents a modal dialog). */
	final int UI_CONFIGURATION_ITEM = 3;

	/** The new menu item */
	final int UI_NEW_ITEM = 4;

	/** The UI item is an item handling the "open" menu item (load, open, etc.) */
	final int UI_OPEN_ITEM = 5;

	/** The UI item is an item handling the "save" menu item */
	final int UI_SAVE_ITEM = 6;

	/** The UI item is an item handling the "save as" menu item */
	final int UI_SAVE_AS_ITEM = 7;

	/** The UI item is an item handling the "print" menu item */
	final int UI_PRINT_ITEM = 8;

	/** The UI item is a menu item that requires a session */
	final int UI_SESSION_ACTION_ITEM = 9;

	/** The UI item is a menu item that opens a window or dialog for a session */
	final int UI_SESSION_CONFIG_ITEM = 10;

	/** The UI item is a menu item to simulate the monitor window */
	final int UI_MONITOR_ITEM = 11;

	/** The UI item is a passive viewing item */
	final int UI_VIEW_ITEM = 12;

	/** The item is a help item. */
	final int UI_HELP_ITEM = 13;

	/** This module should not be visible in normal circumstances (no UI
	    support). */
	final int MOD_HIDDEN = 1;

	/** This module is showing information about current session status. */
	final int MOD_STATUS = 2;

	/** This module contains the main content (primary document) associated with
	    a session. */
	final int MOD_CONTENT = 3;

	/** This module handles various interactive dialogs and corresponding
	    functionality (chat, playlist, audio configuration, etc.). */
	final int MOD_INTERACTION = 4;

	/** This module uses multimedia content. */
	final int MOD_MULTIMEDIA = 5;

	/** A module that has its own independent UI. */
	final int MOD_INDEPENDENT = 6;

	/**
	 * This capability key determines whether or not a module may be closed. Its
	 * value must be a Boolean. This can be used by modules to lock themselves
	 * open. Since it's Boolean, it can also be used to dynamically
	 * enable/disable the option to close.
	 */
	final int LAYOUT_IS_CLOSABLE = 1;

	/**
	 * This capability key determines whether or not a module may be resized
	 * by the user. Its value must be a Boolean.
	 */
	final int LAYOUT_IS_RESIZABLE = 2;

	/**
	 * This capability key determines whether or not the maximize button is
	 * enabled for the module or not. Its value must be a Boolean.
	 */
	final int LAYOUT_IS_MAXIMIZABLE = 3;

	/**
	 * This capability key determines whether or not the iconify button is
	 * enabled for the module or not. Its value must be a Boolean.
	 */
	final int LAYOUT_IS_ICONIFIABLE = 4;

	/**
	 * This capability key determines whether or not the module layout area is
	 * adjusted to give the module an "inset" look, where module content is
	 * inset with a border making the module content shrink accordingly. If
	 * false, the module's outer dimensions are defined to be the content. This
	 * should return only a Boolean value.
	 */
	final int LAYOUT_IS_INSET = 5;

	/**
	 * This capability key determines whether or not the module layout should be
	 * "anchored". This affects how modules maintain size/position as the container is
	 * resized (when parent windows/frames are resized).
	 */
	final int LAYOUT_IS_ANCHORED = 6;

	/**
	 * This capability key determines whether or not the module layout should be
	 * allowed while presenting. Its value must be a Boolean.
	 */
	final int LAYOUT_WHILE_PRESENTING = 7;

	/**
	 * This capability key determines whether or not the module may be
	 * reparented to another top level window. Its value must be a Boolean.
	 */
	final int LAYOUT_IS_REPARENTABLE = 8;

	/**
	 * This capability key determines whether or not the module can be set
	 * always-on-top (i.e. appear above all other non-alwaysontop modules).
	 */
	final int LAYOUT_IS_ALWAYS_ON_TOP = 9;

	/**
	 * If present, this indicates whether or not the module should be left
	 * empty when the layout is presented.
	 */
	final int LAYOUT_EMPTY_WHEN_PRESENTED = 10;

	/**
	 * If present, this forces the module to be confined to only one display
	 * (similar to the way dialogs are displayed.)
	 */
	final int LAYOUT_ON_ONE_DISPLAY = 11;

	/**
	 * A Boolean object indicating whether or not the module bounds should
	 * persist.
	 */
	final int LAYOUT_BOUNDS_PERSIST = 12;

	/**
	 * A Boolean object indicating whether or not the module should be repacked
	 * (pack()'ed) whenever it is reopened, rather than using the last known
	 * size.
	 */
	final int LAYOUT_REPACK_WHEN_SHOWN = 16;

	/**
	 * A Boolean object indicating whether or not the module should have its
	 * position set whenever it is reopened, rather than using the last known
	 * position.
	 */
	final int LAYOUT_REPOSITION_WHEN_SHOWN = 13;

	/**
	 * A Boolean object indicating whether or not the module should be
	 * repositioned if it is resized after first being made visible.
	 */
	final int LAYOUT_REPOSITION_WHEN_RESIZED = 14;

	/**
	 * A Boolean object indicating whether or not the module should be positioned
	 * ala the primary content module when it is made visible.
	 */
	final int LAYOUT_POSITION_AS_CONTENT = 15;
}
