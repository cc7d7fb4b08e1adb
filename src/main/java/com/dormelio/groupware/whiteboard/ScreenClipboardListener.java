package com.dormelio.groupware.whiteboard;

import java.util.EventListener;

/**
 * Told when the screen clipboard gets new content.
 */
public interface ScreenClipboardListener extends EventListener
{
	public void onScreenClipboard(Object[] obj);
}
