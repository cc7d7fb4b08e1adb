package com.dormelio.jinx;

import java.util.EventListener;

/**
 * Receives the connection changes of a {@link Client}.
 */
public interface ConnectionListener extends EventListener
{
	void connectionStatusChanged(ConnectionEvent e);
}
