package com.dormelio.jinx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A group (room) of clients in a conference.
 */
public class ClientGroup
{
	private final short id;
	private final String name;
	private final List<ClientInfo> members = new ArrayList<ClientInfo>();

	/**
	 * @param id the group id
	 * @param name the group name
	 */
	public ClientGroup(short id, String name)
	{
		this.id = id;
		this.name = name;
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
