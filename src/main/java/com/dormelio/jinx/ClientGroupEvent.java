package com.dormelio.jinx;

import java.util.EventObject;

/**
 * Tells a {@link ClientGroupListener} about a change of a client group (room).
 */
public class ClientGroupEvent extends EventObject
{
	private final ClientGroup group;

	/**
	 * @param source the client
	 * @param group the group
	 */
	public ClientGroupEvent(Object source, ClientGroup group)
	{
		super(source);
		this.group = group;
	}

	public ClientGroup getGroup()
	{
		return group;
	}
}
