package com.dormelio.groupware.module;

import com.dormelio.jinx.ClientGroup;
import com.dormelio.jinx.ClientInfo;

/**
 * The <code>ParticipantSelector</code> is for classes that maintain a selectable
 * set of participants and groups.
 */
public interface ParticipantSelector
{
	/**
	 * This return value is used when the particulars of a requested selection
	 * are unavailable.
	 */
	public static final int Unavailable = -1;

	/**
	 * Returns a count of the participants currently selected.  If it is returned
	 * that there are more than zero currently selected participants, their
	 * identifiers can be retrieved by using the <code>getSelectedParticipants</code>
	 * method.
	 *
	 * @return integer quantity of selected participants.
	 */
	public int getSelectedParticipantCount();

	/**
	 * Returns an array of selected participants.
	 *
	 * @return array of selected participants.
	 */
	public ClientInfo[] getSelectedParticipants();

	/**
	 * Returns a count of the groups currently selected.  If it is returned
	 * that there are more than zero currently selected groups, their identifiers
	 * can be retrieved by using the <code>getSelectedGroups</code> method.
	 *
	 * @return integer quantity of selected groups. 
	 */
	public int getSelectedGroupCount();

	/**
	 * Returns an array of selected groups.
	 * 
	 *  @return array of selected groups.
	 */
	public ClientGroup[] getSelectedGroups();
	
	/**
	 * Returns a boolean value indicating whether or not the selection is empty.
	 *
	 * @return true if the selection is empty.
	 */
	public boolean isSelectionEmpty();
}
