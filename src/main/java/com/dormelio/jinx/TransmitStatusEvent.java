package com.dormelio.jinx;

import java.util.EventObject;

/**
 * Queued behind the packets of a message; once it leaves the transmit queue, the packets ahead
 * of it have been handed to the network and the event is returned to its sender as complete.
 */
public class TransmitStatusEvent extends EventObject
{
	private final byte priority;
	private final Object tag;
	private volatile boolean complete = false;

	/**
	 * @param source the sender
	 * @param priority the priority of the packets it follows
	 * @param tag what the sender wants to know about, or null
	 */
	public TransmitStatusEvent(Object source, byte priority, Object tag)
	{
		super(source);
		this.priority = priority;
		this.tag = tag;
	}

	public byte getPriority()
	{
		return priority;
	}

	public Object getTag()
	{
		return tag;
	}

	public void setTransmitComplete()
	{
		complete = true;
	}

	public boolean isTransmitComplete()
	{
		return complete;
	}
}
