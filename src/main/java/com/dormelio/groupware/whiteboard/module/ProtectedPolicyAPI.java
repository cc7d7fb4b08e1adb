package com.dormelio.groupware.whiteboard.module;

import com.dormelio.imps.ImpsAPI;

/**
 * Says whether the whiteboard's protection of proprietary content is in force.
 */
public interface ProtectedPolicyAPI extends ImpsAPI
{
	/**
	 * Returns whether protected objects are protected.
	 *
	 * @return true if the protection is in force
	 */
	boolean isActive();
}
