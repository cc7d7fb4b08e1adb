package com.dormelio.jinx;

import com.dormelio.util.log.LogSupport;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TooManyListenersException;

/**
 * A client that is attached to a {@link Transceiver}: its messages go out as packets of at
 * most {@link #MAX_FRAGMENT} data bytes, each with a 5-byte message header (message id,
 * fragments left, channel, command), and the packets it receives are joined into messages
 * again.
 */
public class AttachableClient extends Client implements PacketListener, TransceiverListener
{
	/** Most data bytes in one packet. */
	public static final int MAX_FRAGMENT = 1024;

	/** Length of the message header at the start of each packet's payload. */
	public static final int MESSAGE_HEADER_LENGTH = 5;

	private volatile Transceiver tx = null;
	private byte nextID = 0;
	private final Map<Integer, ByteArrayOutputStream> partial =
		new HashMap<Integer, ByteArrayOutputStream>();
	private final PacketHistory history = new PacketHistory();

	/**
	 * Attaches the client to a transceiver, whose enable() then connects it.
	 *
	 * @param t the transceiver
	 * @throws JinxConnectionException if the transceiver has another packet listener
	 */
	public void attach(Transceiver t) throws JinxConnectionException
	{
		try
		{
			t.addPacketListener(this);
		}
		catch (TooManyListenersException ex)
		{
			throw new JinxConnectionException(ex.getMessage());
		}

		t.addTransceiverListener(this);
		tx = t;
	}

	/**
	 * Returns the transceiver the client is attached to.
	 *
	 * @return the transceiver, or null
	 */
	public Transceiver getTransceiver()
	{
		return tx;
	}

	/**
	 * Hangs up: the transceiver sends the hangup and closes, and the client is detached.
	 */
	public void hangup()
	{
		Transceiver t = tx;

		if (t == null)
		{
			return;
		}

		t.disconnect(TransceiverEvent.REASON_COMMAND);
		setDisconnected();
		detach(t);
	}

	private void detach(Transceiver t)
	{
		t.removePacketListener(this);
		t.removeTransceiverListener(this);

		if (tx == t)
		{
			tx = null;
		}
	}

	protected boolean sendMessage(MessageEvent msg)
	{
		Transceiver t = tx;

		if (t == null || !t.isEnabled())
		{
			return false;
		}

		byte[] data = msg.getData();
		byte id;

		synchronized (this)
		{
			id = nextID++;
		}

		int count = Math.max(1, (data.length + MAX_FRAGMENT - 1) / MAX_FRAGMENT);

		for (int i = 0; i < count; i++)
		{
			int off = i * MAX_FRAGMENT;
			int len = Math.min(MAX_FRAGMENT, data.length - off);
			ProtocolBuffer buf = ProtocolBuffer.getInstance();

			try
			{
				DataOutputStream out = buf.addPayload();
				out.writeByte(id);
				out.writeShort(count - 1 - i);
				out.writeByte(msg.getChannel());
				out.writeByte(msg.getCommand());
				out.write(data, off, len);
				out.close();
			}
			catch (IOException iox)
			{
				// a byte array stream does not fail
			}

			t.onPacket(PacketEvent.newInstance(this, msg.getSourceAddress(),
				msg.getDestinationAddress(), msg.getGroupID(), msg.getPriority(), buf));
		}

		return true;
	}

	/**
	 * Joins a received packet to its message; the last fragment delivers the message.
	 */
	public void onPacket(PacketEvent e)
	{
		ProtocolBuffer buf = e.getContent();

		if (buf.getSize() < MESSAGE_HEADER_LENGTH)
		{
			LogSupport.error(this, "onPacket", "Short packet: " + e.toString(true));
			return;
		}

		MessageEvent msg = null;

		try
		{
			DataInputStream in = buf.readPayload();
			byte id = in.readByte();
			short left = in.readShort();
			byte chnl = in.readByte();
			byte cmd = in.readByte();
			byte[] data = new byte[buf.getSize() - MESSAGE_HEADER_LENGTH];
			in.readFully(data);

			history.add(e, id, left, chnl, cmd);

			Integer key = Integer.valueOf((e.getSourceAddress() << 8) | (id & 0xFF));
			ByteArrayOutputStream whole;

			synchronized (partial)
			{
				whole = partial.get(key);

				if (whole == null)
				{
					whole = new ByteArrayOutputStream(data.length);
					partial.put(key, whole);
				}

				whole.write(data);

				if (left == 0)
				{
					partial.remove(key);
				}
			}

			if (left == 0)
			{
				msg = new MessageEvent(this, e.getSourceAddress(), e.getDestinationAddress(),
					e.getGroupID(), e.getPriority(), chnl, cmd, whole.toByteArray());
			}
		}
		catch (IOException iox)
		{
			LogSupport.exception(this, "onPacket", iox, true);
			history.dump();
			return;
		}

		if (msg != null)
		{
			onMessage(msg);
		}
	}

	/**
	 * Follows the transceiver: enabled connects the client, disconnected disconnects and
	 * detaches it.
	 */
	public void transceiverStatusChanged(TransceiverEvent e) throws JinxConnectionException
	{
		Transceiver t = e.getTransceiver();

		if (e.getAction() == TransceiverEvent.ENABLED)
		{
			setConnected(t.getAddress(), t.getName());
		}
		else if (e.getAction() == TransceiverEvent.DISCONNECTED)
		{
			setDisconnected();
			detach(t);
		}
	}
}
