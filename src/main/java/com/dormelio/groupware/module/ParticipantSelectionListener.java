package com.dormelio.groupware.module;

import java.util.EventListener;

/**
 * The <code>ParticipantSelectionListener</code> interface represents a method
 * to be invoked when a selection change is made.
 */
public interface ParticipantSelectionListener
	extends EventListener
{
	/**
	 * This method is called when the participant selection changes.
	 *
	 * @param evt the selection event.
	 */
	public void participantSelectionChanged(ParticipantSelectionEvent evt);
}
