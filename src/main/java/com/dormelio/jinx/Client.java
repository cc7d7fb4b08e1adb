package com.dormelio.jinx;

import com.dormelio.util.log.LogSupport;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A participant's end of a conference. A plain Client is not connected: it has no address, an
 * empty {@link ClientList} and channels that are down, so the modules that use it work on
 * their own. Subclasses connect it.
 */
public class Client implements Connection, MessageListener, ConnectorListener
{
	/** Property values are the JDK's plain types and this program's own; others are refused. */
	private static final ObjectInputFilter PROPERTY_FILTER =
		ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;com.dormelio.**;!*");

	private final ClientList clients = new ClientList(this);
	private final Map<String, Channel> channels = new LinkedHashMap<String, Channel>();
	private final List<ConnectionListener> connectionListeners =
		new CopyOnWriteArrayList<ConnectionListener>();
	private final List<ClientGroupListener> groupListeners =
		new CopyOnWriteArrayList<ClientGroupListener>();

	/** The connector that feeds a connected client its messages, or null. */
	protected Connector connector = null;

	private ConferenceName conferenceName = null;
	private volatile short address = NO_ADDRESS;
	private volatile boolean connected = false;
	private final List<String> propertyIDs = new ArrayList<String>();
	private final List<AbstractPropertyStore> stores =
		new CopyOnWriteArrayList<AbstractPropertyStore>();

	public Client()
	{
	}

	public ClientList getClientList()
	{
		return clients;
	}

	/**
	 * Returns the client's address.
	 *
	 * @return {@link Connection#NO_ADDRESS} while not connected
	 */
	public short getAddress()
	{
		return address;
	}

	/**
	 * Returns whether the client is connected to a conference.
	 *
	 * @return false for a plain client; true while its connector or transceiver connects it
	 */
	public boolean isConnected()
	{
		return connected;
	}

	/**
	 * Returns whether the client plays a recording back.
	 *
	 * @return false for a plain client
	 */
	public boolean isPlayback()
	{
		return false;
	}

	/**
	 * Returns whether participants' names are hidden.
	 *
	 * @return false for a plain client
	 */
	public boolean isObfuscatingNames()
	{
		return false;
	}

	/**
	 * Makes a protocol's properties known to the client list and returns its channels, created
	 * on first use.
	 *
	 * @param protocol the protocol
	 * @return the protocol's channels, in the order the protocol defines them
	 */
	public synchronized Channel[] registerProtocol(JinxProtocol protocol)
	{
		clients.addProtocol(protocol);

		String[] props = protocol.getPropertyNames();

		for (int i = 0; i < props.length; i++)
		{
			if (!propertyIDs.contains(props[i]))
			{
				propertyIDs.add(props[i]);
			}
		}

		String[] names = protocol.getChannelNames();
		Channel[] result = new Channel[names.length];

		for (int i = 0; i < names.length; i++)
		{
			Channel c = channels.get(names[i]);

			if (c == null)
			{
				c = new Channel(this, names[i], protocol.getChannelPriority(names[i]));
				channels.put(names[i], c);
			}

			result[i] = c;
		}

		return result;
	}

	/**
	 * Sends a message on a channel of this client, at the channel's priority made more urgent
	 * by the urgency. A plain client has no connection to send on.
	 *
	 * @param channel the channel
	 * @param e the message
	 * @param urgency the urgency
	 * @return true if the message was handed to the connection, false if nothing was sent
	 */
	protected boolean transmit(Channel channel, ChannelDataEvent e, byte urgency)
	{
		byte number = getChannelNumber(channel);

		if (number == MessageEvent.SYSTEM_CHANNEL)
		{
			return false;
		}

		// Urgency 0 (the default) keeps the channel's priority; each step more is one step
		// more urgent, 0 being the most urgent priority.
		byte pri = (byte) Math.max(0, Math.min(4, channel.getPriority() - urgency));

		return sendMessage(new MessageEvent(this, address, e.getAddress(), (short) 0, pri,
			number, e.getCommand(), e.getData()));
	}

	public void addConnectionListener(ConnectionListener l)
	{
		if (!connectionListeners.contains(l))
		{
			connectionListeners.add(l);
		}
	}

	public void removeConnectionListener(ConnectionListener l)
	{
		connectionListeners.remove(l);
	}

	public void addClientGroupListener(ClientGroupListener l)
	{
		if (!groupListeners.contains(l))
		{
			groupListeners.add(l);
		}
	}

	public void removeClientGroupListener(ClientGroupListener l)
	{
		groupListeners.remove(l);
	}

	public void setConferenceName(ConferenceName name)
	{
		conferenceName = name;
	}

	public ConferenceName getConferenceName()
	{
		return conferenceName;
	}

	/**
	 * Sends a message through the connector. Subclasses with their own transport override it.
	 *
	 * @param msg the message
	 * @return true if the message was handed on
	 */
	protected boolean sendMessage(MessageEvent msg)
	{
		Connector c = connector;

		if (c == null)
		{
			return false;
		}

		c.onMessage(msg);
		return true;
	}

	/**
	 * Returns the number of a channel on the wire: its place among the registered channels,
	 * from 1.
	 */
	synchronized byte getChannelNumber(Channel channel)
	{
		int i = 1;

		for (Channel c : channels.values())
		{
			if (c == channel)
			{
				return (byte) i;
			}

			i++;
		}

		return MessageEvent.SYSTEM_CHANNEL;
	}

	private synchronized Channel getChannel(byte number)
	{
		int i = 1;

		for (Channel c : channels.values())
		{
			if (i++ == (number & 0xFF))
			{
				return c;
			}
		}

		return null;
	}

	/**
	 * Returns the id of a shared property on the wire: its place among the properties of the
	 * registered protocols, from 1.
	 *
	 * @param name the property name
	 * @return the id, or -1 if no registered protocol defines the property
	 */
	public synchronized short getPropertyID(String name)
	{
		int i = propertyIDs.indexOf(name);
		return (short) ((i < 0) ? -1 : i + 1);
	}

	synchronized String getPropertyName(short id)
	{
		return (id < 1 || id > propertyIDs.size()) ? null : propertyIDs.get(id - 1);
	}

	void addPropertyStore(AbstractPropertyStore store)
	{
		stores.add(store);
	}

	/**
	 * Sends one property change to the other clients.
	 *
	 * @param scope the property's scope
	 * @param owner the owning client's address (client scope)
	 * @param name the property name
	 * @param value the new value
	 */
	void shareProperty(byte scope, short owner, String name, Object value)
	{
		short id = getPropertyID(name);

		if (!connected || id < 0 || !(value instanceof Serializable))
		{
			return;
		}

		PropertyChangeSet set = new PropertyChangeSet(this, MessageEvent.BROADCAST);
		set.encodeProperty(scope, owner, id, (Serializable) value);
		set.commit();
	}

	public PropertyChangeSet getPropertyChangeSet()
	{
		return new PropertyChangeSet(this, MessageEvent.BROADCAST);
	}

	public void encodeProperty(ObjectOutputStream stream, byte scope, short owner, short id,
		Serializable value)
	{
		try
		{
			stream.writeByte(scope);
			stream.writeShort(owner);
			stream.writeShort(id);
			stream.writeObject(value);
		}
		catch (IOException iox)
		{
			LogSupport.exception(this, "encodeProperty", iox, true);
		}
	}

	public void sendProperty(ObjectOutputStream stream, ProtocolBuffer buffer, short destination)
	{
		try
		{
			stream.close();
		}
		catch (IOException iox)
		{
			LogSupport.exception(this, "sendProperty", iox, true);
			return;
		}

		sendMessage(new MessageEvent(this, address, destination, (short) 0, (byte) 1,
			MessageEvent.SYSTEM_CHANNEL, MessageEvent.CMD_PROPERTIES, buffer.getPayload()));
	}

	/**
	 * Handles a received message: client arrivals and departures and shared properties on the
	 * system channel, data on the others.
	 */
	public void onMessage(MessageEvent msg)
	{
		if (msg.getChannel() != MessageEvent.SYSTEM_CHANNEL)
		{
			Channel channel = getChannel(msg.getChannel());

			if (channel != null)
			{
				ChannelDataEvent e = ChannelDataEvent.getInstance(channel,
					msg.getDestinationAddress(), msg.getCommand());

				try
				{
					e.write().write(msg.getData());
				}
				catch (IOException iox)
				{
					// a byte array stream does not fail
				}

				e.setChannel(channel.getName());
				e.setSourceAddress(msg.getSourceAddress());
				channel.fireChannelData(e);
			}

			return;
		}

		switch (msg.getCommand())
		{
			case MessageEvent.CMD_CLIENT_ADDED:
				String name = new String(msg.getData(), java.nio.charset.StandardCharsets.UTF_8);
				clients.addClient(new ClientInfo(clients, msg.getSourceAddress(), name, name));
				break;

			case MessageEvent.CMD_CLIENT_REMOVED:
				clients.removeClient(msg.getSourceAddress());
				break;

			case MessageEvent.CMD_PROPERTIES:
				applyProperties(msg);
				break;

			default:
				LogSupport.error(this, "onMessage", "Unknown system command " + msg.getCommand());
				break;
		}
	}

	private void applyProperties(MessageEvent msg)
	{
		try
		{
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(msg.getData()));
			in.setObjectInputFilter(PROPERTY_FILTER);

			while (true)
			{
				byte scope;

				try
				{
					scope = in.readByte();
				}
				catch (EOFException eof)
				{
					break;
				}

				short owner = in.readShort();
				String name = getPropertyName(in.readShort());
				Object value = in.readObject();

				if (name == null)
				{
					continue;
				}

				if (scope == JinxProtocol.CONFERENCE_SCOPE)
				{
					clients.updateProperty(name, value);
				}
				else
				{
					ClientInfo info = clients.get(owner);

					if (info != null)
					{
						info.updateProperty(name, value);
					}
				}

				for (AbstractPropertyStore s : stores)
				{
					if (s.getScope() == scope && s.getAddress() == owner)
					{
						s.applyRemote(name, value, msg.getSourceAddress());
					}
				}
			}
		}
		catch (Exception ex)
		{
			LogSupport.exception(this, "applyProperties", ex, true);
		}
	}

	public void onTransmitStatus(TransmitStatusEvent e)
	{
	}

	/**
	 * Follows the connector: enabled connects the client at the connector's address,
	 * disconnected disconnects it.
	 */
	public void connectorStatusChanged(Connector src, short addr, String name, byte action,
		byte previous, byte reason)
	{
		if (action == TransceiverEvent.ENABLED)
		{
			setConnected(addr, name);
		}
		else if (action == TransceiverEvent.DISCONNECTED)
		{
			setDisconnected();
		}
	}

	/**
	 * Connects the client: it takes its address, joins its own client list, and its channels
	 * go up.
	 *
	 * @param addr the address
	 * @param name the user name
	 */
	protected void setConnected(short addr, String name)
	{
		address = addr;
		connected = true;
		clients.addClient(new ClientInfo(clients, addr, name, name));
		fireConnectionChanged(ConnectionEvent.CONNECTED, ChannelEvent.UP);
	}

	/**
	 * Disconnects the client: it has no address and no clients, and its channels go down.
	 */
	protected void setDisconnected()
	{
		if (!connected)
		{
			return;
		}

		connected = false;
		clients.removeAllClients();
		address = NO_ADDRESS;
		fireConnectionChanged(ConnectionEvent.DISCONNECTED, ChannelEvent.DOWN);
	}

	private void fireConnectionChanged(int action, int channelState)
	{
		List<Channel> list;

		synchronized (this)
		{
			list = new ArrayList<Channel>(channels.values());
		}

		for (Channel c : list)
		{
			c.fireChannelState(channelState);
		}

		ConnectionEvent e = new ConnectionEvent(this, action);

		for (ConnectionListener l : connectionListeners)
		{
			l.connectionStatusChanged(e);
		}
	}
}
