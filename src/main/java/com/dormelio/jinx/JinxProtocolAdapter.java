package com.dormelio.jinx;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link JinxProtocol} whose subclasses define their channels and properties in their
 * constructors.
 */
public abstract class JinxProtocolAdapter implements JinxProtocol
{
	private final List<String> channels = new ArrayList<String>();
	private final Map<String, Byte> priorities = new HashMap<String, Byte>();
	private final List<String> properties = new ArrayList<String>();
	private final Map<String, Byte> scopes = new HashMap<String, Byte>();
	private final Map<String, Object> defaults = new HashMap<String, Object>();

	/**
	 * Defines a channel.
	 *
	 * @param name the channel name
	 * @param priority its priority
	 */
	protected void defineChannel(String name, byte priority)
	{
		if (!channels.contains(name))
		{
			channels.add(name);
		}

		priorities.put(name, Byte.valueOf(priority));
	}

	/**
	 * Defines a shared property.
	 *
	 * @param name the property name
	 * @param scope {@link #CLIENT_SCOPE} or {@link #CONFERENCE_SCOPE}
	 * @param defaultValue the value the property has until it is set
	 */
	protected void defineProperty(String name, byte scope, Object defaultValue)
	{
		if (!properties.contains(name))
		{
			properties.add(name);
		}

		scopes.put(name, Byte.valueOf(scope));
		defaults.put(name, defaultValue);
	}

	public String[] getChannelNames()
	{
		return channels.toArray(new String[channels.size()]);
	}

	public byte getChannelPriority(String channel)
	{
		Byte p = priorities.get(channel);
		return p == null ? 0 : p.byteValue();
	}

	public String[] getPropertyNames()
	{
		return properties.toArray(new String[properties.size()]);
	}

	public byte getPropertyScope(String property)
	{
		Byte s = scopes.get(property);
		return s == null ? CONFERENCE_SCOPE : s.byteValue();
	}

	public Object getPropertyDefault(String property)
	{
		return defaults.get(property);
	}

	/**
	 * Returns null: a protocol without a responder.
	 */
	public ProtocolResponder getResponder()
	{
		return null;
	}

	public String commandToString(byte command)
	{
		return Byte.toString(command);
	}

	public String messageToString(byte command, DataInputStream stream)
	{
		return commandToString(command);
	}
}
