package com.dormelio.groupware.whiteboard.dataModel;

/**
 * Knows the screen that is shown.
 */
public interface ScreenResolver
{
	public ScreenModel getScreen();
}
