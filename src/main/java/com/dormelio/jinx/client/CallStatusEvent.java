package com.dormelio.jinx.client;

import java.util.EventObject;

/**
 * A step of a call: 1 dialing, 2 an endpoint chosen (the caller is given), 3 securing, 4
 * secured, 5 protocol accepted, 6 address assigned.
 */
public class CallStatusEvent extends EventObject
{
	private final int state;
	private final Caller caller;

	public CallStatusEvent(Object source, int state, Caller caller)
	{
		super(source);
		this.state = state;
		this.caller = caller;
	}

	public int getState()
	{
		return state;
	}

	/**
	 * @return the caller whose endpoint was chosen, or null
	 */
	public Caller getCaller()
	{
		return caller;
	}

	public String toString()
	{
		return "CallStatusEvent[" + state + (caller == null ? "" : "," + caller) + "]";
	}
}
