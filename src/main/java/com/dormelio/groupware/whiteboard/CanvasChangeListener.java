package com.dormelio.groupware.whiteboard;

import java.util.EventListener;

/**
 * Told when the whiteboard's canvas changes: its screen, scale or access.
 */
public interface CanvasChangeListener extends EventListener
{
	public void onCanvasChange();
}
