package com.dormelio.groupware.module;

import com.dormelio.jinx.ClientGroup;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.ClientList;

import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;

/**
 * <p/> This interface specifies how information in a column in the
 * participant list is obtained. This is a general purpose interface
 * not specific to the details of any particular implementation.
 * </p>
 */
public interface ParticipantInfoColumn
{
	/**
	 * A value that may be used as the return value
	 * {@link #getColOrderHint} if no specific preference for order is
	 * known.
	 */
	public int DEFAULT_ORDER_HINT = 16384;

	/**
	 * Return the key used for this column. This must be unique
	 * across all installed columns.
	 */
	public String getKey() ;

	/**
	 * Return a short phrase describing this column.
	 */
	public String getDescription() ;
	
	/**
	 * Return the <code>ImageIcon</code> used as the header icon for this column. 
	 * This may be <code>null</code> or empty to omit any header icon.
	 */
	public ImageIcon getHeaderIcon() ;
	
	/**
	 *  Return the tooltip for this column's header icon when the user hovers the 
	 *  mouse over the header. This may be <code>null</code> to omit a tooltip.
	 * @param chair true if the user is currently a chair-level participant,
	 * false otherwise.
	 */
	public String getHeaderTooltip(boolean chair);

	/**
	 * Return the class of the object returned by the
	 * {@link #getValue getValue()} method.
	 */
	public Class getValueClass() ;



	/**
	 * Return the value to be displayed for this client in this
	 * column. The value must be an instance of the class returned by
	 * {@link #getValueClass}.
	 *
	 * @param ci the client to get the value for.
	 * @param gi the group containing the client; may be
	 * <code>null</code> if the client is not in a group.
	 */
	public Object getValue(ClientInfo ci, ClientGroup gi) ;
	
	
	/**
	 * Return the width of the column - if set to -1 the JTable default value
	 * will be used.
	 */
	public int getColumnWidth() ;


	/**
	 * Return a hint to be used in determining the placement of this
	 * column relative to other <code>ParticipantInfoColumn</code>s.
	 * Values for individual columns are not required to be unique, but
	 * using the same hint for all columns makes it impossible to predict
	 * what order they will actually be placed in.
	 *
	 */
	public int getColOrderHint() ;

	/**
	 * Store a possibly revised hint to be used in determining the
	 * placement of this column relative to other
	 * <code>ParticipantInfoColumn</code>s. Values for individual columns
	 * are not required to be unique, but using the same hint for all
	 * columns makes it impossible to predict what order they will
	 * actually be placed in.
	 *
	 * @param hint a revised hint.
	 */
	public void setColOrderHint(int hint) ;

	/**
	 * Add listeners that result in automatic update of the value
	 * returned for any client via the
	 * {@link #getValue getValue()} method and notify the
	 * participant display that the information may be out
	 * of date.
	 *
	 * @param clients the list of clients.
	 * @param client the instance of the listener that will deal with
	 * these property changes
	 */
	public void addListeners(ClientList clients, PropertyChangeListener client) ;


	/**
	 * Remove listeners that result in automatic update of the value
	 * returned for any client via the
	 * {@link #getValue getValue()} method and notify the
	 * participant display that the information may be out
	 * of date.
	 *
	 * @param clients the list of clients.
	 * @param client the instance of the listener that was previously
	 * subscribed.
	 */
	public void removeListeners(ClientList clients, PropertyChangeListener client) ;


	/**
	 * Determine whether the argument property change requires the
	 * column to be repainted.
	 *
	 * @param propName the name of the property.
	 */
	public boolean needsRepaint(String propName) ;


	/**
	 * This method indicates what action is to be taken when a
	 * participant's cell in this column is clicked.
	 *
	 * @param info the participant for whom the cell was clicked.
	 * @param chair true if the user is currently a chair-level participant,
	 * false otherwise.
	 */
	public void handleClick(ClientInfo info, boolean chair);


	/**
	 * This method indicates what action is to be taken when a
	 * group's cell in this column is clicked.
	 *
	 * @param info the group for whom the cell was clicked.
	 * @param chair true if the user is currently a chair-level participant,
	 * false otherwise.
	 */
	public void handleGroupClick(ClientGroup info, boolean chair);

	
	/**
	 * This method indicates what action is to be taken when a
	 * column's header is clicked.
	 *
	 * @param chair true if the user is currently a chair-level participant,
	 * false otherwise.
	 */
	public void handleHeaderClick(boolean chair);
	
}
