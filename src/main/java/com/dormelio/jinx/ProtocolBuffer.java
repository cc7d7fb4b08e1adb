package com.dormelio.jinx;

import com.dormelio.net.AsyncEndpoint;
import com.dormelio.net.AsyncIOAdapter;
import com.dormelio.net.AsyncIORequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The bytes of one packet: a header, written last, and the payload. {@link #getSize()} is the
 * payload's length, the length the header announces.
 */
public class ProtocolBuffer
{
	private Bytes header = new Bytes(AsyncNetworkTransceiver.HEADER_LENGTH);
	private Bytes payload = new Bytes(64);

	/**
	 * Returns an empty buffer.
	 *
	 * @return the buffer
	 */
	public static ProtocolBuffer getInstance()
	{
		return new ProtocolBuffer();
	}

	/**
	 * Returns the length of the payload.
	 *
	 * @return the payload length in bytes
	 */
	public int getSize()
	{
		return payload.size();
	}

	/**
	 * Starts the header again and returns a stream that writes it.
	 *
	 * @return the header stream
	 */
	public DataOutputStream addHeader()
	{
		header.reset();
		return new DataOutputStream(header);
	}

	/**
	 * Returns a stream that appends to the payload.
	 *
	 * @return the payload stream
	 */
	public DataOutputStream addPayload()
	{
		return new DataOutputStream(payload);
	}

	/**
	 * Returns a stream that reads the payload from its start.
	 *
	 * @return the payload stream
	 */
	public DataInputStream readPayload()
	{
		return new DataInputStream(new ByteArrayInputStream(payload.array(), 0, payload.size()));
	}

	/**
	 * Returns a copy of the payload.
	 *
	 * @return the payload bytes
	 */
	public byte[] getPayload()
	{
		return payload.toByteArray();
	}

	/**
	 * Writes the header, then the payload.
	 *
	 * @param out the stream
	 */
	public void writeTo(OutputStream out) throws IOException
	{
		out.write(header.array(), 0, header.size());
		out.write(payload.array(), 0, payload.size());
	}

	/**
	 * Returns the length of header and payload.
	 *
	 * @return the length in bytes
	 */
	public int getLength()
	{
		return header.size() + payload.size();
	}

	/**
	 * Reads the payload of a packet from an endpoint: hLen bytes of message header, then cLen
	 * bytes of content.
	 *
	 * @param ep the endpoint
	 * @param hLen the length of the message header
	 * @param cLen the length of the content
	 * @param lst told by protocolReadComplete when the read completes later
	 * @return true if the read completed at once
	 * @throws IOException if the read cannot begin
	 */
	public boolean readFrom(AsyncEndpoint ep, int hLen, int cLen, final ProtocolIOListener lst)
		throws IOException
	{
		final byte[] data = new byte[hLen + cLen];

		boolean done = ep.beginReadFully(data, new AsyncIOAdapter()
		{
			public void readComplete(AsyncIORequest req)
			{
				IOException error = null;

				try
				{
					req.finishRequest();
					setPayload(data);
				}
				catch (IOException iox)
				{
					error = iox;
				}

				lst.protocolReadComplete(error);
			}
		});

		if (done)
		{
			setPayload(data);
		}

		return done;
	}

	private void setPayload(byte[] data)
	{
		payload.reset();
		payload.write(data, 0, data.length);
	}

	/**
	 * Releases the buffer's bytes.
	 */
	public void dispose()
	{
		header.reset();
		payload.reset();
	}

	/**
	 * A byte array stream whose array can be read without a copy.
	 */
	private static class Bytes extends ByteArrayOutputStream
	{
		Bytes(int size)
		{
			super(size);
		}

		byte[] array()
		{
			return buf;
		}
	}
}
