package com.dormelio.jinx;

import java.util.EventListener;

/**
 * Receives the clients that join and leave a {@link ClientList}.
 */
public interface ClientListener extends EventListener
{
	void onAddClient(ClientEvent e);

	void onRemoveClient(ClientEvent e);
}
