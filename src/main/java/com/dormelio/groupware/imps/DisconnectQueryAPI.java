package com.dormelio.groupware.imps;

import com.dormelio.imps.ImpsAPI;

/**
 * Asked before the program leaves a session, so a module can object.
 */
public interface DisconnectQueryAPI extends ImpsAPI
{
	/**
	 * Returns whether the session may be left.
	 *
	 * @return 0 if the module agrees, a negative value if it objects
	 */
	byte mayDisconnect();
}
