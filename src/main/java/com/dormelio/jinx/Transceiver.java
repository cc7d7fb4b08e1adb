package com.dormelio.jinx;

import java.util.TooManyListenersException;

/**
 * One end of a connection to a remote node: it sends the packets handed to it and delivers
 * what it receives to its {@link PacketListener}.
 */
public interface Transceiver
{
	short getAddress();

	short getGroup();

	String getName();

	String getConferenceName();

	byte getState();

	boolean isEnabled();

	boolean isConnected();

	boolean isNetwork();

	boolean isSecure();

	String getCipher();

	ClientStats getStatistics();

	/**
	 * Starts the I/O of an established connection.
	 */
	void enable();

	/**
	 * Closes the connection.
	 *
	 * @param reason one of the TransceiverEvent REASON_ values
	 */
	void disconnect(byte reason);

	/**
	 * Queues a packet for sending.
	 *
	 * @param e the packet
	 */
	void onPacket(PacketEvent e);

	/**
	 * Queues a status event behind the packets already queued.
	 *
	 * @param e the event
	 */
	void onTransmitStatus(TransmitStatusEvent e);

	void addPacketListener(PacketListener lst) throws TooManyListenersException;

	void removePacketListener(PacketListener lst);

	void addTransceiverListener(TransceiverListener lst);

	void removeTransceiverListener(TransceiverListener lst);
}
