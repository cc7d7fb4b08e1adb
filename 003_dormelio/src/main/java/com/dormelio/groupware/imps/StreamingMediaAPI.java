package com.dormelio.groupware.imps;

import com.dormelio.imps.ImpsAPI;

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
}
