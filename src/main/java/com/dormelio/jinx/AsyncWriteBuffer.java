package com.dormelio.jinx;

import com.dormelio.net.AsyncEndpoint;
import com.dormelio.net.AsyncIOAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Packets gathered for one write, linked into an {@link AsyncWriteQueue}.
 */
public class AsyncWriteBuffer
{
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream(1700);
	private AsyncWriteBuffer next = null;

	/**
	 * Returns an empty buffer.
	 *
	 * @return the buffer
	 */
	public static AsyncWriteBuffer getInstance()
	{
		return new AsyncWriteBuffer();
	}

	/**
	 * Appends a packet, header and payload.
	 *
	 * @param buf the packet
	 */
	public void write(ProtocolBuffer buf)
	{
		try
		{
			buf.writeTo(bytes);
		}
		catch (IOException iox)
		{
			// a byte array stream does not fail
		}
	}

	public int size()
	{
		return bytes.size();
	}

	public boolean isEmpty()
	{
		return bytes.size() == 0;
	}

	public AsyncWriteBuffer getNext()
	{
		return next;
	}

	public void setNext(AsyncWriteBuffer buf)
	{
		next = buf;
	}

	/**
	 * Begins writing the buffer to an endpoint.
	 *
	 * @param ep the endpoint
	 * @param lst told by writeComplete when the write completes later
	 * @return true if the write completed at once
	 * @throws IOException if the write cannot begin
	 */
	public boolean flush(AsyncEndpoint ep, AsyncIOAdapter lst) throws IOException
	{
		byte[] b = bytes.toByteArray();
		return ep.beginWrite(b, 0, b.length, lst);
	}

	/**
	 * Releases the bytes.
	 */
	public void dispose()
	{
		bytes.reset();
		next = null;
	}
}
