package com.dormelio.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.LinkedList;

/**
 * Asynchronous reads, writes and close over a blocking {@link Endpoint}. Reads are done in
 * order by a reader thread and writes by a writer thread; each completion is reported to the
 * listener given when the request began, on that thread.
 */
public class AsyncEndpoint
{
	private final Endpoint endpoint;
	private final Worker reader;
	private final Worker writer;
	private volatile boolean closed = false;
	private volatile long lastRead = System.currentTimeMillis();

	/**
	 * Starts asynchronous I/O on a connected endpoint.
	 *
	 * @param ep the endpoint
	 */
	public AsyncEndpoint(Endpoint ep)
	{
		endpoint = ep;
		reader = new Worker("AsyncEndpoint reader " + ep);
		writer = new Worker("AsyncEndpoint writer " + ep);
		reader.start();
		writer.start();
	}

	/**
	 * Returns the blocking endpoint under this one.
	 *
	 * @return the endpoint
	 */
	public Endpoint getEndpoint()
	{
		return endpoint;
	}

	/**
	 * Begins reading until the buffer is full.
	 *
	 * @param buf the buffer
	 * @param lst told by readComplete when the buffer is full or the read failed
	 * @return false: the read completes later
	 * @throws IOException if the endpoint is closed
	 */
	public boolean beginReadFully(byte[] buf, AsyncIOAdapter lst) throws IOException
	{
		return beginReadFully(buf, 0, buf.length, lst);
	}

	/**
	 * Begins reading len bytes into the buffer at off.
	 *
	 * @return false: the read completes later
	 * @throws IOException if the endpoint is closed
	 */
	public boolean beginReadFully(byte[] buf, int off, int len, AsyncIOAdapter lst)
		throws IOException
	{
		checkOpen();
		reader.add(new AsyncIORequest(this, AsyncIORequest.READ, buf, off, len, lst));
		return false;
	}

	/**
	 * Begins writing len bytes of the buffer at off.
	 *
	 * @return false: the write completes later
	 * @throws IOException if the endpoint is closed
	 */
	public boolean beginWrite(byte[] buf, int off, int len, AsyncIOAdapter lst) throws IOException
	{
		checkOpen();
		writer.add(new AsyncIORequest(this, AsyncIORequest.WRITE, buf, off, len, lst));
		return false;
	}

	/**
	 * Closes the endpoint after the writes already begun.
	 *
	 * @param lst told by closeComplete, or null
	 */
	public void beginClose(AsyncIOAdapter lst)
	{
		if (closed)
		{
			return;
		}

		writer.add(new AsyncIORequest(this, AsyncIORequest.CLOSE, null, 0, 0, lst));
	}

	private void checkOpen() throws IOException
	{
		if (closed)
		{
			throw new IOException("Endpoint closed.");
		}
	}

	/**
	 * Returns the time the last read completed.
	 *
	 * @return the time in milliseconds
	 */
	public long getLastReadTime()
	{
		return lastRead;
	}

	public void setTimeout(int msec) throws IOException
	{
		endpoint.setSoTimeout(msec);
	}

	public void setLinger(int sec) throws IOException
	{
		endpoint.setLinger(sec);
	}

	public void setTcpNoDelay(boolean on) throws IOException
	{
		endpoint.setTcpNoDelay(on);
	}

	public boolean isSecure()
	{
		return endpoint.isSecure();
	}

	public String getCipher()
	{
		return endpoint.getCipher();
	}

	public InetAddress getInetAddress()
	{
		return endpoint.getInetAddress();
	}

	/**
	 * Returns whether data can flow both ways at once.
	 *
	 * @return true: a stream socket is full duplex
	 */
	public boolean isFullDuplex()
	{
		return true;
	}

	private void perform(AsyncIORequest req)
	{
		try
		{
			switch (req.getKind())
			{
				case AsyncIORequest.READ:
					checkOpen();
					new DataInputStream(endpoint.getInputStream()).readFully(req.getBuffer(),
						req.getOffset(), req.getLength());
					lastRead = System.currentTimeMillis();
					break;

				case AsyncIORequest.WRITE:
					checkOpen();
					OutputStream out = endpoint.getOutputStream();
					out.write(req.getBuffer(), req.getOffset(), req.getLength());
					out.flush();
					break;

				default:
					closed = true;
					endpoint.close();
					reader.finish();
					writer.finish();
					break;
			}
		}
		catch (IOException iox)
		{
			req.setError(iox);
		}

		AsyncIOAdapter lst = req.getListener();

		if (lst == null)
		{
			return;
		}

		switch (req.getKind())
		{
			case AsyncIORequest.READ:
				lst.readComplete(req);
				break;

			case AsyncIORequest.WRITE:
				lst.writeComplete(req);
				break;

			default:
				lst.closeComplete(req);
				break;
		}
	}

	/**
	 * Performs one kind of request in order.
	 */
	private class Worker extends Thread
	{
		private final LinkedList<AsyncIORequest> requests = new LinkedList<AsyncIORequest>();
		private boolean running = true;

		Worker(String name)
		{
			super(name);
			setDaemon(true);
		}

		synchronized void add(AsyncIORequest req)
		{
			requests.add(req);
			notifyAll();
		}

		synchronized void finish()
		{
			running = false;
			notifyAll();
		}

		public void run()
		{
			while (true)
			{
				AsyncIORequest req;

				synchronized (this)
				{
					while (running && requests.isEmpty())
					{
						try
						{
							wait();
						}
						catch (InterruptedException ix)
						{
							return;
						}
					}

					if (requests.isEmpty())
					{
						return;
					}

					req = requests.removeFirst();
				}

				perform(req);
			}
		}
	}
}
