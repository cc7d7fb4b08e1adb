package com.dormelio.jinx;

import java.io.DataInputStream;

/**
 * The channels and shared properties that one part of the program uses in a conference, and
 * how its messages read in a log.
 */
public interface JinxProtocol
{
	/** Property scope: one value for each client. */
	byte CLIENT_SCOPE = 0;

	/** Property scope: one value for the conference. */
	byte CONFERENCE_SCOPE = 1;

	/**
	 * Returns the names of the protocol's channels, in the order they were defined.
	 *
	 * @return the channel names
	 */
	String[] getChannelNames();

	/**
	 * Returns the priority of a channel.
	 *
	 * @param channel the channel name
	 * @return its priority
	 */
	byte getChannelPriority(String channel);

	/**
	 * Returns the names of the protocol's properties, in the order they were defined.
	 *
	 * @return the property names
	 */
	String[] getPropertyNames();

	/**
	 * Returns the scope of a property.
	 *
	 * @param property the property name
	 * @return {@link #CLIENT_SCOPE} or {@link #CONFERENCE_SCOPE}
	 */
	byte getPropertyScope(String property);

	/**
	 * Returns the default value of a property.
	 *
	 * @param property the property name
	 * @return the default value
	 */
	Object getPropertyDefault(String property);

	/**
	 * Returns the responder that answers the server for this protocol.
	 *
	 * @return the responder, or null
	 */
	ProtocolResponder getResponder();

	String commandToString(byte command);

	String messageToString(byte command, DataInputStream stream);
}
