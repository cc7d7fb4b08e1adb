package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;
import com.dormelio.util.StringUtils;
import com.dormelio.util.log.LogSupport;

import com.dormelio.util.image.gif.ImageObject;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the media of the whiteboard once, however many objects use it. An
 * item stays while something references it; its listeners hear when its
 * bytes arrive and when it is removed.
 */
public class MediaCache
{
	private final WhiteboardContext context;
	private final HashMap<MediaID, MediaItem> items = new HashMap<MediaID, MediaItem>();
	private final HashMap<MediaID, ArrayList<MediaListener>> listeners =
		new HashMap<MediaID, ArrayList<MediaListener>>();
	private long cacheSize = 0;
	private long maxImageCache = 512L * 1024 * 1024;
	/** The bytes a decoded image may take: 16 MB, 4 million pixels. */
	private long maxImageInstance = 16L * 1024 * 1024;
	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

	public MediaCache(WhiteboardContext context)
	{
		this.context = context;
	}

	/**
	 * Gives the media of the bytes, the cache's own if it holds them already.
	 * The media is not referenced until it is added.
	 */
	public MediaData newMediaData(byte[] bytes)
	{
		MediaID id = MediaID.forBytes(bytes);
		MediaItem item;
		synchronized (this)
		{
			item = items.get(id);
			if (item == null)
				return new MediaData(context, bytes);
			if (item.getMediaData().getMedia() != null)
				return item.getMediaData();
			item.getMediaData().setMedia(bytes);
			cacheSize += bytes.length;
		}
		cacheSizeChanged(getCacheSize() - bytes.length);
		fireMediaEvent(new MediaEvent(MediaEvent.MEDIA_ADDED, item, null));
		return item.getMediaData();
	}

	/**
	 * Adds a reference to the media, held for a screen.
	 * @param mediaData the media
	 * @param screenUID the screen, or null
	 */
	public void add(MediaData mediaData, Long screenUID)
	{
		long oldSize = getCacheSize();
		MediaItem item;
		boolean arrived = false;
		synchronized (this)
		{
			item = items.get(mediaData.getMediaID());
			if (item == null)
			{
				item = new MediaItem(mediaData);
				items.put(mediaData.getMediaID(), item);
				if (mediaData.getMedia() != null)
					cacheSize += mediaData.getMedia().length;
			}
			else if (item.getMediaData().getMedia() == null && mediaData.getMedia() != null)
			{
				item.getMediaData().setMedia(mediaData.getMedia());
				cacheSize += mediaData.getMedia().length;
				arrived = true;
			}
			item.addReference(screenUID);
		}
		cacheSizeChanged(oldSize);
		if (arrived)
			fireMediaEvent(new MediaEvent(MediaEvent.MEDIA_ADDED, item, null));
	}

	/**
	 * Drops a reference; media with no reference left is removed.
	 */
	public void removeReference(MediaData mediaData, Long screenUID)
	{
		long oldSize = getCacheSize();
		MediaItem item;
		synchronized (this)
		{
			item = items.get(mediaData.getMediaID());
			if (item == null)
				return;
			item.removeReference(screenUID);
			if (item.getRefCount() > 0)
				return;
			removeItem(item);
		}
		cacheSizeChanged(oldSize);
		fireMediaEvent(new MediaEvent(MediaEvent.MEDIA_REMOVED, item, null));
	}

	private void removeItem(MediaItem item)
	{
		items.remove(item.getMediaData().getMediaID());
		if (item.getMediaData().getMedia() != null)
			cacheSize -= item.getMediaData().getMedia().length;
	}

	public synchronized void addMediaListener(MediaListener listener, MediaData mediaData)
	{
		ArrayList<MediaListener> list = listeners.get(mediaData.getMediaID());
		if (list == null)
		{
			list = new ArrayList<MediaListener>();
			listeners.put(mediaData.getMediaID(), list);
		}
		if (!list.contains(listener))
			list.add(listener);
	}

	public synchronized void removeMediaListener(MediaListener listener, MediaData mediaData)
	{
		ArrayList<MediaListener> list = listeners.get(mediaData.getMediaID());
		if (list != null)
		{
			list.remove(listener);
			if (list.isEmpty())
				listeners.remove(mediaData.getMediaID());
		}
	}

	public synchronized void removeMediaListener(MediaListener listener)
	{
		for (Iterator<ArrayList<MediaListener>> iter = listeners.values().iterator();
			iter.hasNext(); )
		{
			List<MediaListener> list = iter.next();
			list.remove(listener);
			if (list.isEmpty())
				iter.remove();
		}
	}

	private void fireMediaEvent(MediaEvent event)
	{
		MediaListener[] targets;
		MediaID id = event.getMediaItem().getMediaData().getMediaID();
		synchronized (this)
		{
			ArrayList<MediaListener> list = listeners.get(id);
			if (list == null)
				return;
			targets = list.toArray(new MediaListener[list.size()]);
		}
		for (int i = 0; i < targets.length; i++)
		{
			try
			{
				if (targets[i].onMedia(event))
					removeMediaListener(targets[i], event.getMediaItem().getMediaData());
			}
			catch (Exception ex)
			{
				LogSupport.exception(this, "fireMediaEvent", ex, true);
			}
		}
	}

	public synchronized boolean contains(MediaID id)
	{
		return items.containsKey(id);
	}

	public synchronized MediaItem getMediaItem(MediaID id)
	{
		return items.get(id);
	}

	public synchronized int getRefCount(MediaID id)
	{
		MediaItem item = items.get(id);
		return (item == null ? 0 : item.getRefCount());
	}

	/**
	 * Documents are written with their media inline, as image element text,
	 * so no media is saved apart from the objects that use it.
	 *
	 * @return false
	 */
	public boolean isMediaSaveable(MediaID id)
	{
		return false;
	}

	/**
	 * Notes a use of the media.
	 */
	public synchronized void noteMediaReference(MediaData mediaData)
	{
		MediaItem item = items.get(mediaData.getMediaID());
		if (item != null)
			item.touch();
	}

	/**
	 * Loads the media of a document's media cache element: one child for
	 * each media, with its bytes in hex. The media stays until objects have
	 * referenced it and the unreferenced rest is pruned.
	 */
	public void elementToMediaCache(WBElement element, ProgressUpdate progress)
	{
		long oldSize = getCacheSize();
		for (Iterator iter = element.getChildren().iterator(); iter.hasNext(); )
		{
			WBElement child = (WBElement)iter.next();
			if (progress != null)
				progress.setValue(child.getInstanceCount());
			byte[] bytes = StringUtils.bytesFromHex(child.getText());
			if (bytes == null || bytes.length == 0)
				continue;
			MediaData data = newMediaData(bytes);
			synchronized (this)
			{
				if (!items.containsKey(data.getMediaID()))
				{
					items.put(data.getMediaID(), new MediaItem(data));
					cacheSize += bytes.length;
				}
			}
		}
		cacheSizeChanged(oldSize);
	}

	/**
	 * Removes the media that nothing references.
	 */
	public void pruneUnreferenced()
	{
		long oldSize = getCacheSize();
		synchronized (this)
		{
			for (MediaItem item : new ArrayList<MediaItem>(items.values()))
				if (item.getRefCount() == 0)
					removeItem(item);
		}
		cacheSizeChanged(oldSize);
	}

	public void addPropertyChangeListener(String name, PropertyChangeListener listener)
	{
		changes.addPropertyChangeListener(name, listener);
	}

	public void removePropertyChangeListener(String name, PropertyChangeListener listener)
	{
		changes.removePropertyChangeListener(name, listener);
	}

	/**
	 * Tells the listeners of "cacheSize" the size after a change.
	 */
	private void cacheSizeChanged(long oldSize)
	{
		long newSize = getCacheSize();
		if (newSize != oldSize)
			changes.firePropertyChange("cacheSize", Long.valueOf(oldSize), Long.valueOf(newSize));
	}

	/**
	 * @return the bytes the decoded images of the cache hold now
	 */
	public synchronized long getInstanceSize()
	{
		long size = 0;
		for (MediaItem item : items.values())
		{
			SoftReference ref = item.getMediaData().getMediaInstance();
			Object instance = (ref == null ? null : ref.get());
			if (instance instanceof ImageObject)
			{
				ImageObject image = (ImageObject)instance;
				size += 4L * image.getWidth() * image.getHeight() * image.getFrameCount();
			}
		}
		return size;
	}

	public synchronized long getMaxImageInstance()
	{
		return maxImageInstance;
	}

	public synchronized long getCacheSize()
	{
		return cacheSize;
	}

	public synchronized long getMaxImageCache()
	{
		return maxImageCache;
	}

	/**
	 * Sets the most bytes of media the cache holds.
	 * @param personal true for this user's own setting, false for the
	 * setting of the session, which is told to the listeners of
	 * "globalMediaCacheSize"
	 */
	public void setMaxImageCache(long maxImageCache, boolean personal)
	{
		long old;
		synchronized (this)
		{
			old = this.maxImageCache;
			this.maxImageCache = maxImageCache;
		}
		if (!personal)
			changes.firePropertyChange("globalMediaCacheSize", Long.valueOf(old),
				Long.valueOf(maxImageCache));
	}

	/**
	 * Sets the most bytes a decoded image may take.
	 * @param personal true for this user's own setting, false for the
	 * setting of the session, which is told to the listeners of
	 * "globalMediaBufferSize"
	 */
	public void setMaxImageInstance(long maxImageInstance, boolean personal)
	{
		long old;
		synchronized (this)
		{
			old = this.maxImageInstance;
			this.maxImageInstance = maxImageInstance;
		}
		if (!personal)
			changes.firePropertyChange("globalMediaBufferSize", Long.valueOf(old),
				Long.valueOf(maxImageInstance));
	}

	public synchronized boolean isCacheFull()
	{
		return cacheSize > maxImageCache;
	}

	/**
	 * @param request the bytes asked for
	 * @return the bytes the cache has left once the request is taken; less
	 * than 0 by the shortfall when it does not fit
	 */
	public synchronized int spaceRemaining(int request)
	{
		long left = maxImageCache - cacheSize - request;
		return (int)Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, left));
	}

	/**
	 * @param pixels the pixels an instance needs
	 * @return true if an instance of that many pixels (4 bytes each) is more
	 * than a decoded image may take
	 */
	public synchronized boolean instanceTooBig(int pixels)
	{
		return 4L * pixels > maxImageInstance;
	}

	public synchronized String toString()
	{
		return "\n MediaCache: " + items.size() + " items, " + cacheSize + " of " +
			maxImageCache + " bytes\n";
	}
}
