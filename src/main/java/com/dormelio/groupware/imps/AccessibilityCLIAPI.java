package com.dormelio.groupware.imps;

import com.dormelio.imps.ImpsAPI;

/**
 * The interface that allows you to process specific accessibility commands
 * from the CLI.
 */
public interface AccessibilityCLIAPI extends ImpsAPI
{

	/**
	 * Processes the given CLI command.
	 * 
	 * @param command
	 *            the command
	 * @return true if the command was processed, false otherwise
	 */
	boolean processCLICommand(String command) throws AccessibilityCLIException;

}
