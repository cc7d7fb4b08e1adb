package com.dormelio.groupware.imps;

import com.dormelio.imps.ImpsAPI;
import com.dormelio.util.event.DataChangeListener;

/**
 * The interface through which time-compression related event processing
 * occurs.
 */
public interface PlaybackTimeAPI extends ImpsAPI
{
	/**
	 * Adds a DataChange listener to the time compression event processing
	 * service.
	 *
	 * @param listener the DataChange listener to add to the time compression
	 *  event processing service.
	 * @return true if the listener was added successfully and false otherwise.
 	 */
	boolean addDataChangeListener(DataChangeListener listener);

	/**
	 * Removes a DataChange listener from the time compression event processing
	 * service.
	 *
	 * @param listener the DataChange listener to remove from the time
	 *  compression event processing service.
 	 */
	void removeDataChangeListener(DataChangeListener listener);

	/**
	 * Suspends time compression on behalf of the given object.
	 *
	 * @param suppressor the object that requested the suspension
	 */
	void suspendTimeCompression(Object suppressor);

	/**
	 * Resumes time compression on behalf of the given object.
	 *
	 * @param suppressor the object that requested the suspension
	 */
	void resumeTimeCompression(Object suppressor);

	/**
	 * @return the playback time elapsed since playback start.
	 */
	public long getPlayingTime();

	/**
	 * @return the duration of the playback.
	 */
	public long getDuration();
}
