package com.dormelio.jinx;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * One client of a conference as the {@link ClientList} knows it: its address, display name and
 * the properties of client scope.
 */
public class ClientInfo
{
	private final ClientList clients;
	private final short address;
	private String name;
	private String displayName;
	private final Map<String, Object> properties = new HashMap<String, Object>();
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	/**
	 * @param clients the list the client belongs to
	 * @param address the client's address
	 * @param name the client's name
	 * @param displayName the name shown to users
	 */
	public ClientInfo(ClientList clients, short address, String name, String displayName)
	{
		this.clients = clients;
		this.address = address;
		this.name = name;
		this.displayName = displayName;
	}

	public ClientList getClientList()
	{
		return clients;
	}

	public short getAddress()
	{
		return address;
	}

	public String getName()
	{
		return name;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	/**
	 * Returns the identifier of the client's group (room).
	 *
	 * @return null: a client known without a live conference is in no group
	 */
	public Object getGroupID()
	{
		return null;
	}

	/**
	 * Returns whether the client is shown to the other participants.
	 *
	 * @return true: a client known without a live conference is not hidden
	 */
	public boolean isVisible()
	{
		return true;
	}

	/**
	 * Returns whether this is the local client.
	 *
	 * @return true if the client's address is the address of the list's connection
	 */
	public boolean isMe()
	{
		Connection c = clients.getConnection();
		return c != null && c.getAddress() == address;
	}

	/**
	 * Returns a property's value, or its default if it was not set.
	 *
	 * @param prop the property name
	 * @return the value, or null
	 */
	public synchronized Object getProperty(String prop)
	{
		if (properties.containsKey(prop))
		{
			return properties.get(prop);
		}

		return clients.getPropertyDefault(prop, JinxProtocol.CLIENT_SCOPE);
	}

	/**
	 * Returns a boolean property's value.
	 *
	 * @param prop the property name
	 * @param dflt the value when the property is not a Boolean
	 * @return the value
	 */
	public boolean getProperty(String prop, boolean dflt)
	{
		Object v = getProperty(prop);
		return (v instanceof Boolean) ? ((Boolean) v).booleanValue() : dflt;
	}

	/**
	 * Sets a property and tells the listeners.
	 *
	 * @param prop the property name
	 * @param value the new value
	 */
	public void setProperty(String prop, Object value)
	{
		Object old;

		synchronized (this)
		{
			old = getProperty(prop);
			properties.put(prop, value);
		}

		changeSupport.firePropertyChange(prop, old, value);
		clients.fireClientPropertyChange(this, prop, old, value);

		if (isMe() && clients.getConnection() instanceof Client)
		{
			((Client) clients.getConnection()).shareProperty(JinxProtocol.CLIENT_SCOPE, address,
				prop, value);
		}
	}

	/**
	 * Sets a boolean property and adds the change to a change set, which sends it when
	 * committed.
	 *
	 * @param set the change set
	 * @param prop the property name
	 * @param value the new value
	 */
	public void setProperty(PropertyChangeSet set, String prop, boolean value)
	{
		Boolean v = Boolean.valueOf(value);
		Connection c = clients.getConnection();
		short id = (c instanceof Client) ? ((Client) c).getPropertyID(prop) : -1;

		updateProperty(prop, v);

		if (id > 0)
		{
			set.encodeProperty(JinxProtocol.CLIENT_SCOPE, address, id, v);
		}
	}

	/**
	 * Sets a property that its client changed remotely, and tells the listeners.
	 *
	 * @param prop the property name
	 * @param value the new value
	 */
	void updateProperty(String prop, Object value)
	{
		Object old;

		synchronized (this)
		{
			old = getProperty(prop);
			properties.put(prop, value);
		}

		changeSupport.firePropertyChange(prop, old, value);
		clients.fireClientPropertyChange(this, prop, old, value);
	}

	public void setProperty(String prop, boolean value)
	{
		setProperty(prop, Boolean.valueOf(value));
	}

	/**
	 * Removes a property, so it has its default again.
	 *
	 * @param prop the property name
	 */
	public void deleteProperty(String prop)
	{
		Object old;

		synchronized (this)
		{
			old = properties.remove(prop);
		}

		if (old != null)
		{
			Object value = getProperty(prop);
			changeSupport.firePropertyChange(prop, old, value);
			clients.fireClientPropertyChange(this, prop, old, value);
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		changeSupport.addPropertyChangeListener(l);
	}

	public void addPropertyChangeListener(String prop, PropertyChangeListener l)
	{
		changeSupport.addPropertyChangeListener(prop, l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		changeSupport.removePropertyChangeListener(l);
	}

	public void removePropertyChangeListener(String prop, PropertyChangeListener l)
	{
		changeSupport.removePropertyChangeListener(prop, l);
	}

	public String toString()
	{
		return displayName + " (" + address + ")";
	}
}
