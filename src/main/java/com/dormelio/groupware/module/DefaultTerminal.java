/*
 * Keeps a client, a protocol and its listeners paired. Each setter first detaches the listeners
 * from the old channels, then stores the new values, then registers the protocol again for fresh
 * channels and reattaches. While the client or the protocol is null, the channel array is empty,
 * so getChannel returns null and fireChannelData does nothing. getClientList and isPlayback read
 * the client field once into a local instead of locking.
 */
package com.dormelio.groupware.module;

import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.ChannelListener;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.JinxProtocol;
import com.dormelio.util.log.LogSupport;

import java.beans.PropertyChangeListener;

/**
 * The {@link JinxTerminal} an {@link ApplicationBean} uses unless it sets its own: it
 * registers the protocol with the client and sends on the client's channels.
 */
public class DefaultTerminal implements JinxTerminal
{
	private Client client = null;
	private JinxProtocol protocol = null;
	private Channel[] channels = new Channel[0];
	private ChannelListener channelListener = null;
	private ChannelDataListener dataListener = null;
	private PropertyChangeListener propertyListener = null;

	public synchronized void setClient(Client client)
	{
		// Detach has to run before the field changes, because it removes the property listener
		// from the old client's list; run after the assignment, it would act on the new client.
		detach();
		this.client = client;
		attach();
	}

	public Client getClient()
	{
		return client;
	}

	public ClientList getClientList()
	{
		Client c = client;
		return c == null ? null : c.getClientList();
	}

	public boolean isPlayback()
	{
		Client c = client;
		return c != null && c.isPlayback();
	}

	public void setProtocol(JinxProtocol proto)
	{
		setProtocol(proto, null, null, null);
	}

	public synchronized void setProtocol(JinxProtocol proto, ChannelListener cLst,
		ChannelDataListener dLst, PropertyChangeListener pLst)
	{
		// The old listeners come off the channels before the fields are replaced; otherwise they
		// would stay registered alongside the new ones.
		detach();
		protocol = proto;
		channelListener = cLst;
		dataListener = dLst;
		propertyListener = pLst;
		attach();
	}

	public Channel getChannel()
	{
		return getChannel(0);
	}

	public synchronized Channel getChannel(int which)
	{
		// Any index outside the current channels gives null, for example -1, or 0 while nothing is
		// attached.
		return (which >= 0 && which < channels.length) ? channels[which] : null;
	}

	public void fireChannelData(int which, ChannelDataEvent e, boolean catchExceptions,
		byte urgency)
	{
		Channel c = getChannel(which);

		if (c == null)
		{
			return;
		}

		try
		{
			c.send(e, urgency);
		}
		catch (RuntimeException ex)
		{
			// With catchExceptions false, a runtime failure from send reaches the caller;
			// otherwise it is logged and the message is dropped.
			if (!catchExceptions)
			{
				throw ex;
			}

			LogSupport.exception(this, "fireChannelData", ex, true);
		}
	}

	/**
	 * Registers the protocol with the client and adds the listeners.
	 */
	private void attach()
	{
		if (client == null || protocol == null)
		{
			channels = new Channel[0];
			return;
		}

		// Each attach registers the protocol anew and replaces the whole channel array with what
		// the client returns.
		channels = client.registerProtocol(protocol);

		for (int i = 0; i < channels.length; i++)
		{
			channels[i].addChannelListener(channelListener);
			channels[i].addChannelDataListener(dataListener);
		}

		if (propertyListener != null)
		{
			client.getClientList().addPropertyChangeListener(propertyListener);
		}
	}

	/**
	 * Removes the listeners from the current client's channels.
	 */
	private void detach()
	{
		for (int i = 0; i < channels.length; i++)
		{
			channels[i].removeChannelListener(channelListener);
			channels[i].removeChannelDataListener(dataListener);
		}

		if (client != null && propertyListener != null)
		{
			client.getClientList().removePropertyChangeListener(propertyListener);
		}

		channels = new Channel[0];
	}
}
