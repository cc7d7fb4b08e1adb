package com.dormelio.groupware.whiteboard;

import java.util.EventListener;

/**
 * Told when the whiteboard's services stop.
 */
public interface ShutdownListener extends EventListener
{
	public void onShutdown();
}
