package com.dormelio.jinx;

import java.util.EventObject;

/**
 * Tells a {@link ConnectionListener} that the state of a client's connection changed.
 */
public class ConnectionEvent extends EventObject
{
	/** The connection was closed or lost. */
	public static final int DISCONNECTED = 0;

	/** The connection is being made. */
	public static final int CONNECTING = 1;

	/** The connection is made. */
	public static final int CONNECTED = 2;

	private final int action;

	/**
	 * @param source the client
	 * @param action {@link #DISCONNECTED}, {@link #CONNECTING} or {@link #CONNECTED}
	 */
	public ConnectionEvent(Object source, int action)
	{
		super(source);
		this.action = action;
	}

	/**
	 * Returns what happened to the connection.
	 *
	 * @return {@link #DISCONNECTED}, {@link #CONNECTING} or {@link #CONNECTED}
	 */
	public int getAction()
	{
		return action;
	}
}
