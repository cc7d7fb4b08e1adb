package com.dormelio.jinx;

import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A participant's connection to a conference: its address and the list of the conference's
 * clients.
 */
public interface Connection
{
	/** The address of a connection that has none (not connected). */
	short NO_ADDRESS = -32767;

	/**
	 * Returns this connection's address in the conference.
	 *
	 * @return the address, or {@link #NO_ADDRESS} when not connected
	 */
	short getAddress();

	/**
	 * Returns the list of the conference's clients.
	 *
	 * @return the client list
	 */
	ClientList getClientList();

	/**
	 * Writes one property change into a change set's stream.
	 *
	 * @param stream the change set's stream
	 * @param scope the property's scope
	 * @param owner the address of the client that owns the property (client scope)
	 * @param id the property's id
	 * @param value the new value
	 */
	void encodeProperty(ObjectOutputStream stream, byte scope, short owner, short id,
		Serializable value);

	/**
	 * Sends the changes written into a change set.
	 *
	 * @param stream the change set's stream
	 * @param buffer the buffer the stream writes into
	 * @param destination the address to send to, or {@link MessageEvent#BROADCAST}
	 */
	void sendProperty(ObjectOutputStream stream, ProtocolBuffer buffer, short destination);

	/**
	 * Returns a new change set, whose changes go to every other client when committed.
	 *
	 * @return the change set
	 */
	PropertyChangeSet getPropertyChangeSet();
}
