package com.dormelio.jinx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.EventObject;

/**
 * A message on a {@link Channel}: a command byte and the data written after it, addressed to
 * one client (or 0 for everyone).
 */
public class ChannelDataEvent extends EventObject implements Cloneable
{
	private final short address;
	private final byte command;
	private String channel;
	private short sourceAddress = Connection.NO_ADDRESS;
	private ByteArrayOutputStream data = new ByteArrayOutputStream();
	private byte[] bytes;

	/**
	 * Returns a new message to send.
	 *
	 * @param source the sender
	 * @param address the address of the receiver, 0 for everyone
	 * @param command the command
	 * @return the message
	 */
	public static ChannelDataEvent getInstance(Object source, short address, byte command)
	{
		return new ChannelDataEvent(source, address, command);
	}

	/**
	 * @param source the sender
	 * @param address the address of the receiver, 0 for everyone
	 * @param command the command
	 */
	public ChannelDataEvent(Object source, short address, byte command)
	{
		super(source);
		this.address = address;
		this.command = command;
	}

	/**
	 * Returns a stream the message's data is written to.
	 *
	 * @return the data stream
	 */
	public DataOutputStream write()
	{
		bytes = null;
		return new DataOutputStream(data);
	}

	/**
	 * Returns a stream the message's data is read from.
	 *
	 * @return the data stream
	 */
	public DataInputStream read()
	{
		return new DataInputStream(new ByteArrayInputStream(getData()));
	}

	/**
	 * Returns the message's data.
	 *
	 * @return the bytes written
	 */
	public byte[] getData()
	{
		if (bytes == null)
		{
			bytes = data.toByteArray();
		}

		return bytes;
	}

	public byte getCommand()
	{
		return command;
	}

	public short getAddress()
	{
		return address;
	}

	/**
	 * Returns the name of the channel the message came on.
	 *
	 * @return the channel name, or null for a message not sent yet
	 */
	public String getChannel()
	{
		return channel;
	}

	void setChannel(String channel)
	{
		this.channel = channel;
	}

	/**
	 * Returns the address of the sender.
	 *
	 * @return the sender's address
	 */
	public short getSourceAddress()
	{
		return sourceAddress;
	}

	void setSourceAddress(short sourceAddress)
	{
		this.sourceAddress = sourceAddress;
	}

	/**
	 * Returns a copy of the message with its own data, which stays readable after this message
	 * is disposed.
	 *
	 * @return the copy
	 */
	public Object clone()
	{
		try
		{
			ChannelDataEvent copy = (ChannelDataEvent) super.clone();
			byte[] b = getData();

			copy.data = new ByteArrayOutputStream();
			copy.data.write(b, 0, b.length);
			copy.bytes = null;
			return copy;
		}
		catch (CloneNotSupportedException ex)
		{
			throw new InternalError(ex.toString());
		}
	}

	/**
	 * Releases the message's data once it has been handled.
	 */
	public void dispose()
	{
		data = new ByteArrayOutputStream();
		bytes = null;
	}
}
