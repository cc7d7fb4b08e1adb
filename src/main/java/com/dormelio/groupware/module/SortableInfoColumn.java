package com.dormelio.groupware.module;

import com.dormelio.jinx.ClientList;

import java.beans.PropertyChangeListener;
import java.util.Iterator;

/**
 * This interface extends the functionality of <code>ParticipantInfoColumn</code>
 * to allow the column to implement optional custom sorting.
 */
public interface SortableInfoColumn
	extends ParticipantInfoColumn
{
	/**
	 * Return an iterator over the argument elements sorted by this column.
	 * 
	 * @param clients the {@link ClientList} to be sorted.
	 * @param iter the {@link Iterator} pointing to the elements to be sorted.
	 */
	public Iterator getSortedIterator(ClientList clients, Iterator iter);
	
	/**
	 * Add a listener that is subscribed to property changes that will make this
	 * column need re-sorting of the <code>ClientList</code> with whom it is
	 * associated.
	 * 
	 * @param clients of the clients to be subscribed to.
	 * @param client the listener to be added.
	 */
	public void addSortPropertyChangeListener(ClientList clients, PropertyChangeListener client) ;
	
	/**
	 * Remove a listener that is subscribed to property changes that will make this
	 * column need re-sorting of the <code>ClientList</code> with whom it is
	 * associated.
	 * 
	 * @param clients of the clients to be subscribed to.
	 * @param client the listener to be removed.
	 */
	public void removeSortPropertyChangeListener(ClientList clients, PropertyChangeListener client) ;
	
	/**
	 * Set the sort order for the elements in the column.
	 * 
	 * @param order value to indicate the order of the sort.
	 */
	public void setSortOrder(int order);
	
	/**
	 * Get the current sort order setting for the elements in the column.
	 * 
	 */
	public int getSortOrder();

	/**
	 * This method returns true if this is the default sort order column of the
	 * list.
	 */
	public boolean isDefaultSortColumn();
	
	/**
	 * Return a boolean indicating whether or not this is an enabled column.
	 * 
	 */
	public boolean isEnabled();
}
