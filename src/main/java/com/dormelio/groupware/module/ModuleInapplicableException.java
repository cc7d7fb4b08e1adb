package com.dormelio.groupware.module;

/**
 * An excetion subclass used to reflect the case where a module is not
 * applicable for some reason in the current environment and/or meeting.
 */
public class ModuleInapplicableException extends ModuleException
{
	/**
	 * Creates an exception with no details.
	 */
	public ModuleInapplicableException()
	{
	}

	/**
	 * Creates an exception with a given message.
	 *
	 * @param msg the message
	 */
	public ModuleInapplicableException(String msg)
	{
		// Because this subclasses ModuleException, catch it before ModuleException if the two
		// cases must be handled differently.
		super(msg);
	}
}
