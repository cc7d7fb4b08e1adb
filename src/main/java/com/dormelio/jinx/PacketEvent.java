package com.dormelio.jinx;

import java.util.EventObject;

/**
 * One user packet, received from or to be sent to a {@link Transceiver}.
 */
public class PacketEvent extends EventObject
{
	private final short src;
	private final short dst;
	private final short grp;
	private final byte pri;
	private ProtocolBuffer content;

	protected PacketEvent(Object source, short src, short dst, short grp, byte pri,
		ProtocolBuffer content)
	{
		super(source);
		this.src = src;
		this.dst = dst;
		this.grp = grp;
		this.pri = pri;
		this.content = content;
	}

	/**
	 * @param source the event source
	 * @param src the sender's address
	 * @param dst the receiver's address
	 * @param grp the group
	 * @param pri the priority (0 most urgent)
	 * @param content the payload
	 * @return the event
	 */
	public static PacketEvent newInstance(Object source, short src, short dst, short grp,
		byte pri, ProtocolBuffer content)
	{
		return new PacketEvent(source, src, dst, grp, pri, content);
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

	public ProtocolBuffer getContent()
	{
		return content;
	}

	/**
	 * Releases the payload. The event must not be used afterwards.
	 */
	public void dispose()
	{
		ProtocolBuffer c = content;

		if (c != null)
		{
			c.dispose();
		}
	}

	public String toString()
	{
		return toString(false);
	}

	/**
	 * @param full true to add the payload length
	 * @return a description of the packet
	 */
	public String toString(boolean full)
	{
		String s = "Packet " + src + "->" + dst + " (" + JinxPriority.getPriorityName(pri) + ","
			+ grp + ")";

		if (full && content != null)
		{
			s += " " + content.getSize() + " bytes";
		}

		return s;
	}
}
