/*
 * Keeps two indexes in step under this object's lock: viewers maps a screen to the sorted ids of
 * the clients viewing it, and screens maps a client to the screens it views, in the order they
 * were added. addViewer and removeViewer update both maps, drop entries that become empty, and
 * then notify listeners outside the lock. removeClient runs each of a client's screens through
 * removeViewer, while clear empties everything and sends one whole-record notice.
 */
package com.dormelio.groupware.whiteboard.conference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Which clients view which screens.
 */
public class ViewedScreens
{
	/**
	 * The clients viewing one screen.
	 */
	public static class ScreenViewerList extends TreeSet<Short>
	{
		private final Long screenUID;

		public ScreenViewerList(Long screenUID)
		{
			this.screenUID = screenUID;
		}

		public Long getScreenUID()
		{
			return screenUID;
		}
	}

	private final HashMap<Long, ScreenViewerList> viewers = new HashMap<Long, ScreenViewerList>();
	private final HashMap<Short, LinkedHashSet<Long>> screens = new HashMap<Short, LinkedHashSet<Long>>();
	private final ArrayList<ViewedScreensListener> listeners = new ArrayList<ViewedScreensListener>();

	public synchronized void addViewedListener(ViewedScreensListener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeViewedListener(ViewedScreensListener listener)
	{
		listeners.remove(listener);
	}

	private static ScreenViewerList copyOf(ScreenViewerList list)
	{
		ScreenViewerList copy = new ScreenViewerList(list.getScreenUID());
		copy.addAll(list);
		return copy;
	}


	private synchronized ViewedScreensListener[] listenerArray()
	{
		return listeners.toArray(new ViewedScreensListener[listeners.size()]);
	}

	/**
	 * Notes that a client views a screen.
	 */
	public void addViewer(Long screenUID, Short clientId)
	{
		if (screenUID == null || clientId == null)
			return;
		ScreenViewerList list;
		synchronized (this)
		{
			list = viewers.get(screenUID);
			if (list == null)
			{
				list = new ScreenViewerList(screenUID);
				viewers.put(screenUID, list);
			}
			// A client that is already listed returns here, so a repeated add changes nothing and
			// notifies no one.
			if (!list.add(clientId))
				return;
			LinkedHashSet<Long> set = screens.get(clientId);
			if (set == null)
			{
				set = new LinkedHashSet<Long>();
				screens.put(clientId, set);
			}
			set.add(screenUID);
			// Listeners get a copy made under the lock, so later changes to the live set never
			// reach them.
			list = copyOf(list);
		}
		// Listeners run after the lock is released, over a snapshot array, so a listener may call
		// back into this object or change the listener list.
		for (ViewedScreensListener l : listenerArray())
			l.onAddViewedScreensChange(screenUID, list, clientId);
	}

	/**
	 * Notes that a client stopped viewing a screen.
	 */
	public void removeViewer(Long screenUID, Short clientId)
	{
		if (screenUID == null || clientId == null)
			return;
		ScreenViewerList list;
		synchronized (this)
		{
			list = viewers.get(screenUID);
			if (list == null || !list.remove(clientId))
				return;
			// A screen with no viewers left is removed, so getViewers then returns null rather
			// than an empty list.
			if (list.isEmpty())
				viewers.remove(screenUID);
			LinkedHashSet<Long> set = screens.get(clientId);
			if (set != null)
			{
				set.remove(screenUID);
				if (set.isEmpty())
					screens.remove(clientId);
			}
			// This copy is empty when the last viewer has left.
			list = copyOf(list);
		}
		for (ViewedScreensListener l : listenerArray())
			l.onRemoveViewedScreensChange(screenUID, list, clientId);
	}

	/**
	 * Forgets every screen a client views.
	 */
	public void removeClient(Short clientId)
	{
		// getClientsScreens returns a copy, so removeViewer can shrink the client's set while this
		// loop runs.
		for (Long screenUID : getClientsScreens(clientId))
			removeViewer(screenUID, clientId);
	}

	/**
	 * @return the screens the client views
	 */
	public synchronized Set<Long> getClientsScreens(Short clientId)
	{
		LinkedHashSet<Long> set = screens.get(clientId);
		return (set == null ? new LinkedHashSet<Long>() : new LinkedHashSet<Long>(set));
	}

	/**
	 * @return the clients viewing the screen, or null
	 */
	public synchronized ScreenViewerList getViewers(Long screenUID)
	{
		return viewers.get(screenUID);
	}

	public void clear()
	{
		synchronized (this)
		{
			viewers.clear();
			screens.clear();
		}
		for (ViewedScreensListener l : listenerArray())
			l.onViewedChange();
	}
}
