package com.dormelio.jinx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A group (room) of clients in a conference.
 */
public class ClientGroup
{
	private final ClientList clients;
	private final short id;
	private final String name;
	private final List<ClientInfo> members = new ArrayList<ClientInfo>();

	/**
	 * @param clients the list of the conference the group belongs to
	 * @param id the group id
	 * @param name the group name
	 */
	public ClientGroup(ClientList clients, short id, String name)
	{
		this.clients = clients;
		this.id = id;
		this.name = name;
	}

	public ClientList getClientList()
	{
		return clients;
	}

	public short getID()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Returns the clients in the group.
	 *
	 * @return an iterator over a copy of the members
	 */
	public synchronized Iterator iterator()
	{
		return new ArrayList<ClientInfo>(members).iterator();
	}

	public String toString()
	{
		return name;
	}
}
