package com.dormelio.jinx;

import java.util.EventObject;

/**
 * Tells a {@link ChannelListener} that a {@link Channel} went up or down.
 */
public class ChannelEvent extends EventObject
{
	/** The channel is down. */
	public static final int DOWN = 0;

	/** The channel is up. */
	public static final int UP = 1;

	private final int state;

	/**
	 * @param source the channel
	 * @param state {@link #UP} or {@link #DOWN}
	 */
	public ChannelEvent(Object source, int state)
	{
		super(source);
		this.state = state;
	}

	/**
	 * Returns the new state of the channel.
	 *
	 * @return {@link #UP} or {@link #DOWN}
	 */
	public int getState()
	{
		return state;
	}
}
