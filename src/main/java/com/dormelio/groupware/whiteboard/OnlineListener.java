package com.dormelio.groupware.whiteboard;

import java.util.EventListener;

/**
 * Told when the whiteboard goes online or offline.
 */
public interface OnlineListener extends EventListener
{
	public void onOnline(boolean online);
}
