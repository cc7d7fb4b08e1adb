package com.dormelio.groupware.module;

import java.awt.Component;
import java.util.TooManyListenersException;

/**
 * An interface used to specify participant list services.
 */
public interface ParticipantInfoManager
	extends ParticipantSelector
{
	/**
	 * Add the given column to this <code>ParticipantInfoManager</code>.
	 * 
	 * @param column the column.
	 */
	public void addColumn(ParticipantInfoColumn column);
	
	/**
	 * Remove the given column from this <code>ParticipantInfoManager</code>.
	 * 
	 * @param column the column that is to be dropped.
	 */
	public void removeColumn(ParticipantInfoColumn column);
	
	/**
	 * Return a count of the number of columns that have previously been added
	 * to this <code>ParticipantInfoManager</code> via calls to {@link 
	 * #addColumn}.
	 */
	public int getColumnCount(); 
	
	/**
	 * Fetch the column at the argument index position among the columns that 
	 * have previously been added to this <code>ParticipantInfoManager</code> 
	 * via calls to {@link #addColumn}.
	 * 
	 * @param at the position in the sequence of the column to be fetched.
	 */
	public ParticipantInfoColumn getColumn(int at);
	
	/**
	 * Add the given {@link Component} as a status pane at the given position.
	 * 
	 * @param pane the component to be added.
	 * @param index the position of the pane.
	 */
	public void addStatusPane(Component pane, int index);
	
	/**
	 * Add the given {@link Component} as a status pane.
	 * 
	 * @param pane the component to be added.
	 */
	public void addStatusPane(Component pane);
	
	/**
	 * Remove the given {@link Component} previously added via
	 * {@link #addStatusPane(Component)}.
	 * 
	 * @param pane the component to be removed.
	 */
	public void removeStatusPane(Component pane);
	
	/**
	 * Return a count of the status panes previously added.
	 * 
	 * @return the count of status display components.
	 */
	public int getStatusPaneCount();
	
	/**
	 * Return the status pane at the argument index.
	 * 
	 * @param index the index of the status display component to be returned.
	 * 
	 * @return the <code>Component</code> used to display the status.
	 */
	public Component getStatusPane(int index); 
	
	/**
	 * Add a selection listener to this <code>ParticipantInfoManager</code>.
	 * 
	 * @param listener the listener.
	 */
	public void addParticipantSelectionListener(ParticipantSelectionListener listener);
	
	/**
	 * Remove a selection listener from this <code>ParticipantInfoManager</code>.
	 * 
	 * @param listener the listener.
	 */
	public void removeParticipantSelectionListener(ParticipantSelectionListener listener);

	/**
	 * Add a context menu listener to this <code>ParticipantInfoManager</code>.
	 * 
	 * @param listener the listener to add.
	 * 
	 * @throws TooManyListenersException if the user interface does not
	 * support multiple context menu listeners.
	 */
	public void addContextMenuListener(ContextMenuListener listener)
		throws TooManyListenersException;
	
	/**
	 * Remove a context menu listener previously added with addContextMenuListener. Adding may fail
	 * with TooManyListenersException where only one listener is supported. A caller replacing a
	 * listener must therefore remove the old one first and only then add the new one.
	 */
	public void removeContextMenuListener(ContextMenuListener listener);
}
