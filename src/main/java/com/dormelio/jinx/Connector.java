package com.dormelio.jinx;

import com.dormelio.util.log.LogSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A source of conference messages that looks to a {@link Client} like a connection to a
 * conference: the client sends through {@link #onMessage(MessageEvent)} and hears the
 * connector's messages and state changes through its listeners.
 */
public abstract class Connector
{
	private final List<Object[]> messageListeners = new CopyOnWriteArrayList<Object[]>();
	private final List<ConnectorListener> connectionListeners =
		new CopyOnWriteArrayList<ConnectorListener>();

	/**
	 * Adds a message listener for one channel.
	 *
	 * @param channel the channel, or 0 for every message
	 * @param l the listener
	 * @throws TooManyListenersException if the listener is already registered
	 */
	public void addMessageListener(byte channel, MessageListener l)
		throws TooManyListenersException
	{
		for (Object[] e : messageListeners)
		{
			if (e[1] == l)
			{
				throw new TooManyListenersException("Listener already registered.");
			}
		}

		messageListeners.add(new Object[] { Byte.valueOf(channel), l });
	}

	public void removeMessageListener(MessageListener l)
	{
		List<Object[]> gone = new ArrayList<Object[]>();

		for (Object[] e : messageListeners)
		{
			if (e[1] == l)
			{
				gone.add(e);
			}
		}

		messageListeners.removeAll(gone);
	}

	public void addConnectionListener(ConnectorListener l)
	{
		if (!connectionListeners.contains(l))
		{
			connectionListeners.add(l);
		}
	}

	public void removeConnectionListener(ConnectorListener l)
	{
		connectionListeners.remove(l);
	}

	/**
	 * Delivers a message to the listeners of its channel and of every message.
	 *
	 * @param msg the message
	 */
	protected void fireOnMessage(MessageEvent msg)
	{
		for (Object[] e : messageListeners)
		{
			byte ch = ((Byte) e[0]).byteValue();

			if (ch == 0 || ch == msg.getChannel())
			{
				try
				{
					((MessageListener) e[1]).onMessage(msg);
				}
				catch (Throwable t)
				{
					LogSupport.exception(this, "fireOnMessage", t, true, "processing " + msg);
				}
			}
		}
	}

	/**
	 * Delivers a transmit status to the message listeners.
	 *
	 * @param e the status
	 */
	protected void fireOnTranmitStatus(TransmitStatusEvent e)
	{
		for (Object[] l : messageListeners)
		{
			try
			{
				((MessageListener) l[1]).onTransmitStatus(e);
			}
			catch (Throwable t)
			{
				LogSupport.exception(this, "fireOnTranmitStatus", t, true);
			}
		}
	}

	/**
	 * Tells the connection listeners of a state change.
	 *
	 * @param addr the address of the connection
	 * @param name its name
	 * @param action the new state (a TransceiverEvent state)
	 * @param previous the state before
	 * @param reason a TransceiverEvent REASON_ value
	 * @param tx the transceiver the change happened on, or null
	 */
	protected void fireConnectionStatusChanged(short addr, String name, byte action,
		byte previous, byte reason, Transceiver tx)
	{
		for (ConnectorListener l : connectionListeners)
		{
			try
			{
				l.connectorStatusChanged(this, addr, name, action, previous, reason);
			}
			catch (Throwable t)
			{
				LogSupport.exception(this, "fireConnectionStatusChanged", t, true);
			}
		}
	}

	public abstract short getAddress();

	public abstract short getGroupID();

	public abstract void setGroupID(short grp);

	public abstract String getName();

	public abstract boolean isEnabled();

	/**
	 * @return the time the connection has been up, in milliseconds
	 */
	public abstract long getConnectedMillis();

	/**
	 * Sends a message.
	 *
	 * @param msg the message
	 */
	public abstract void onMessage(MessageEvent msg);

	/**
	 * Queues a transmit status behind the messages sent.
	 *
	 * @param e the status
	 */
	public abstract void onTransmitStatus(TransmitStatusEvent e);

	/**
	 * Ends the connection.
	 */
	public abstract void disconnect();
}
