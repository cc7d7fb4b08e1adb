package com.dormelio.groupware.module;

import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.ChannelListener;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.JinxProtocol;

import java.beans.PropertyChangeListener;

/**
 * An {@link ApplicationBean}'s link to its client: the protocol it speaks and the channels it
 * sends on.
 */
public interface JinxTerminal
{
	void setClient(Client client);

	Client getClient();

	ClientList getClientList();

	boolean isPlayback();

	void setProtocol(JinxProtocol proto);

	/**
	 * Sets the protocol and the listeners of its channels and shared properties.
	 *
	 * @param proto the protocol
	 * @param cLst receives the channels' state changes, or null
	 * @param dLst receives the channels' messages, or null
	 * @param pLst receives the client list's property changes, or null
	 */
	void setProtocol(JinxProtocol proto, ChannelListener cLst, ChannelDataListener dLst,
		PropertyChangeListener pLst);

	Channel getChannel();

	Channel getChannel(int which);

	/**
	 * Sends a message on one of the protocol's channels.
	 *
	 * @param which the channel index
	 * @param e the message
	 * @param catchExceptions true to log a failure instead of throwing it
	 * @param urgency the urgency
	 */
	void fireChannelData(int which, ChannelDataEvent e, boolean catchExceptions, byte urgency);
}
