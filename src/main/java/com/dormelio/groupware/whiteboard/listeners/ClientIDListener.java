package com.dormelio.groupware.whiteboard.listeners;

import java.util.EventListener;

/**
 * Told when a client of the session gets or loses its id.
 */
public interface ClientIDListener extends EventListener
{
	/**
	 * @param type ClientIdentification.CLIENT_ADDED or CLIENT_REMOVED
	 * @param clientId the client's local id
	 * @param clientAddress the client's address in the session
	 */
	public void onClientID(int type, Short clientId, Short clientAddress);
}
