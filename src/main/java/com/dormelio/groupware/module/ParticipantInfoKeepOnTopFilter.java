package com.dormelio.groupware.module;

import com.dormelio.jinx.ClientInfo;

/**
 * This interface is intended to be used in conjunction with the
 * <code>ParticipantKeepOnTopColumn</code> interface.
 */
public interface ParticipantInfoKeepOnTopFilter
{
	/**
	 * A return value from the method {@link #getStatus} that indicates that
	 * the given <code>ClientInfo</code> should remain in its relative 
	 * place in the sorted row order.
	 */
	public static int KEEP_AS_SORTED = 0;
	
	/**
	 * A return value from the method {@link #getStatus} that indicates that
	 * the given <code>ClientInfo</code> should be sent to the top of the
	 * sorted row order.
	 */
	public static int SEND_TO_TOP = 1;
	
	/**
	 * A return value from the method {@link #getStatus} that indicates that
	 * the given <code>ClientInfo</code> should be sent to the bottom of the
	 * sorted row order.
	 */
	public static int SEND_TO_BOTTOM = 2;
	
	/**
	 * Return the name of this filter.
	 * 
	 */
	public String getName();
	
	/**
	 * Return an instruction for the placement in the column of the argument
	 * <code>ClientInfo</code>. 
	 * 
	 * @param info the <code>ClientInfo</code> specimen that is to be filtered.
	 */
	public int getStatus(ClientInfo info);
}
