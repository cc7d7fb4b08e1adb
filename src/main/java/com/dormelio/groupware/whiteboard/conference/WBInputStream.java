package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * A data stream of whiteboard objects, with the context it is read into and
 * the client that sent it.
 */
public class WBInputStream extends DataInputStream
{
	private final WhiteboardContext context;
	private final Short originatorId;
	private final Short address;

	public WBInputStream(WhiteboardContext context, InputStream in,
		Short originatorId, Short address)
	{
		super(in);
		this.context = context;
		this.originatorId = originatorId;
		this.address = address;
	}

	public WBInputStream(WhiteboardContext context, byte[] bytes,
		Short originatorId, Short address)
	{
		this(context, new ByteArrayInputStream(bytes), originatorId, address);
	}

	/**
	 * Wraps a stream that a sender at the given address sent, or local data
	 * when the address is null.
	 */
	public static WBInputStream inputStreamFactory(InputStream in,
		WhiteboardContext context, Short address)
	{
		return new WBInputStream(context, in,
			address == null ? null : context.getIDProcessor().getClientId(address), address);
	}

	public WhiteboardContext getContext()
	{
		return context;
	}

	/**
	 * @return the client that created the data, or null when it is local
	 */
	public Short getOriginatorId()
	{
		return originatorId;
	}

	/**
	 * @return the address of the sender, or null when the data is local
	 */
	public Short getAddress()
	{
		return address;
	}
}
