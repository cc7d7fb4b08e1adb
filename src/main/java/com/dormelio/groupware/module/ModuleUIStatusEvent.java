package com.dormelio.groupware.module;

import java.util.EventObject;

/**
 * An event class that reports the change of state of a module's user
 * interface components.
 */
public class ModuleUIStatusEvent extends EventObject
{
	/**
	 * Element codes double as indexes into ELEMENT_NAMES, so a new code must take the next value
	 * and get its name appended at the same position. INVALID is 0 and reads as "Invalid".
	 */
	public static final int INVALID = 0;
	public static final int CONTAINER_ELEMENT = 1;
	public static final int PARENT_ELEMENT = 2;
	public static final int COLUMN_ELEMENT = 3;
	public static final int MENU_ELEMENT = 4;
	public static final int PI_MENU_ELEMENT = 5;
	public static final int TOOLBAR_ELEMENT = 6;
	public static final int STATUS_BAR_ELEMENT = 7;
	public static final int AUX_CON_ELEMENT = 8;
	public static final int AUX_CON_CONTENT_ELEMENT = 9;

	/**
	 * State codes also index STATE_NAMES. Slot 0 is left for INVALID, so STATE_SHOWN starts at 1.
	 * A new state needs the next value and a name appended in the same position.
	 */
	public static final int STATE_SHOWN = 1;
	public static final int STATE_EMBEDDED = 2;
	public static final int STATE_DETACHED = 3;
	public static final int STATE_UNLOCKED = 4;
	public static final int STATE_HORIZONTAL = 5;
	public static final int STATE_VERTICAL = 6;
	public static final int STATE_ACTIVE = 7;
	public static final int STATE_INACTIVE = 8;
	public static final int STATE_HIDDEN = 9;
	public static final int STATE_DISABLED = 10;
	public static final int STATE_ICONIFIED = 11;
	public static final int STATE_CLOSED = 12;
	public static final int STATE_PRESENTED = 13;

	/**
	 * This state should only be used if no other standard state is a good
	 * fit.
	 */
	public static final int STATE_OTHER = 14;

	/**
	 * Names of the module UI elements used only to describe them
	 * in a human-readable form.
	 */
	private static final String[] ELEMENT_NAMES =
	{
		"Invalid",
		"Container",
		"Parent",
		"Column",
		"Menu",
		"PI Menu",
		"Toolbar",
		"Status Bar",
		"Mini-controller",
		"Mini-content",
	};

	/**
	 * Names of the module UI states used only to describe them in a
	 * human-readable form.
	 */
	private static final String[] STATE_NAMES =
	{
		"Invalid",
		"Shown",
		"Embedded",
		"Detached",
		"Unlocked",
		"Horizontal",
		"Vertical",
		"Active",
		"Inactive",
		"Hidden",
		"Disabled",
		"Iconified",
		"Closed",
		"Presented",
		"Other",
	};

	/**
	 * These values are stored exactly as given. Codes outside the constant ranges are kept, and
	 * only the name lookups below deal with them.
	 */
	private int oldState;
	private int newState;
	private int element;
	private boolean available;

	/**
	 * Initialize this event instance with an indication of the event
	 * source, the kind of UI element affected, the state prior to the
	 * event and the state after the event.  In addition an indication
	 * is made regarding whether the target element actually has an
	 * existent UI component (as opposed to not being supplied or Null).
	 *
	 * @param source the event originator.
	 * @param oldState the prior UI element state.
	 * @param newState the after UI element state.
	 * @param element the affected UI element.
	 * @param available True if the target element is non-null otherwise false
	 *        is given.
	 */
	public ModuleUIStatusEvent(Object source, int oldState, int newState,
		int element, boolean available)
	{
		// EventObject rejects a null source with IllegalArgumentException, so every event must
		// name an originator.
		super(source);
		this.oldState = oldState;
		this.newState = newState;
		this.element = element;
		this.available = available;
	}

	/**
	 * Return the target UI element availability status.
	 *
	 * @return True if the target element is non-null otherwise false is
	 *         returned.
	 *
	 * @see #getElement
	 */
	public boolean isAvailable()
	{
		return (available);
	}

	/**
	 * Return the kind of UI element affected.
	 *
	 * @return One of the event's UI element constants. See {@link
	 * #CONTAINER_ELEMENT}, {@link #PARENT_ELEMENT}, {@link
	 * #COLUMN_ELEMENT}, {@link #AUX_CON_ELEMENT}, {@link
	 * #AUX_CON_CONTENT_ELEMENT}, {@link #MENU_ELEMENT}, {@link
	 * #PI_MENU_ELEMENT}, {@link #TOOLBAR_ELEMENT}, {@link
	 * #STATUS_BAR_ELEMENT}, {@link #INVALID}.
	 */
	public int getElement()
	{
		return (element);
	}

	/**
	 * Return the new state of the UI element.
	 *
	 * @return One of the event's state constants. See {@link
	 * #STATE_SHOWN}, {@link #STATE_EMBEDDED}, {@link #STATE_DETACHED},
	 * {@link #STATE_UNLOCKED}, {@link #STATE_HORIZONTAL}, {@link
	 * #STATE_VERTICAL}, {@link #STATE_ACTIVE}, {@link #STATE_INACTIVE},
	 * {@link #STATE_HIDDEN}, {@link #STATE_DISABLED}, {@link
	 * #STATE_ICONIFIED}, {@link #STATE_CLOSED}, {@link #STATE_PRESENTED},
	 * {@link #INVALID}, {@link #STATE_OTHER}.
	 */
	public int getNewState()
	{
		return (newState);
	}

	/**
	 * Return the old state of the UI element.
	 *
	 * @return One of the event's state constants. See {@link
	 * #STATE_SHOWN}, {@link #STATE_EMBEDDED}, {@link #STATE_DETACHED},
	 * {@link #STATE_UNLOCKED}, {@link #STATE_HORIZONTAL}, {@link
	 * #STATE_VERTICAL}, {@link #STATE_ACTIVE}, {@link #STATE_INACTIVE},
	 * {@link #STATE_HIDDEN}, {@link #STATE_DISABLED}, {@link
	 * #STATE_ICONIFIED}, {@link #STATE_CLOSED}, {@link #STATE_PRESENTED}
	 * {@link #INVALID}, {@link #STATE_OTHER}.
	 */
	public int getOldState()
	{
		return (oldState);
	}

	/**
	 * Return a human-readable display of this event instance.
	 */
	public String toString()
	{
		// The hash code tells separate events with equal fields apart in logs. Unknown codes print
		// through the fallbacks below instead of throwing.
		return (
			getClass().getName() + "#" + hashCode() +
			" element=" + getElementName(element) +
			" oldState=" + getStateName(oldState) +
			" newState=" + getStateName(newState) +
			" available=" + available
		);
	}

	/**
	 * Return a human-readable display of the name of the UI component
	 * associated with the argument code.
	 *
	 * @param which is the constant code to translate. Valid values are
	 * (i.e., {@link #CONTAINER_ELEMENT}, {@link #PARENT_ELEMENT}, {@link
	 * #COLUMN_ELEMENT}, {@link #AUX_CON_ELEMENT}, {@link
	 * #AUX_CON_CONTENT_ELEMENT}, {@link #MENU_ELEMENT}, {@link
	 * #PI_MENU_ELEMENT}, {@link #TOOLBAR_ELEMENT}, {@link
	 * #STATUS_BAR_ELEMENT}, {@link #INVALID}).
	 *
	 * @return The translated name.
	 */
	public static String getElementName(int which)
	{
		// Any code outside 0 to ELEMENT_NAMES.length - 1, negatives included, falls back to a
		// generated name. For example, 12 gives "Element#12" and -1 gives "Element#-1".
		return (which >= 0 && which < ELEMENT_NAMES.length? ELEMENT_NAMES[which] : "Element#" + which);
	}

	/**
	 * Return a human-readable display of the name of the state associated
	 * with the argument code.
	 *
	 * @param which is the constant code to translate.  Valid values are
	 * (i.e., {@link #STATE_SHOWN}, {@link #STATE_EMBEDDED}, {@link
	 * #STATE_DETACHED}, {@link #STATE_UNLOCKED}, {@link #STATE_HORIZONTAL},
	 * {@link #STATE_VERTICAL}, {@link #STATE_ACTIVE}, {@link
	 * #STATE_INACTIVE}, {@link #STATE_HIDDEN}, {@link #STATE_DISABLED},
	 * {@link #STATE_ICONIFIED}, {@link #STATE_CLOSED}, {@link
	 * #STATE_PRESENTED}, and {@link #STATE_OTHER}).
	 *
	 * @return The translated name.
	 */
	public static String getStateName(int which)
	{
		// STATE_OTHER (14) is the last valid index. A code of 15 gives "State#15", and INVALID (0)
		// gives "Invalid".
		return (which >= 0 && which < STATE_NAMES.length? STATE_NAMES[which] : "State#" + which);
	}
}
