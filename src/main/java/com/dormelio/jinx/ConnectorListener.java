package com.dormelio.jinx;

import java.util.EventListener;

/**
 * Told when a {@link Connector}'s connection changes state.
 */
public interface ConnectorListener extends EventListener
{
	/**
	 * @param src the connector
	 * @param addr the address of the connection
	 * @param name the name of the connection
	 * @param action the new state (a {@link TransceiverEvent} state)
	 * @param previous the state before
	 * @param reason a TransceiverEvent REASON_ value
	 */
	void connectorStatusChanged(Connector src, short addr, String name, byte action,
		byte previous, byte reason);
}
