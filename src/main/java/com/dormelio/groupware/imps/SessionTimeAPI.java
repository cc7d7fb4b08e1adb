package com.dormelio.groupware.imps;

import com.dormelio.imps.ImpsAPI;

/**
 * The interface through which session-related time acquisition occurs.
 */
public interface SessionTimeAPI extends ImpsAPI {
	/**
	 * Returns the current synchronized session time in milliseconds.
	 *
	 * @return the current synchronized time.
	 */
    public long getSessionTime();

	/**
	 * Returns the synchronized time base with respect to the current session.
	 *
	 * @return the current synchronized time base for the session.
	 */
    public long getSessionTimeBase();

	/**
	 * Returns whether or not a valid time offset for the session has already
	 * been determined.
	 *
	 * @return true if the session time offset has already been determined.
	 */
    public boolean isSessionTimeValid();
}
