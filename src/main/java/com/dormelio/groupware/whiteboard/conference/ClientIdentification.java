package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.listeners.ClientIDListener;
import com.dormelio.jinx.ClientEvent;
import com.dormelio.jinx.ClientListener;

import java.util.ArrayList;

/**
 * Maps client ids between this station's numbering and the conference's.
 * Locally this station is client 0; in the conference it has its address.
 * Offline the address is the local id, so both numberings are the same.
 */
public class ClientIdentification implements ClientListener
{
	/** The id of this station in local numbering. */
	public static final Short CLIENT_LOCAL = Short.valueOf((short)0);

	/** A client joined the session. */
	public static final int CLIENT_ADDED = 1;
	/** A client left the session. */
	public static final int CLIENT_REMOVED = 2;

	private final ArrayList<ClientIDListener> listeners = new ArrayList<ClientIDListener>();
	private final WhiteboardContext context;

	private Short myAddress = CLIENT_LOCAL;
	private Short myGroupId = Short.valueOf((short)0);

	public ClientIdentification(WhiteboardContext context)
	{
		this.context = context;
	}

	/**
	 * Only this station's chair state is known to the whiteboard (through
	 * the context); other clients count as not chairing.
	 *
	 * @return true if the client of the local id chairs the whiteboard
	 */
	public boolean isChair(Short clientId)
	{
		return isLocalClient(clientId) && context.isChair();
	}

	public Short getMyAddress()
	{
		return myAddress;
	}

	public void setMyAddress(Short address)
	{
		myAddress = (address == null ? CLIENT_LOCAL : address);
	}

	/**
	 * @return the local id of this station
	 */
	public Short getMyId()
	{
		return CLIENT_LOCAL;
	}

	public Short getMyGroupId()
	{
		return myGroupId;
	}

	public void setMyGroupId(Short groupId)
	{
		myGroupId = groupId;
	}

	public boolean isLocalClient(Short clientId)
	{
		return CLIENT_LOCAL.equals(clientId);
	}

	/**
	 * Maps a client id that a sender wrote into local numbering. A sender
	 * writes its own objects as 0; those belong to the sender's address. Ids
	 * of this station's address are local.
	 *
	 * @param clientId the id as written by the sender
	 * @param senderAddress the sender's address
	 * @return the local id
	 */
	public short conferenceToLocal(short clientId, short senderAddress)
	{
		if (clientId == 0)
			clientId = senderAddress;
		if (clientId == myAddress.shortValue())
			return CLIENT_LOCAL.shortValue();
		return clientId;
	}

	/**
	 * Maps a local client id to the conference's numbering.
	 */
	public short localToConference(short clientId)
	{
		if (clientId == CLIENT_LOCAL.shortValue())
			return myAddress.shortValue();
		return clientId;
	}

	/**
	 * @return the local id of the client at the address
	 */
	public Short getClientId(Short clientAddress)
	{
		return Short.valueOf(conferenceToLocal(clientAddress.shortValue(), myAddress.shortValue()));
	}

	/**
	 * @return the address of the client of the local id
	 */
	public Short getClientAddress(Short clientId)
	{
		return Short.valueOf(localToConference(clientId.shortValue()));
	}

	public synchronized void addClientIDListener(ClientIDListener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}


	private void fireClientID(int type, short address)
	{
		ClientIDListener[] targets;
		synchronized (this)
		{
			targets = listeners.toArray(new ClientIDListener[listeners.size()]);
		}
		Short clientAddress = Short.valueOf(address);
		Short clientId = getClientId(clientAddress);
		for (int i = 0; i < targets.length; i++)
			targets[i].onClientID(type, clientId, clientAddress);
	}

	/**
	 * A client joined; when it is this station, its address is this
	 * station's.
	 */
	public void onAddClient(ClientEvent e)
	{
		if (e.isMe())
			setMyAddress(Short.valueOf(e.getAddress()));
		fireClientID(CLIENT_ADDED, e.getAddress());
	}

	public void onRemoveClient(ClientEvent e)
	{
		fireClientID(CLIENT_REMOVED, e.getAddress());
	}

	public String toString()
	{
		return "ClientIdentification: address=" + myAddress + ", group=" + myGroupId;
	}
}
