package com.dormelio.net;

import java.io.IOException;

/**
 * One read, write or close begun on an {@link AsyncEndpoint}. The listener that is told of its
 * completion calls {@link #finishRequest()}, which throws the error the operation met.
 */
public class AsyncIORequest
{
	/** Request kinds. */
	static final byte READ = 1;
	static final byte WRITE = 2;
	static final byte CLOSE = 3;

	private final AsyncEndpoint endpoint;
	private final byte kind;
	private final byte[] buffer;
	private final int offset;
	private final int length;
	private final AsyncIOAdapter listener;
	private IOException error = null;

	AsyncIORequest(AsyncEndpoint ep, byte kind, byte[] buf, int off, int len,
		AsyncIOAdapter lst)
	{
		endpoint = ep;
		this.kind = kind;
		buffer = buf;
		offset = off;
		length = len;
		listener = lst;
	}

	public AsyncEndpoint getEndpoint()
	{
		return endpoint;
	}

	byte getKind()
	{
		return kind;
	}

	byte[] getBuffer()
	{
		return buffer;
	}

	int getOffset()
	{
		return offset;
	}

	int getLength()
	{
		return length;
	}

	AsyncIOAdapter getListener()
	{
		return listener;
	}

	void setError(IOException iox)
	{
		error = iox;
	}

	/**
	 * Ends the request.
	 *
	 * @throws IOException the error the operation met, if any
	 */
	public void finishRequest() throws IOException
	{
		if (error != null)
		{
			throw error;
		}
	}
}
