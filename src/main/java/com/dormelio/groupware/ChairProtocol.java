package com.dormelio.groupware;

import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.Connection;
import com.dormelio.jinx.JinxProtocolAdapter;

import java.io.DataInputStream;

/**
 * Chair implementation for Java client groupware packet protocol.
 * <P>
 *
 */
public class ChairProtocol extends JinxProtocolAdapter
{
	/**
	 * Command bytes start at 1; commandToString maps byte N to CMDS[N-1], so new commands must
	 * keep that order.
	 */
	public static final byte REMOVE_PARTICIPANT = 0x01;

	/**
	 * Names a property holding a short[] of client addresses, the format Chair reads.
	 */
	public static final String PROPERTY = "chair";
	public static final String CHAIR_OF_RECORD = "chairOfRecord";

	public static final String LOCKED_PROPERTY = "chair.locked";

	public static final String CHANNEL = "chair";
	public static final byte PRIORITY = 2;

	private static final String[] CMDS = new String[] {
		"RemoveParticipant"
	};

	/**
	 * Create a protocol handler for chair-related protocols
	 */
	public ChairProtocol()
	{
		defineChannel(CHANNEL, PRIORITY);

		// Both chair lists default to empty address arrays, and the lock defaults to false.
		defineProperty(PROPERTY, (byte) 1, new short[0]);

		defineProperty(CHAIR_OF_RECORD, (byte) 1, new short[0]);

		defineProperty(LOCKED_PROPERTY, (byte) 1, Boolean.FALSE);
	}

	public String commandToString(byte cmd)
	{
		try {
			// Zero, negative or too-large bytes throw ArrayIndexOutOfBoundsException and produce
			// the invalid-command text.
			return CMDS[cmd - 1];
		} catch (Exception ex) {
			return "[ invalid chair protocol command - " + cmd + " ]";
		}
	}

	public String messageToString(byte cmd, DataInputStream stream)
	{
		String desc = commandToString(cmd);
		if(cmd == REMOVE_PARTICIPANT)
		{
			try {
				// The payload is one short client address. A short or broken stream is reported in
				// the text rather than thrown.
				desc += "(" + stream.readShort() + ")";
			} catch (Exception ex) {
				desc += "[missing address]";
			}
		}
		return desc;
	}

	/**
	 * Return a <EM>reference</EM> to a <code>Chair</code> which obtains its
	 * value from the indicated <code>Connection</code>.
	 *
	 * @param  connection  the connection to use for the <code>Chair</code>
	 *                     property
	 * @return             a <code>Chair</code> <EM>reference</EM>.
	 */
	static public Chair getChair(Connection connection)
	{
		// Builds a new Chair from the current property on each call. Changes through it are
		// written back to the property.
		return new Chair(connection, PROPERTY);
	}

	/**
	 * Return a <EM>reference</EM> to a <code>Chair</code> which obtains its
	 * value from the indicated <code>ClientList</code>.
	 *
	 * @param  clients  the <code>ClientList</code> to use
	 * @return          a <code>Chair</code> <EM>reference</EM>.
	 */
	static public Chair getChair(ClientList clients)
	{
		Connection connection = null;
		// A null list gives a disconnected Chair: empty, with contains always false.
		if(clients != null)
			connection = clients.getConnection();
		return new Chair(connection, PROPERTY);
	}

	/**
	 * Return a <EM>reference</EM> to a chair-of-record <code>Chair</code>
	 * which obtains its value from the indicated <code>Connection</code>.
	 *
	 * @param  connection  the connection to use for the <code>Chair</code>
	 *                     property
	 * @return             a <code>Chair</code> <EM>reference</EM>.
	 */
	static public Chair getChairOfRecord(Connection connection)
	{
		return new Chair(connection, CHAIR_OF_RECORD);
	}

	/**
	 * Return a <EM>reference</EM> to a chair-of-record <code>Chair</code>
	 * which obtains its value from the indicated <code>ClientList</code>.
	 *
	 * @param  clients  the <code>ClientList</code> to use
	 * @return          a <code>Chair</code> <EM>reference</EM>.
	 */
	static public Chair getChairOfRecord(ClientList clients)
	{
		Connection connection = null;
		if(clients != null)
			connection = clients.getConnection();
		return new Chair(connection, CHAIR_OF_RECORD);
	}

	/**
	 * Construct and return a <code>Chair</code> object for the passed in
	 * <code>ClientList</code>.
	 *
	 * @param clients  the <code>ClientList</code> to use
	 * @return a <code>Chair</code> <EM>reference</EM>.
	 */
	public Chair fetchChair(ClientList clients) {
		// Instance forms only delegate to the static factories.
		return getChair(clients);
	}

	/**
	 * Construct and return a <code>Chair</code> object, described by the
	 * indicated <code>Connection</code>.
	 *
	 * @param client  the connection to use
	 * @return a <code>Chair</code> <EM>reference</EM>.
	 */
	public Chair fetchChair(Connection client) {
		return getChair(client);
	}

	/**
	 * Construct and return a chair-of-record <code>Chair</code> object for
	 * the passed in <code>ClientList</code>.
	 *
	 * @param clients  the <code>ClientList</code> to use
	 * @return a <code>Chair</code> <EM>reference</EM>.
	 */
	public Chair fetchChairOfRecord(ClientList clients) {
		return getChairOfRecord(clients);
	}

	/**
	 * Construct and return a chair-of-record <code>Chair</code> object,
	 * described by the indicated <code>Connection</code>.
	 *
	 * @param connection  the connection to use
	 * @return a <code>Chair</code> <EM>reference</EM>.
	 */
	public Chair fetchChairOfRecord(Connection connection) {
		return getChairOfRecord(connection);
	}

	/**
	 * Create a <code>Chair</code> holding the list of clients given by
	 * <code>obj</code> for the indicated <code>Connection</code>.
	 *
	 * @param  theConnection  the connection whose <code>chair</code> property
	 *                        equals <code>obj</code>
	 * @param  obj            of type short[], or a <code>null</code>
	 * @return a <code>Chair</code>.
	 */
	public Chair makeChair(Connection theConnection, Object obj)
	{
		// By-value chair: changes to it never reach the property.
		return new Chair(theConnection, obj);
	}
}
