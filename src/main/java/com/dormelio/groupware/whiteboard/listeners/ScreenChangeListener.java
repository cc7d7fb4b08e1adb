package com.dormelio.groupware.whiteboard.listeners;

import com.dormelio.groupware.whiteboard.dataModel.ScreenChangeEvent;

import java.util.EventListener;

/**
 * A view of a screen, told when the screen changes.
 */
public interface ScreenChangeListener extends EventListener
{
	public void onScreenChange(ScreenChangeEvent sce);
}
