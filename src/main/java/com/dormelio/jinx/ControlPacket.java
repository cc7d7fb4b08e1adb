package com.dormelio.jinx;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A packet of the transport itself (receive bandwidth, ping, echo, hangup), sent at priority 0
 * to the peer.
 */
public class ControlPacket
{
	private final byte op;
	private final boolean hasValue;
	private final int value;

	/**
	 * A control packet without content.
	 *
	 * @param op the opcode
	 */
	public ControlPacket(byte op)
	{
		this.op = op;
		hasValue = false;
		value = 0;
	}

	/**
	 * A control packet carrying one int.
	 *
	 * @param op the opcode
	 * @param value the content
	 */
	public ControlPacket(byte op, int value)
	{
		this.op = op;
		hasValue = true;
		this.value = value;
	}

	public byte getOpcode()
	{
		return op;
	}

	/**
	 * Returns the length of the packet, header included.
	 *
	 * @return the length in bytes
	 */
	public int size()
	{
		return AsyncNetworkTransceiver.HEADER_LENGTH + (hasValue ? 4 : 0);
	}

	/**
	 * Builds the packet's bytes.
	 *
	 * @param src the sender's address
	 * @return the packet
	 */
	public ProtocolBuffer getBuffer(short src)
	{
		ProtocolBuffer buf = ProtocolBuffer.getInstance();

		try
		{
			if (hasValue)
			{
				DataOutputStream p = buf.addPayload();
				p.writeInt(value);
				p.close();
			}

			DataOutputStream h = buf.addHeader();
			h.writeShort(src);
			h.writeShort(0);
			h.writeShort(0);
			h.writeByte(0);
			h.writeByte(op);
			h.writeShort(buf.getSize());
			h.close();
		}
		catch (IOException iox)
		{
			// a byte array stream does not fail
		}

		return buf;
	}

	public String toString()
	{
		return "ControlPacket[op=" + op + (hasValue ? ",value=" + value : "") + "]";
	}
}
