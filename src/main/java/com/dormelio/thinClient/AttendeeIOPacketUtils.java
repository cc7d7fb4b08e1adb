package com.dormelio.thinClient;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The one byte layout that the attendee service, the thin client and the recorder agree on.
 * <p>
 * On the wire every packet is a 2-byte big-endian length that counts itself, then the packet:
 * a command byte followed by the command's fields. The encode methods return the whole frame,
 * length included; the get methods read a packet without its length, so the command is byte 0.
 * Numbers are big-endian, strings are written as by DataOutputStream.writeUTF, and byte arrays
 * as a 4-byte length followed by the bytes.
 * <p>
 * Field offsets (after the command byte at 0):
 * <ul>
 * <li>0 add feed, 1 remove feed: type @1, feed index @2, module index @4, panel mode @6,
 * layer @7, name @8, icon after the name</li>
 * <li>2 subscribe, 3 unsubscribe, 15 subscribe to monitor: feed name @1</li>
 * <li>4 request ack, 5 acknowledge ack: ack number (int) @1</li>
 * <li>6 title, 7 text: feed index @1, time @3, author @11, text @13</li>
 * <li>8 image tile: feed index @1, tile number @3, time @5, compressed tile @13</li>
 * <li>9 audio data, 21 audio grant, 22 audio revoke: feed index @1, talker @3, time @5, data @13</li>
 * <li>10 image size: feed index @1, width @3, height @5, time @7</li>
 * <li>11 feed visible: feed index @1, visible @3, time @4</li>
 * <li>12 bandwidth: bits per second (int) @1</li>
 * <li>13 repaint / end of frame: feed index @1, time @3</li>
 * <li>14 duplicate tiles: feed index @1, time @3, count @11, tile numbers @13</li>
 * <li>16 condition feed: feed index @2, data @4</li>
 * <li>17 feed activity, 18 activity ack, 19 monitor mode, 20 receive mode: feed index @1</li>
 * <li>23 add participant, 24 remove participant: address @1, group @3, time @5, name @13,
 * display name after it</li>
 * <li>25 create group, 26 delete group, 27 rename group: group id @1, time @3, previous group id
 * @11, name @13, previous name after it</li>
 * <li>28 add module: module index @1, name @3</li>
 * <li>29 session name: time @1, name @9</li>
 * <li>30 session record: record type @1, time @2</li>
 * <li>31 index mark: time @1, module name @9, kind and detail after it</li>
 * </ul>
 */
public class AttendeeIOPacketUtils
{
	/** Names of the feed types, indexed by type: 0 image, 1 audio, 2 text, 3 text with input, 4 control. */
	public static final String[] FEED_NAMES = {"Image", "Audio", "Text", "Text Input", "Control"};

	public static final byte ADD_FEED = 0;
	public static final byte REMOVE_FEED = 1;
	public static final byte SUBSCRIBE = 2;
	public static final byte UNSUBSCRIBE = 3;
	public static final byte REQUEST_ACK = 4;
	public static final byte ACKNOWLEDGE_ACK = 5;
	public static final byte TITLE = 6;
	public static final byte TEXT = 7;
	public static final byte IMAGE_TILE = 8;
	public static final byte AUDIO = 9;
	public static final byte IMAGE_SIZE = 10;
	public static final byte FEED_VISIBLE = 11;
	public static final byte BANDWIDTH = 12;
	public static final byte REPAINT = 13;
	public static final byte DUPLICATE_TILES = 14;
	public static final byte SUBSCRIBE_MONITOR = 15;
	public static final byte CONDITION_FEED = 16;
	public static final byte FEED_ACTIVITY = 17;
	public static final byte ADD_MODULE = 28;

	private AttendeeIOPacketUtils()
	{
	}

	// -------------------------------------------------------------------------
	// framing
	// -------------------------------------------------------------------------

	/**
	 * Reads one packet from the stream and returns it without its length.
	 */
	public static byte[] getPacket(DataInputStream in) throws IOException
	{
		int length = in.readUnsignedShort();
		if (length < 2)
		{
			return new byte[0];
		}
		byte[] packet = new byte[length - 2];
		in.readFully(packet);
		return packet;
	}

	public static byte getPacketCommand(byte[] packet)
	{
		return packet[0];
	}

	/**
	 * Writer of one frame: the length is filled in by toFrame.
	 */
	private static class Frame extends DataOutputStream
	{
		Frame(int command)
		{
			super(new ByteArrayOutputStream());
			try
			{
				writeShort(0);
				writeByte(command);
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
		}

		void bytes(byte[] data) throws IOException
		{
			int length = (data == null) ? 0 : data.length;
			writeInt(length);
			if (length > 0)
			{
				write(data);
			}
		}

		byte[] toFrame()
		{
			byte[] frame = ((ByteArrayOutputStream)out).toByteArray();
			if (frame.length > 0xFFFF)
			{
				throw new IllegalArgumentException("Packet too long: " + frame.length);
			}
			frame[0] = (byte)(frame.length >> 8);
			frame[1] = (byte)frame.length;
			return frame;
		}
	}

	private static short getShort(byte[] packet, int offset)
	{
		return (short)(((packet[offset] & 0xFF) << 8) | (packet[offset + 1] & 0xFF));
	}

	private static int getInt(byte[] packet, int offset)
	{
		return ByteBuffer.wrap(packet, offset, 4).getInt();
	}

	private static long getLong(byte[] packet, int offset)
	{
		return ByteBuffer.wrap(packet, offset, 8).getLong();
	}

	/**
	 * Reads the index-th string starting at offset (0 the first).
	 */
	private static String getUTF(byte[] packet, int offset, int index)
	{
		try
		{
			DataInputStream in = stream(packet, offset);
			String s = in.readUTF();
			for (int i = 0; i < index; i++)
			{
				s = in.readUTF();
			}
			return s;
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("Bad string in packet " + packet[0], e);
		}
	}

	/**
	 * Reads a length-prefixed byte array at offset, after skipping the given number of strings.
	 */
	private static byte[] getBytes(byte[] packet, int offset, int skipStrings)
	{
		try
		{
			DataInputStream in = stream(packet, offset);
			for (int i = 0; i < skipStrings; i++)
			{
				in.readUTF();
			}
			int length = in.readInt();
			if (length < 0 || length > in.available())
			{
				throw new IOException("Bad data length " + length);
			}
			byte[] data = new byte[length];
			in.readFully(data);
			return data;
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("Bad data in packet " + packet[0], e);
		}
	}

	private static DataInputStream stream(byte[] packet, int offset)
	{
		return new DataInputStream(new java.io.ByteArrayInputStream(packet, offset,
			packet.length - offset));
	}

	// -------------------------------------------------------------------------
	// feeds and modules
	// -------------------------------------------------------------------------

	public static byte[] encodeAddFeed(String feedName, byte feedType, short feedIndex,
		short moduleIndex, byte[] icon, byte panelMode, byte layer)
	{
		return encodeFeed(ADD_FEED, feedName, feedType, feedIndex, moduleIndex, icon, panelMode,
			layer);
	}

	public static byte[] encodeRemoveFeed(String feedName, byte feedType, short feedIndex,
		byte panelMode, byte layer)
	{
		return encodeFeed(REMOVE_FEED, feedName, feedType, feedIndex, (short)0, null, panelMode,
			layer);
	}

	private static byte[] encodeFeed(byte command, String feedName, byte feedType,
		short feedIndex, short moduleIndex, byte[] icon, byte panelMode, byte layer)
	{
		try
		{
			Frame f = new Frame(command);
			f.writeByte(feedType);
			f.writeShort(feedIndex);
			f.writeShort(moduleIndex);
			f.writeByte(panelMode);
			f.writeByte(layer);
			f.writeUTF(feedName);
			f.bytes(icon);
			return f.toFrame();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static byte getFeedTypeFromAdd(byte[] packet)
	{
		return packet[1];
	}

	public static short getFeedIndexFromAdd(byte[] packet)
	{
		return getShort(packet, 2);
	}

	public static short getModuleIndexFromFeedAdd(byte[] packet)
	{
		return getShort(packet, 4);
	}

	public static byte getFeedPanelModeFromAdd(byte[] packet)
	{
		return packet[6];
	}

	public static String getFeedNameFromAdd(byte[] packet)
	{
		return getUTF(packet, 8, 0);
	}

	public static byte[] getFeedIconFromAdd(byte[] packet)
	{
		return getBytes(packet, 8, 1);
	}

	public static byte[] encodeAddModule(String moduleName, short moduleIndex)
	{
		try
		{
			Frame f = new Frame(ADD_MODULE);
			f.writeShort(moduleIndex);
			f.writeUTF(moduleName);
			return f.toFrame();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static short getModuleIndexFromAdd(byte[] packet)
	{
		return getShort(packet, 1);
	}

	public static String getModuleNameFromAdd(byte[] packet)
	{
		return getUTF(packet, 3, 0);
	}

	// -------------------------------------------------------------------------
	// subscriptions
	// -------------------------------------------------------------------------

	public static byte[] encodeSubscribeFeed(String feedName)
	{
		return encodeName(SUBSCRIBE, feedName);
	}

	/**
	 * A resubscription is a subscribe for a feed the client already holds; the service answers it
	 * by replaying the feed.
	 */
	public static byte[] encodeReSubscribeFeed(String feedName)
	{
		return encodeName(SUBSCRIBE, feedName);
	}

	public static byte[] encodeUnsubscribeFeed(String feedName)
	{
		return encodeName(UNSUBSCRIBE, feedName);
	}

	private static byte[] encodeName(byte command, String name)
	{
		try
		{
			Frame f = new Frame(command);
			f.writeUTF(name);
			return f.toFrame();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static String getFeedNameFromSubscription(byte[] packet)
	{
		return getUTF(packet, 1, 0);
	}

	// -------------------------------------------------------------------------
	// flow control
	// -------------------------------------------------------------------------

	public static byte[] encodeRequestAck(int ackNumber)
	{
		return encodeInt(REQUEST_ACK, ackNumber);
	}

	public static byte[] encodeAcknowledgeAck(int ackNumber)
	{
		return encodeInt(ACKNOWLEDGE_ACK, ackNumber);
	}

	public static int getAckNumber(byte[] packet)
	{
		return getInt(packet, 1);
	}

	public static byte[] encodeBandwidthSetting(int bandwidth)
	{
		return encodeInt(BANDWIDTH, bandwidth);
	}

	public static int getBandwidth(byte[] packet)
	{
		return getInt(packet, 1);
	}

	private static byte[] encodeInt(byte command, int value)
	{
		try
		{
			Frame f = new Frame(command);
			f.writeInt(value);
			return f.toFrame();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static byte[] encodeFeedActivity(short feedIndex)
	{
		try
		{
			Frame f = new Frame(FEED_ACTIVITY);
			f.writeShort(feedIndex);
			return f.toFrame();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static short getActivityFeedIndex(byte[] packet)
	{
		return getShort(packet, 1);
	}

	public static byte[] encodeRequestRepaint(short feedIndex, long time)
	{
		try
		{
			Frame f = new Frame(REPAINT);
			f.writeShort(feedIndex);
			f.writeLong(time);
			return f.toFrame();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static short getRepaintFeedIndex(byte[] packet)
	{
		return getShort(packet, 1);
	}

	public static long getRepaintTime(byte[] packet)
	{
		return getLong(packet, 3);
	}

	// -------------------------------------------------------------------------
	// text and titles
	// -------------------------------------------------------------------------

	public static byte[] encodeTextData(String text, short feedIndex, long time, short author)
	{
		return encodeText(TEXT, text, feedIndex, time, author);
	}

	public static byte[] encodeTitleData(String title, short feedIndex, long time)
	{
		return encodeText(TITLE, title, feedIndex, time, (short)-1);
	}

	private static byte[] encodeText(byte command, String text, short feedIndex, long time,
		short author)
	{
		try
		{
			Frame f = new Frame(command);
			f.writeShort(feedIndex);
			f.writeLong(time);
			f.writeShort(author);
			f.writeUTF(text);
			return f.toFrame();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static short getTextFeedIndex(byte[] packet)
	{
		return getShort(packet, 1);
	}

	public static long getTextTime(byte[] packet)
	{
		return getLong(packet, 3);
	}

	public static short getAuthor(byte[] packet)
	{
		return getShort(packet, 11);
	}

	public static String getText(byte[] packet)
	{
		return getUTF(packet, 13, 0);
	}

	// -------------------------------------------------------------------------
	// images
	// -------------------------------------------------------------------------

	public static byte[] encodeImageTile(short feedIndex, short tileNumber, long time,
		byte[] compressedTile)
	{
		try
		{
			Frame f = new Frame(IMAGE_TILE);
			f.writeShort(feedIndex);
			f.writeShort(tileNumber);
			f.writeLong(time);
			f.bytes(compressedTile);
			return f.toFrame();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static short getImageFeedIndex(byte[] packet)
	{
		return getShort(packet, 1);
	}

	public static short getImageTileNumber(byte[] packet)
	{
		return getShort(packet, 3);
	}

	public static long getImageTime(byte[] packet)
	{
		return getLong(packet, 5);
	}

	public static byte[] getImageData(byte[] packet)
	{
		return getBytes(packet, 13, 0);
	}

	public static byte[] encodeSetImageSize(int width, int height, short feedIndex, long time)
	{
		try
		{
			Frame f = new Frame(IMAGE_SIZE);
			f.writeShort(feedIndex);
			f.writeShort(width);
			f.writeShort(height);
			f.writeLong(time);
			return f.toFrame();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static short getImageWidth(byte[] packet)
	{
		return getShort(packet, 3);
	}

	public static short getImageHeight(byte[] packet)
	{
		return getShort(packet, 5);
	}

	public static long getImageSizeTime(byte[] packet)
	{
		return getLong(packet, 7);
	}

	public static short getDuplicateTilesFeedIndex(byte[] packet)
	{
		return getShort(packet, 1);
	}

	public static long getDuplicateTilesTime(byte[] packet)
	{
		return getLong(packet, 3);
	}

	public static short[] getDuplicateTiles(byte[] packet)
	{
		short[] tiles = new short[getShort(packet, 11)];
		for (int i = 0; i < tiles.length; i++)
		{
			tiles[i] = getShort(packet, 13 + 2 * i);
		}
		return tiles;
	}

	public static byte[] encodeVisibleSetting(short feedIndex, boolean visible, long time)
	{
		try
		{
			Frame f = new Frame(FEED_VISIBLE);
			f.writeShort(feedIndex);
			f.writeBoolean(visible);
			f.writeLong(time);
			return f.toFrame();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static short getVisibleFeedIndex(byte[] packet)
	{
		return getShort(packet, 1);
	}

	public static boolean getVisibleState(byte[] packet)
	{
		return packet[3] != 0;
	}

	public static long getVisibleTime(byte[] packet)
	{
		return getLong(packet, 4);
	}

	public static byte[] encodeConditionFeed(short feedIndex, byte[] conditionData)
	{
		try
		{
			Frame f = new Frame(CONDITION_FEED);
			f.writeByte(0);
			f.writeShort(feedIndex);
			f.bytes(conditionData);
			return f.toFrame();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static short getFeedIndexFromConditionFeed(byte[] packet)
	{
		return getShort(packet, 2);
	}

	public static byte[] getConditionFeed(byte[] packet)
	{
		return getBytes(packet, 4, 0);
	}

	// -------------------------------------------------------------------------
	// audio
	// -------------------------------------------------------------------------

	public static byte[] encodeAudioData(short feedIndex, short talker, long time, byte[] data)
	{
		try
		{
			Frame f = new Frame(AUDIO);
			f.writeShort(feedIndex);
			f.writeShort(talker);
			f.writeLong(time);
			f.bytes(data);
			return f.toFrame();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static short getAudioFeedIndex(byte[] packet)
	{
		return getShort(packet, 1);
	}

	public static short getAudioTalker(byte[] packet)
	{
		return getShort(packet, 3);
	}

	public static long getAudioTime(byte[] packet)
	{
		return getLong(packet, 5);
	}

	public static byte[] getAudioData(byte[] packet)
	{
		return getBytes(packet, 13, 0);
	}

	// -------------------------------------------------------------------------
	// participants and groups
	// -------------------------------------------------------------------------

	public static short getParticipantAddress(byte[] packet)
	{
		return getShort(packet, 1);
	}

	public static short getParticipantGroup(byte[] packet)
	{
		return getShort(packet, 3);
	}

	public static long getParticipantTime(byte[] packet)
	{
		return getLong(packet, 5);
	}

	public static String getParticipantName(byte[] packet)
	{
		return getUTF(packet, 13, 0);
	}

	public static String getParticipantDisplayName(byte[] packet)
	{
		return getUTF(packet, 13, 1);
	}

	public static short getGroupId(byte[] packet)
	{
		return getShort(packet, 1);
	}

	public static long getGroupTime(byte[] packet)
	{
		return getLong(packet, 3);
	}

	public static short getPrevGroupId(byte[] packet)
	{
		return getShort(packet, 11);
	}

	public static String getGroupName(byte[] packet)
	{
		return getUTF(packet, 13, 0);
	}

	public static String getPrevGroupName(byte[] packet)
	{
		return getUTF(packet, 13, 1);
	}

	// -------------------------------------------------------------------------
	// session
	// -------------------------------------------------------------------------

	public static long getTimeFromSessionName(byte[] packet)
	{
		return getLong(packet, 1);
	}

	public static String getNameFromSessionName(byte[] packet)
	{
		return getUTF(packet, 9, 0);
	}

	public static byte getSessionRecordType(byte[] packet)
	{
		return packet[1];
	}

	public static long getTimeFromSessionRecord(byte[] packet)
	{
		return getLong(packet, 2);
	}

	public static long getIndexTime(byte[] packet)
	{
		return getLong(packet, 1);
	}

	public static String getIndexModName(byte[] packet)
	{
		return getUTF(packet, 9, 0);
	}

	public static String getIndexKind(byte[] packet)
	{
		return getUTF(packet, 9, 1);
	}

	public static String getIndexDetail(byte[] packet)
	{
		return getUTF(packet, 9, 2);
	}
}
