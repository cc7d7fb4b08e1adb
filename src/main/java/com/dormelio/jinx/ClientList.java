package com.dormelio.jinx;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The clients of a conference and the properties of conference scope. A list without a
 * connection, or whose connection is not connected, holds no clients; its properties are
 * then kept locally and have the defaults the registered protocols define.
 */
public class ClientList
{
	private final Connection connection;
	private final Map<Short, ClientInfo> clients = new LinkedHashMap<Short, ClientInfo>();
	private final Map<String, Object> properties = new HashMap<String, Object>();
	private final List<JinxProtocol> protocols = new CopyOnWriteArrayList<JinxProtocol>();
	private final List<ClientListener> clientListeners = new CopyOnWriteArrayList<ClientListener>();
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	private final PropertyChangeSupport clientChangeSupport = new PropertyChangeSupport(this);

	/**
	 * Creates a list without a connection.
	 */
	public ClientList()
	{
		this(null);
	}

	/**
	 * Creates the list of a connection.
	 *
	 * @param connection the connection, or null
	 */
	public ClientList(Connection connection)
	{
		this.connection = connection;
	}

	public Connection getConnection()
	{
		return connection;
	}

	/**
	 * Makes the properties of a protocol known, with their defaults.
	 *
	 * @param protocol the protocol
	 */
	public void addProtocol(JinxProtocol protocol)
	{
		if (!protocols.contains(protocol))
		{
			protocols.add(protocol);
		}
	}

	/**
	 * Returns the default of a property that a registered protocol defines in the given scope.
	 *
	 * @param prop the property name
	 * @param scope the scope
	 * @return the default value, or null
	 */
	Object getPropertyDefault(String prop, byte scope)
	{
		for (JinxProtocol p : protocols)
		{
			String[] names = p.getPropertyNames();

			for (int i = 0; i < names.length; i++)
			{
				if (names[i].equals(prop) && p.getPropertyScope(prop) == scope)
				{
					return p.getPropertyDefault(prop);
				}
			}
		}

		return null;
	}

	/**
	 * Returns whether a registered protocol defines the property.
	 *
	 * @param prop the property name
	 * @return true if the property is shared with the conference
	 */
	public boolean isPropertyShared(String prop)
	{
		for (JinxProtocol p : protocols)
		{
			String[] names = p.getPropertyNames();

			for (int i = 0; i < names.length; i++)
			{
				if (names[i].equals(prop))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns a conference property's value, or its default if it was not set.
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

		return getPropertyDefault(prop, JinxProtocol.CONFERENCE_SCOPE);
	}

	/**
	 * Returns a boolean conference property.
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
	 * Returns a byte conference property.
	 *
	 * @param prop the property name
	 * @param dflt the value when the property is not a number
	 * @return the value
	 */
	public byte getProperty(String prop, byte dflt)
	{
		Object v = getProperty(prop);
		return (v instanceof Number) ? ((Number) v).byteValue() : dflt;
	}

	/**
	 * Returns an int conference property.
	 *
	 * @param prop the property name
	 * @param dflt the value when the property is not a number
	 * @return the value
	 */
	public int getProperty(String prop, int dflt)
	{
		Object v = getProperty(prop);
		return (v instanceof Number) ? ((Number) v).intValue() : dflt;
	}

	/**
	 * Sets a conference property and tells the listeners.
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

		changeSupport.firePropertyChange(new PropertyChangeEvent(this, prop, old, value));

		if (connection instanceof Client)
		{
			((Client) connection).shareProperty(JinxProtocol.CONFERENCE_SCOPE, (short) 0, prop,
				value);
		}
	}

	/**
	 * Sets a conference property that another client changed, and tells the listeners.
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

		changeSupport.firePropertyChange(new PropertyChangeEvent(this, prop, old, value));
	}

	/**
	 * Adds a client that joined, or replaces the one at its address, and tells the listeners.
	 *
	 * @param info the client
	 */
	void addClient(ClientInfo info)
	{
		synchronized (this)
		{
			clients.put(Short.valueOf(info.getAddress()), info);
		}

		ClientEvent e = new ClientEvent(this, info.getAddress(), info.getName(), info.isMe());

		for (ClientListener l : clientListeners)
		{
			l.onAddClient(e);
		}
	}

	/**
	 * Removes a client that left and tells the listeners.
	 *
	 * @param addr the client's address
	 */
	void removeClient(short addr)
	{
		ClientInfo info;

		synchronized (this)
		{
			info = clients.remove(Short.valueOf(addr));
		}

		if (info != null)
		{
			ClientEvent e = new ClientEvent(this, info.getAddress(), info.getName(), info.isMe());

			for (ClientListener l : clientListeners)
			{
				l.onRemoveClient(e);
			}
		}
	}

	/**
	 * Removes every client, as when the connection ends.
	 */
	void removeAllClients()
	{
		List<Short> addrs;

		synchronized (this)
		{
			addrs = new ArrayList<Short>(clients.keySet());
		}

		for (Short a : addrs)
		{
			removeClient(a.shortValue());
		}
	}

	/**
	 * Returns the client at an address.
	 *
	 * @param addr the address
	 * @return the client, or null
	 */
	public synchronized ClientInfo get(short addr)
	{
		return clients.get(Short.valueOf(addr));
	}

	/**
	 * Returns the client with a name.
	 *
	 * @param name the client's name
	 * @return the client, or null
	 */
	public synchronized ClientInfo get(String name)
	{
		for (ClientInfo info : clients.values())
		{
			if (info.getName() != null && info.getName().equals(name))
			{
				return info;
			}
		}

		return null;
	}

	/**
	 * Returns the clients, in the order they joined.
	 *
	 * @return an iterator over a copy of the clients
	 */
	public synchronized Iterator iterator()
	{
		return new ArrayList<ClientInfo>(clients.values()).iterator();
	}

	/**
	 * Returns the local client.
	 *
	 * @return the client at the connection's address, or null
	 */
	public ClientInfo getMyClient()
	{
		return connection == null ? null : get(connection.getAddress());
	}

	/**
	 * Returns the local client's name.
	 *
	 * @return the name, or null when not in a conference
	 */
	public String getMyName()
	{
		ClientInfo me = getMyClient();
		return me == null ? null : me.getName();
	}

	/**
	 * Returns the local client's display name.
	 *
	 * @return the display name, or null when not in a conference
	 */
	public String getMyDisplayName()
	{
		ClientInfo me = getMyClient();
		return me == null ? null : me.getDisplayName();
	}

	/**
	 * Returns the number of client groups (rooms).
	 *
	 * @return 0: a list without a live conference has no groups
	 */
	public int getGroupCount()
	{
		return 0;
	}

	public void addClientListener(ClientListener l)
	{
		if (!clientListeners.contains(l))
		{
			clientListeners.add(l);
		}
	}

	public void removeClientListener(ClientListener l)
	{
		clientListeners.remove(l);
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

	/**
	 * Listens to a property of client scope on every client. The events come from the
	 * {@link ClientInfo} whose property changed.
	 *
	 * @param prop the property name
	 * @param l the listener
	 */
	public void addClientPropertyChangeListener(String prop, PropertyChangeListener l)
	{
		clientChangeSupport.addPropertyChangeListener(prop, l);
	}

	public void removeClientPropertyChangeListener(String prop, PropertyChangeListener l)
	{
		clientChangeSupport.removePropertyChangeListener(prop, l);
	}

	void fireClientPropertyChange(ClientInfo source, String prop, Object old, Object value)
	{
		clientChangeSupport.firePropertyChange(new PropertyChangeEvent(source, prop, old, value));
	}
}
