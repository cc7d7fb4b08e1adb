package com.dormelio.jinx;

/**
 * Receives the packets of a {@link Transceiver} and the completion of its transmissions.
 */
public interface PacketListener
{
	void onPacket(PacketEvent e);

	void onTransmitStatus(TransmitStatusEvent e);
}
