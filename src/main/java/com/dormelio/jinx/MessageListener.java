package com.dormelio.jinx;

import java.util.EventListener;

/**
 * Receives the messages of a {@link Connector} and the completion of their transmission.
 */
public interface MessageListener extends EventListener
{
	void onMessage(MessageEvent e);

	void onTransmitStatus(TransmitStatusEvent e);
}
