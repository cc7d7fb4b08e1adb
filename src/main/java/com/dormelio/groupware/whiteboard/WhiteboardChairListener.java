package com.dormelio.groupware.whiteboard;

import java.util.EventListener;

/**
 * Told when a client becomes or stops being a chair of the whiteboard.
 */
public interface WhiteboardChairListener extends EventListener
{
	/**
	 * @param clientId the client's local id
	 * @param jinxAddress the client's address in the session
	 * @param add true if the client became a chair
	 * @param chairOfRecord true if only the chair of record changed
	 */
	public void onWhiteboardChairChange(Short clientId, Short jinxAddress, boolean add,
		boolean chairOfRecord);
}
