package com.dormelio.groupware.module.contentcapture;

import com.dormelio.thinClient.AttendeeIOPacketUtils;

import java.awt.Dimension;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * One client's subscription to one feed: the output waiting for that client. Tiles wait by tile
 * number, so a tile changed again before it went out is sent once, with its newest pixels. In
 * monitor mode the client is only told that the feed is active; receive mode replays the feed.
 */
public class FeedSubscription implements TextSubscriber
{
	private AttendeeService feed;
	private ClientConnection connection;
	private boolean monitor;
	private boolean ended = false;

	private LinkedHashMap tiles = new LinkedHashMap();
	private LinkedList text = new LinkedList();

	private Dimension imageSize = new Dimension();
	private boolean sizeChanged = false;
	private boolean repaint = false;
	/** Set once the client reports an end of frame, after which it is sent repaint requests. */
	private boolean endOfFrame = false;
	private long endOfFrameTime = 0;

	private boolean activity = false;
	private boolean activityUnacknowledged = false;

	public FeedSubscription(AttendeeService feed, ClientConnection connection, boolean monitor)
	{
		this.feed = feed;
		this.connection = connection;
		this.monitor = monitor;
	}

	public AttendeeService getFeed()
	{
		return feed;
	}

	public String getFeedName()
	{
		return feed.getFeedName();
	}

	public short getFeedIndex()
	{
		return feed.getFeedIndex();
	}

	public ClientConnection getConnection()
	{
		return connection;
	}

	/**
	 * Drops everything still waiting; nothing is queued after this.
	 */
	public synchronized void endSubscription()
	{
		ended = true;
		tiles.clear();
		text.clear();
		sizeChanged = false;
		repaint = false;
		activity = false;
	}

	public void startOutput()
	{
		connection.startOutput();
	}

	// ---------------------------------------------------------------- images

	public synchronized void setTile(Tile tile)
	{
		if (ended)
			return;
		if (monitor)
		{
			activity = true;
			return;
		}
		tiles.put(tile.getTileNumber(), tile);
	}

	public synchronized boolean hasTile()
	{
		return !tiles.isEmpty();
	}

	/**
	 * Returns the image packet of the oldest waiting tile, or null when it does not fit in limit
	 * bytes (it then stays queued).
	 */
	public synchronized byte[] getTileBytes(long limit)
	{
		Iterator iter = tiles.entrySet().iterator();
		if (!iter.hasNext())
			return null;
		Map.Entry entry = (Map.Entry)iter.next();
		Tile tile = (Tile)entry.getValue();
		byte[] packet = AttendeeIOPacketUtils.encodeImageTile(getFeedIndex(),
			(short)tile.getTileNumber().intValue(), tile.getTileTime(), tile.getCompressedTile());
		if (packet.length > limit)
			return null;
		iter.remove();
		return packet;
	}

	public synchronized void setSizeChanged(Dimension size)
	{
		if (ended)
			return;
		imageSize = new Dimension(size);
		sizeChanged = true;
	}

	public synchronized boolean hasSizeChanged()
	{
		return sizeChanged;
	}

	public synchronized void clearSizeChanged()
	{
		sizeChanged = false;
	}

	public synchronized Dimension getImageSize()
	{
		return new Dimension(imageSize);
	}

	/**
	 * @return true when a repaint request waits and the client takes them (it has reported an end
	 * of frame)
	 */
	public synchronized boolean requestRepaint()
	{
		return repaint && endOfFrame;
	}

	public synchronized void requestRepaint(boolean repaint)
	{
		this.repaint = repaint && !ended;
	}

	public synchronized boolean notifyEndOfFrame()
	{
		return endOfFrame;
	}

	public synchronized void setNotifyEndOfFrame(long ms)
	{
		endOfFrame = true;
		endOfFrameTime = ms;
	}

	// ---------------------------------------------------------------- text

	/**
	 * Queues a text packet; the colour is carried in the packet's author field.
	 */
	public void setText(short color, String text, boolean overwrite) throws IOException
	{
		queueText(AttendeeIOPacketUtils.encodeTextData(text, getFeedIndex(),
			AttendeeService.sessionTime(), color));
	}

	public void setTitle(String title)
	{
		queueText(AttendeeIOPacketUtils.encodeTitleData(title, getFeedIndex(),
			AttendeeService.sessionTime()));
	}

	private void queueText(byte[] packet)
	{
		synchronized (this)
		{
			if (ended)
				return;
			if (monitor)
				activity = true;
			else
				text.addLast(packet);
		}
		startOutput();
	}

	public synchronized boolean hasText()
	{
		return !text.isEmpty();
	}

	public synchronized byte[] getText()
	{
		return text.isEmpty() ? null : (byte[])text.removeFirst();
	}

	// ---------------------------------------------------------------- audio

	/**
	 * The feeds this program registers carry images and text only, so no audio is ever queued.
	 */
	public boolean hasAudio()
	{
		return false;
	}

	public byte[] getAudio()
	{
		return null;
	}

	// ---------------------------------------------------------------- monitor mode

	/**
	 * Activity is reported once and then not again until the client acknowledges it.
	 */
	public synchronized boolean hasActivity()
	{
		return activity && !activityUnacknowledged;
	}

	public synchronized void activityNoted()
	{
		activity = false;
		activityUnacknowledged = true;
	}

	public synchronized void activityAcknowledged()
	{
		activityUnacknowledged = false;
	}

	public synchronized void monitorFeedMode()
	{
		monitor = true;
		tiles.clear();
		text.clear();
	}

	/**
	 * Leaving monitor mode replays the feed, so the client gets its whole current state.
	 */
	public void receiveFeedMode()
	{
		synchronized (this)
		{
			monitor = false;
			activity = false;
		}
		feed.replay(this);
	}

	public String toString()
	{
		return "FeedSubscription: " + getFeedName() + ", monitor: " + monitor + ", tiles: "
			+ tiles.size() + ", text: " + text.size();
	}
}
