package com.dormelio.jinx;

/**
 * Told when a {@link Transceiver} is established, enabled or disconnected.
 */
public interface TransceiverListener
{
	void transceiverStatusChanged(TransceiverEvent e) throws JinxConnectionException;
}
