package com.dormelio.groupware.imps;

/**
 * Thrown when an accessibility command line command cannot be processed.
 */
public class AccessibilityCLIException extends Exception
{
	public AccessibilityCLIException(String message)
	{
		super(message);
	}
}
