package com.dormelio.groupware.module;

import java.util.EventObject;

/**
 * The <code>ParticipantSelectionEvent</code> class is used to notify
 * interested parties that a selection change has been made or a selection batch
 * has started or completed.
 */
public class ParticipantSelectionEvent
	extends EventObject
{
	/** Start of a batch of selection notifications. */
	public static final int BeginSelectionNotification = 1;

	/** End of a batch of selection notifications. */
	public static final int EndSelectionNotification = 2;

	/** Participant selection notification. */
	public static final int SelectionNotification = 3;

	/**
	 * Holds BeginSelectionNotification, EndSelectionNotification or SelectionNotification. The
	 * constructor does not check the value, so listeners should tolerate other codes.
	 */
	private int type;
	private ParticipantSelector selector;

	/**
	 * Initialize this event instance with an indication of the event
	 * type and the originator.
	 *
	 * @param source the event originator.
	 * @param type the event classification.
	 * @param selector the originating <code>ParticipantSelector</code>.
	 */
	public ParticipantSelectionEvent(Object source, int type, ParticipantSelector selector)
	{
		super(source);

		this.type = type;
		// Kept apart from source so listeners can query the current selection from this selector.
		this.selector = selector;
	}

	/**
	 * Return the events type.
	 *
	 * @return the event type.
	 */
	public int getType()
	{
		return (type);
	}

	/**
	 * Return the source selector instance.
	 * 
	 * @return the originating selector.
	 */
	public ParticipantSelector getParticipantSelector()
	{
		return (selector);
	}
}
