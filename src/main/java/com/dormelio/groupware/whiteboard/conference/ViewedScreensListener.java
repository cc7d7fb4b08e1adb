package com.dormelio.groupware.whiteboard.conference;

import java.util.EventListener;

/**
 * Told when clients start or stop viewing screens.
 */
public interface ViewedScreensListener extends EventListener
{
	public void onAddViewedScreensChange(Long screenUID,
		ViewedScreens.ScreenViewerList viewedScreensViewers, Short clientId);

	public void onRemoveViewedScreensChange(Long screenUID,
		ViewedScreens.ScreenViewerList viewedScreensViewers, Short clientId);

	/**
	 * Told when the record is changed as a whole.
	 */
	public void onViewedChange();
}
