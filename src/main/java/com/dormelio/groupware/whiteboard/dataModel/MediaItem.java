/*
 * Tracks how many references hold one cached media and which screens they came from; the cache
 * removes the entry once the count falls to zero.
 */
package com.dormelio.groupware.whiteboard.dataModel;

import java.util.ArrayList;

/**
 * An entry of the media cache: the media, the count of its references and
 * the screens that hold them.
 */
public class MediaItem
{
	private MediaData mediaData;
	private int refCount = 0;
	private final ArrayList<Long> screens = new ArrayList<Long>();
	private long lastUse = System.nanoTime();

	public MediaItem(MediaData mediaData)
	{
		this.mediaData = mediaData;
	}

	public MediaData getMediaData()
	{
		return mediaData;
	}

	public void setMediaData(MediaData mediaData)
	{
		this.mediaData = mediaData;
	}

	public int getRefCount()
	{
		return refCount;
	}

	void addReference(Long screenUID)
	{
		// A reference with a null screen still counts, so the count can exceed the screens listed.
		refCount++;
		if (screenUID != null)
			screens.add(screenUID);
	}

	void removeReference(Long screenUID)
	{
		// An extra removal leaves the count at zero instead of making it negative.
		if (refCount > 0)
			refCount--;
		if (screenUID != null)
			screens.remove(screenUID);
	}

	void touch()
	{
		lastUse = System.nanoTime();
	}

	long getLastUse()
	{
		return lastUse;
	}

	public String toString()
	{
		return mediaData + " refs=" + refCount + " screens=" + screens.size();
	}
}
