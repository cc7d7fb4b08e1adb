package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.groupware.whiteboard.WhiteboardChairListener;
import com.dormelio.groupware.whiteboard.WhiteboardContext;

import java.util.ArrayList;

/**
 * Tells the whiteboard's parts when this station becomes or stops being a
 * chair.
 */
public class ChairManager
{
	private final WhiteboardContext context;
	private final ArrayList<WhiteboardChairListener> listeners =
		new ArrayList<WhiteboardChairListener>();
	private Boolean lastChair = null;

	public ChairManager(WhiteboardContext context)
	{
		this.context = context;
	}

	public synchronized void addChairListener(WhiteboardChairListener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}


	/**
	 * Works this station's chair state out again and tells the listeners
	 * when it changed.
	 */
	public void updateChair()
	{
		boolean chair = context.isChair();
		WhiteboardChairListener[] targets;
		synchronized (this)
		{
			if (lastChair != null && lastChair.booleanValue() == chair)
				return;
			lastChair = Boolean.valueOf(chair);
			targets = listeners.toArray(new WhiteboardChairListener[listeners.size()]);
		}
		for (int i = 0; i < targets.length; i++)
			targets[i].onWhiteboardChairChange(ClientIdentification.CLIENT_LOCAL,
				context.getIDProcessor().getMyAddress(), chair, false);
	}
}
