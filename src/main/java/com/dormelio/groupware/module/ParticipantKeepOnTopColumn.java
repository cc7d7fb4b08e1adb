package com.dormelio.groupware.module;

import com.dormelio.jinx.ClientList;

import java.beans.PropertyChangeListener;

/**
 * This interface is intended to be used in conjunction with the
 * <code>ParticipantInfoColumn</code> interface.
 */
public interface ParticipantKeepOnTopColumn
{
	/**
	 * Get an array of this column's filters.
	 * 
	 */
	public ParticipantInfoKeepOnTopFilter[] getFilters();

	/**
	 * Return the active status of a given <code>ParticipantInfoKeepOnTopFilter</code>.
	 * 
	 * @param kotFilter the <code>ParticipantInfoKeepOnTopFilter</code>
	 * 
	 * @return boolean if the filter is active for this column
	 */
	public boolean isFilterActive(ParticipantInfoKeepOnTopFilter kotFilter);
		
	/**
	 * Set the active status of a given <code>ParticipantInfoKeepOnTopFilter</code>.
	 * 
	 * @param kotFilter
	 *            the <code>ParticipantInfoKeepOnTopFilter</code>
	 * @param active true to activate the filter.
	 */
	public void setFilterActive(ParticipantInfoKeepOnTopFilter kotFilter, boolean active);
	
	
	/**
	 * Add a listener for property changes that affect the keep-on-top
	 * placement of clients.
	 *
	 * @param clients the list of clients.
	 * @param client the instance of the listener that will deal with
	 * these property changes
	 */
	public void addKeepOnTopPropertyChangeListener(ClientList clients, PropertyChangeListener client) ;


	/**
	 * Remove a listener for property changes that affect the keep-on-top
	 * placement of clients.
	 *
	 * @param clients the list of clients.
	 * @param client the instance of the listener that was previously
	 * subscribed.
	 */
	public void removeKeepOnTopPropertyChangeListener(ClientList clients, PropertyChangeListener client) ;

	/**
	 * Determine whether the argument property change requires the list to be resorted.
	 *
	 * @param propName the name of the property.
	 * @param repaintSlots the number of slots in the List that need repainting.
	 */
	public boolean needsResort(String propName, short repaintSlots) ;
}
