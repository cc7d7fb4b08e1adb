package com.dormelio.groupware.whiteboard.dataModel;

/**
 * Listens for the arrival and removal of media.
 */
public interface MediaListener
{
	/**
	 * @param mediaEvent the event
	 * @return true if the listener is to be removed
	 */
	public boolean onMedia(MediaEvent mediaEvent);
}
