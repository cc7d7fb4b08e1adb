package com.dormelio.jinx.client;

import java.util.EventObject;

/**
 * Provides event information for playback status notifications.
 */
public class PlaybackEvent extends EventObject
{
	private long totalMsec;
	private long bufferMsec, playingMsec;
	private boolean resetFlag;

	/**
	 * total is the recording length, buffer the last loaded time and play the current message
	 * time, all in milliseconds. The connector passes -1 for values not yet known.
	 */
	public PlaybackEvent(Object src, long total, long buffer, long play, boolean reset)
	{
		super(src);

		totalMsec = total;
		bufferMsec = buffer;
		playingMsec = play;
		resetFlag = reset;
	}

	/**
	 * Determines the overall length of the playback in milliseconds.
	 * @return the playback track's total length
	 */
	public long getPlaybackLength()
	{
		return totalMsec;
	}

	/**
	 * Determines the last buffered point for the playback in milliseconds.
	 * @return the last buffered point in the playback
	 */
	public long getBufferedTo()
	{
		return bufferMsec;
	}

	/**
	 * Determines the current playback time in milliseconds.
	 * @return the current playback point
	 */
	public long getPlayingAt()
	{
		return playingMsec;
	}

	/**
	 * Determines whether the playback is in the process of resetting.
	 * @return true indicates playback is being reset
	 */
	public boolean isResetting()
	{
		return resetFlag;
	}

	public String toString()
	{
		return getClass().getName()
			+ " [buffered " + bufferMsec + "mSec, playing "
			+ playingMsec + "mSec of "
			+ totalMsec + "mSec]";
	}
}
