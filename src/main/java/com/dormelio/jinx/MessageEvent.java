package com.dormelio.jinx;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.EventObject;

/**
 * One whole message of a conference: who sent it to whom, in which group, at which priority,
 * on which channel (0 is the conference's own system channel), the command and the data.
 */
public class MessageEvent extends EventObject
{
	/** The system channel: client arrivals, departures and shared properties. */
	public static final byte SYSTEM_CHANNEL = 0;

	/** System command: a client joined (source: its address, data: its name). */
	public static final byte CMD_CLIENT_ADDED = 1;

	/** System command: a client left (source: its address). */
	public static final byte CMD_CLIENT_REMOVED = 2;

	/** System command: shared property changes (data: a property change set). */
	public static final byte CMD_PROPERTIES = 3;

	/** Destination of a message to every other client. */
	public static final short BROADCAST = -1;

	private final short src;
	private final short dst;
	private final short grp;
	private final byte pri;
	private final byte chnl;
	private final byte cmd;
	private final byte[] data;

	public MessageEvent(Object source, short src, short dst, short grp, byte pri, byte chnl,
		byte cmd, byte[] data)
	{
		super(source);
		this.src = src;
		this.dst = dst;
		this.grp = grp;
		this.pri = pri;
		this.chnl = chnl;
		this.cmd = cmd;
		this.data = (data == null) ? new byte[0] : data;
	}

	public short getSourceAddress()
	{
		return src;
	}

	public short getDestinationAddress()
	{
		return dst;
	}

	public short getGroupID()
	{
		return grp;
	}

	public byte getPriority()
	{
		return pri;
	}

	public byte getChannel()
	{
		return chnl;
	}

	public byte getCommand()
	{
		return cmd;
	}

	public byte[] getData()
	{
		return data;
	}

	/**
	 * Writes the message, without its source object.
	 *
	 * @param out the stream
	 */
	public void writeTo(DataOutput out) throws IOException
	{
		out.writeShort(src);
		out.writeShort(dst);
		out.writeShort(grp);
		out.writeByte(pri);
		out.writeByte(chnl);
		out.writeByte(cmd);
		out.writeInt(data.length);
		out.write(data);
	}

	/**
	 * Reads a message written by {@link #writeTo(DataOutput)}.
	 *
	 * @param source the source of the new event
	 * @param in the stream
	 * @return the message
	 */
	public static MessageEvent readFrom(Object source, DataInput in) throws IOException
	{
		short src = in.readShort();
		short dst = in.readShort();
		short grp = in.readShort();
		byte pri = in.readByte();
		byte chnl = in.readByte();
		byte cmd = in.readByte();
		int len = in.readInt();

		if (len < 0)
		{
			throw new IOException("Bad message length " + len);
		}

		byte[] data = new byte[len];
		in.readFully(data);

		return new MessageEvent(source, src, dst, grp, pri, chnl, cmd, data);
	}

	public String toString()
	{
		return src + "->" + dst + " (" + JinxPriority.getPriorityName(pri) + "," + grp
			+ ") channel " + chnl + ", cmd " + cmd + ", " + data.length + " bytes";
	}
}
