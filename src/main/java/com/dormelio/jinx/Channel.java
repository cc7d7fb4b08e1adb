package com.dormelio.jinx;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named message channel of a {@link Client}. The channel is up while its client is
 * connected; messages sent while it is down are dropped.
 */
public class Channel
{
	private final Client client;
	private final String name;
	private final byte priority;
	private final List<ChannelListener> listeners = new CopyOnWriteArrayList<ChannelListener>();
	private final List<ChannelDataListener> dataListeners =
		new CopyOnWriteArrayList<ChannelDataListener>();

	Channel(Client client, String name, byte priority)
	{
		this.client = client;
		this.name = name;
		this.priority = priority;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Returns the channel's priority, for the transmitter of a live client.
	 *
	 * @return the priority the protocol defined
	 */
	public byte getPriority()
	{
		return priority;
	}

	/**
	 * Returns whether messages can be sent on the channel.
	 *
	 * @return true while the client is connected
	 */
	public boolean isUp()
	{
		return client.isConnected();
	}

	/**
	 * Sends a message on the channel.
	 *
	 * @param e the message
	 * @param urgency the urgency of the message
	 * @return true if the message was sent, false if the channel is down
	 */
	public boolean send(ChannelDataEvent e, byte urgency)
	{
		e.setChannel(name);
		e.setSourceAddress(client.getAddress());

		if (!isUp())
		{
			return false;
		}

		return client.transmit(this, e, urgency);
	}

	public void addChannelListener(ChannelListener l)
	{
		if (l != null && !listeners.contains(l))
		{
			listeners.add(l);
		}
	}

	public void removeChannelListener(ChannelListener l)
	{
		listeners.remove(l);
	}

	public void addChannelDataListener(ChannelDataListener l)
	{
		if (l != null && !dataListeners.contains(l))
		{
			dataListeners.add(l);
		}
	}

	public void removeChannelDataListener(ChannelDataListener l)
	{
		dataListeners.remove(l);
	}

	public String toString()
	{
		return name;
	}

	/**
	 * Delivers a received message to the data listeners.
	 *
	 * @param e the message
	 */
	void fireChannelData(ChannelDataEvent e)
	{
		for (ChannelDataListener l : dataListeners)
		{
			l.onChannelData(e);
		}
	}

	/**
	 * Tells the channel listeners that the channel went up or down.
	 *
	 * @param state {@link ChannelEvent#UP} or {@link ChannelEvent#DOWN}
	 */
	void fireChannelState(int state)
	{
		ChannelEvent e = new ChannelEvent(this, state);

		for (ChannelListener l : listeners)
		{
			l.channelStateChanged(e);
		}
	}
}
