package com.dormelio.thinClient.client;

import java.net.Socket;

/**
 * Disconnect listener 
 *
 */
public interface DisconnectListener
{
	
	/**
	 * The connection has been terminated
	 */
	public void onDisconnect(Socket s);

}
