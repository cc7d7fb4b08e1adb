package com.dormelio.groupware.imps;

import com.dormelio.imps.ImpsAPI;

import java.awt.Rectangle;

/**
 * A module whose display can be streamed to others (such as attendees without the program).
 */
public interface StreamingMediaAPI extends ImpsAPI
{
	String getSourceName();

	String getTrackName();

	int getMediaType();

	void addStreamingMediaListener(StreamingMediaListener l);

	void removeStreamingMediaListener(StreamingMediaListener l);

	/**
	 * Hands a changed region of the source to the listeners.
	 *
	 * @param c the component to paint
	 * @param r the changed region
	 */
	void paintToStream(ScalableComponent c, Rectangle r);

	/**
	 * Tells the listeners that the source was shown or hidden.
	 *
	 * @param visible whether it is shown
	 */
	void setStreamVisible(boolean visible);
}
