package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

import java.lang.ref.SoftReference;

/**
 * The bytes of one media item, with the decoded instance of them that the
 * collector may drop.
 */
public class MediaData
{
	private final WhiteboardContext context;
	private final MediaID mediaID;
	private byte[] media = null;
	private SoftReference mediaInstance = null;

	/**
	 * Media known by its id, whose bytes have not arrived yet.
	 */
	public MediaData(WhiteboardContext context, MediaID mediaID)
	{
		this.context = context;
		this.mediaID = mediaID;
	}

	public MediaData(WhiteboardContext context, byte[] media)
	{
		this(context, MediaID.forBytes(media));
		this.media = media;
	}

	public MediaID getMediaID()
	{
		return mediaID;
	}

	public byte[] getMedia()
	{
		return media;
	}

	public void setMedia(byte[] media)
	{
		this.media = media;
		if (media == null)
			mediaInstance = null;
	}

	public SoftReference getMediaInstance()
	{
		return mediaInstance;
	}

	public void setMediaInstance(Object instance)
	{
		mediaInstance = (instance == null ? null : new SoftReference(instance));
	}

	/**
	 * Drops a reference to this media, held for the screen. The cache drops
	 * the media when nothing references it any more.
	 * @param screenUID the screen of the reference, or null
	 */
	public void remove(Long screenUID)
	{
		context.getMediaCache().removeReference(this, screenUID);
	}

	public String toString()
	{
		return "MediaData" + mediaID + (media == null ? " (no bytes)" : "");
	}
}
