package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * A data stream that whiteboard objects are written to.
 */
public class WBOutputStream extends DataOutputStream
{
	private final WhiteboardContext context;

	public WBOutputStream(WhiteboardContext context, OutputStream out)
	{
		super(out);
		this.context = context;
	}

	public WBOutputStream(WhiteboardContext context)
	{
		this(context, new ByteArrayOutputStream());
	}

	public WhiteboardContext getContext()
	{
		return context;
	}

	/**
	 * @return the bytes written so far, when the stream writes to memory
	 */
	public byte[] toByteArray()
	{
		if (out instanceof ByteArrayOutputStream)
			return ((ByteArrayOutputStream)out).toByteArray();
		return null;
	}
}
