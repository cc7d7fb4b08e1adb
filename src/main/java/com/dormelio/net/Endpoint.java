package com.dormelio.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.SSLSocket;

/**
 * One end of a blocking stream connection: a connected socket, plain or secured, with its
 * streams.
 */
public class Endpoint
{
	private final Socket socket;
	private InputStream in;
	private OutputStream out;

	/**
	 * Wraps a connected socket.
	 *
	 * @param socket the socket
	 */
	public Endpoint(Socket socket)
	{
		this.socket = socket;
	}

	/**
	 * Returns the socket under this endpoint.
	 *
	 * @return the socket
	 */
	public Socket getSocket()
	{
		return socket;
	}

	public synchronized InputStream getInputStream() throws IOException
	{
		if (in == null)
		{
			in = socket.getInputStream();
		}

		return in;
	}

	public synchronized OutputStream getOutputStream() throws IOException
	{
		if (out == null)
		{
			out = socket.getOutputStream();
		}

		return out;
	}

	public void setSoTimeout(int msec) throws SocketException
	{
		socket.setSoTimeout(msec);
	}

	public void setTcpNoDelay(boolean on) throws SocketException
	{
		socket.setTcpNoDelay(on);
	}

	public void setSendBufferSize(int size) throws SocketException
	{
		socket.setSendBufferSize(size);
	}

	public void setRecvBufferSize(int size) throws SocketException
	{
		socket.setReceiveBufferSize(size);
	}

	/**
	 * Sets the time a close waits for unsent data.
	 *
	 * @param sec seconds to linger, or a negative value for none
	 */
	public void setLinger(int sec) throws SocketException
	{
		socket.setSoLinger(sec >= 0, Math.max(sec, 0));
	}

	public InetAddress getInetAddress()
	{
		return socket.getInetAddress();
	}

	public int getPort()
	{
		return socket.getPort();
	}

	/**
	 * Returns whether the connection is enciphered.
	 *
	 * @return true for a secured endpoint
	 */
	public boolean isSecure()
	{
		return socket instanceof SSLSocket;
	}

	/**
	 * Returns the cipher suite of a secured endpoint.
	 *
	 * @return the cipher suite, or null for a plain endpoint
	 */
	public String getCipher()
	{
		if (socket instanceof SSLSocket)
		{
			return ((SSLSocket) socket).getSession().getCipherSuite();
		}

		return null;
	}

	/**
	 * Closes the connection, sending what is still buffered.
	 */
	public void close() throws IOException
	{
		if (out != null)
		{
			try
			{
				out.flush();
			}
			catch (IOException iox)
			{
			}
		}

		socket.close();
	}

	/**
	 * Closes the connection at once, ignoring errors.
	 */
	public void closeForce()
	{
		try
		{
			socket.setSoLinger(true, 0);
		}
		catch (IOException iox)
		{
		}

		try
		{
			socket.close();
		}
		catch (IOException iox)
		{
		}
	}

	public String toString()
	{
		return "Endpoint[" + socket.getInetAddress() + ":" + socket.getPort() + "]";
	}
}
