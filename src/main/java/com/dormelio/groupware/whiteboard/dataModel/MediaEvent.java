/*
 * Carries one media change to the listeners of that media: its type, the cache entry, and an
 * originator that the cache's own events leave null.
 */
package com.dormelio.groupware.whiteboard.dataModel;

/**
 * Tells a listener that media arrived (type 1) or was removed (type 2).
 */
public class MediaEvent
{
	/**
	 * MediaCache fires this when bytes arrive for an entry that had none.
	 */
	public static final int MEDIA_ADDED = 1;
	public static final int MEDIA_REMOVED = 2;

	private final int eventType;
	private final MediaItem mediaItem;
	private final Short originator;

	public MediaEvent(int eventType, MediaItem mediaItem, Short originator)
	{
		this.eventType = eventType;
		this.mediaItem = mediaItem;
		this.originator = originator;
	}

	public int getEventType()
	{
		return eventType;
	}

	public MediaItem getMediaItem()
	{
		return mediaItem;
	}

	public Short getOriginator()
	{
		return originator;
	}
}
