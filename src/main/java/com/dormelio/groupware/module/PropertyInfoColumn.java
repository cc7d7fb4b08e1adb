package com.dormelio.groupware.module;

import com.dormelio.jinx.ClientGroup;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.ClientList;

import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;

/**
 * This class provides a simplified way of creating
 * {@link ParticipantInfoColumn}s that display a client property.
 * 
 */
public abstract class PropertyInfoColumn
	extends AbstractParticipantColumn
{
	/**
	 * This one property name drives the value lookup, the repaint test and listener registration.
	 * Changing it after addListeners leaves the old registration in place.
	 */
	protected String property = null;
	protected Class valueClass = null;
	/**
	 * -1 means the JTable default width is used.
	 */
	protected int columnWidth = -1;


	/**
	 * Construct the instance with the given icon and description
	 * for the column and the property name and type to display.
	 *
	 * @param desc the description.
	 * @param hdr the optional icon to display in the column header.
	 * @param prop the client property to display.
	 * @param cls the class of the property.
	 * @param width the width of the column.
	 */
	public PropertyInfoColumn(String desc, ImageIcon hdr, String prop, Class cls,
                              int width)
	{
		super(desc, hdr);

		property = prop;
		valueClass = cls;
		columnWidth = width;
	}

	/**
	 * Return the class of the object returned by the
	 * {@link #getValue getValue()} method.
	 */
	public Class getValueClass()
	{
		return (valueClass);
	}

	/**
	 * Return the value to be displayed for this client in this
	 * column. The value must be an instance of the class returned by
	 * {@link #getValueClass}.
	 *
	 * @param ci the client to get the value for.
	 * @param gi the group containing the client; may be
	 * <code>null</code> if the client is not in a group.
	 */
	public Object getValue(ClientInfo ci, ClientGroup gi)
	{
		// A null client yields null instead of throwing. The group argument is not used.
		return (ci == null ? null : ci.getProperty(property));
	}

	/**
	 * Return the width of the column to display.
	 */
	public int getColumnWidth()
	{
		return (columnWidth);
	}

	/**
	 * Determine whether the argument property change requires the
	 * column to be repainted.
	 *
	 * @param propName the name of the property.
	 */
	public boolean needsRepaint(String propName)
	{
		// propName must not be null, because equals is called on it. A null property never matches
		// a name.
		return (propName.equals(property));
	}

	public void addListeners(ClientList clients, PropertyChangeListener lst)
	{
		clients.addClientPropertyChangeListener(property, lst);
	}

	public void removeListeners(ClientList clients, PropertyChangeListener lst)
	{
		// Removal uses the current property name, so it must equal the name used in addListeners
		// for the listener to be found.
		clients.removeClientPropertyChangeListener(property, lst);
	}

	/**
	 * The default implementation of this method does nothing.
	 */
	public void handleClick(ClientInfo cInfo, boolean chair)
	{
	}

	/**
	 * The default implementation of this method does nothing.
	 */
	public void handleGroupClick(ClientGroup gInfo, boolean chair)
	{
	}

	/**
	 * The default implementation of this method does nothing.
	 */
	public void handleHeaderClick(boolean chair)
	{
	}
	
	
}
