package com.dormelio.groupware.imps;

import com.dormelio.imps.ImpsAPI;

/**
 * What the telephone part of a session knows about the participants.
 */
public interface TelephonyAPI extends ImpsAPI
{
	/**
	 * Returns whether a participant is the telephone bridge.
	 *
	 * @param address the participant's address
	 * @return true for the bridge
	 */
	boolean isBridge(short address);
}
