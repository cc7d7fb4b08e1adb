package com.dormelio.jinx;

import java.util.EventObject;

/**
 * Tells a {@link ClientListener} that a client joined or left the conference.
 */
public class ClientEvent extends EventObject
{
	private final short address;
	private final String name;
	private final boolean me;

	/**
	 * @param source the client list
	 * @param address the address of the client that joined or left
	 * @param name the client's name
	 * @param me whether it is the local client
	 */
	public ClientEvent(Object source, short address, String name, boolean me)
	{
		super(source);
		this.address = address;
		this.name = name;
		this.me = me;
	}

	/**
	 * Returns the address of the client that joined or left.
	 *
	 * @return the address
	 */
	public short getAddress()
	{
		return address;
	}

	/**
	 * Returns the name of the client that joined or left.
	 *
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Returns whether the client that joined or left is the local client.
	 *
	 * @return true for the local client
	 */
	public boolean isMe()
	{
		return me;
	}
}
