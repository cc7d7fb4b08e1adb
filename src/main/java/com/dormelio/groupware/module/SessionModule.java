package com.dormelio.groupware.module;

import com.dormelio.jinx.Client;

/**
 * A subinterface of <code>Module</code> providing additional functionality
 * relating to venue participation.
 */
public interface SessionModule
	extends Module
{
	/**
	 * Returns the <code>Client</code> being used to connect to the session.
	 *
	 * @return The <code>Client</code> used for the venue connection.
	 */
	Client getSessionClient();
}
