package com.dormelio.jinx;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A store of named properties. A bound store has a scope and an owner address in a conference:
 * the changes of its properties that a registered protocol defines are sent to the other
 * clients, whose stores of the same scope and owner take them on.
 */
public abstract class AbstractPropertyStore
{
	/** Tells in debug lines which store it is. */
	protected String dbWhich = "";

	private final Connection connection;
	private final boolean bound;
	private final byte scope;
	private final short addr;
	private final Map<String, Property> properties = new HashMap<String, Property>();

	/**
	 * Creates an unbound store: its changes stay local.
	 *
	 * @param connection the connection, or null
	 */
	public AbstractPropertyStore(Connection connection)
	{
		this.connection = connection;
		bound = false;
		scope = -1;
		addr = Connection.NO_ADDRESS;
	}

	/**
	 * Creates a bound store.
	 *
	 * @param connection the connection its changes go over
	 * @param scope {@link JinxProtocol#CLIENT_SCOPE} or {@link JinxProtocol#CONFERENCE_SCOPE}
	 * @param addr the owner's address
	 */
	public AbstractPropertyStore(Connection connection, byte scope, short addr)
	{
		this.connection = connection;
		bound = true;
		this.scope = scope;
		this.addr = addr;
		dbWhich = "[" + scope + "," + addr + "]";

		if (connection instanceof Client)
		{
			((Client) connection).addPropertyStore(this);
		}
	}

	public Connection getConnection()
	{
		return connection;
	}

	public byte getScope()
	{
		return scope;
	}

	public short getAddress()
	{
		return addr;
	}

	public boolean isBound()
	{
		return bound;
	}

	/**
	 * Returns a property's value.
	 *
	 * @param name the property name
	 * @return the value, or null if it was never set
	 */
	public synchronized Object getProperty(String name)
	{
		Property p = properties.get(name);
		return (p == null) ? null : p.getValue();
	}

	/**
	 * Sets a property and tells the listeners; a shared property of a bound store is sent to
	 * the other clients.
	 *
	 * @param name the property name
	 * @param value the new value
	 * @return false if the property's access controller refused the change
	 */
	public boolean setProperty(String name, Object value)
	{
		Property p = getOrCreate(name);
		short me = (connection == null) ? Connection.NO_ADDRESS : connection.getAddress();

		if (!p.set(this, me, value))
		{
			return false;
		}

		if (p.isShared() && value instanceof Serializable && connection != null
			&& connection.getAddress() != Connection.NO_ADDRESS)
		{
			PropertyChangeSet set = new PropertyChangeSet(connection, MessageEvent.BROADCAST);
			set.encodeProperty(scope, addr, p.getID(), (Serializable) value);
			set.commit();
		}

		return true;
	}

	/**
	 * Sets the controller that decides who may change a property.
	 *
	 * @param name the property name
	 * @param ctl the controller, or null to allow every change
	 */
	public void setAccessController(String name, PropertyAccessController ctl)
	{
		getOrCreate(name).setAccessController(ctl);
	}

	/**
	 * Takes on a change another client made.
	 *
	 * @param name the property name
	 * @param value the new value
	 * @param who the address of the client that made it
	 */
	void applyRemote(String name, Object value, short who)
	{
		getOrCreate(name).set(this, who, value);
	}

	private synchronized Property getOrCreate(String name)
	{
		Property p = properties.get(name);

		if (p == null)
		{
			short id = Property.NullID;

			if (bound && connection instanceof Client)
			{
				id = ((Client) connection).getPropertyID(name);
			}

			p = new Property(name, null, id);
			properties.put(name, p);
		}

		return p;
	}

	public abstract void addPropertyChangeListener(PropertyChangeListener lst);

	public abstract void addPropertyChangeListener(String prop, PropertyChangeListener lst);

	public abstract void removePropertyChangeListener(PropertyChangeListener lst);

	public abstract void removePropertyChangeListener(String prop, PropertyChangeListener lst);

	/**
	 * Tells the listeners of a change.
	 *
	 * @param e the change
	 */
	protected abstract void firePropertyChange(PropertyChangeEvent e);
}
