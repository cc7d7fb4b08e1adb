package com.dormelio.groupware.module;

/**
 * A generic exception for reporting problems with a module.
 */
public class ModuleException extends Exception
{
	/**
	 * Creates an exception with no details.
	 */
	public ModuleException()
	{
	}

	/**
	 * Creates an exception with a given message.
	 *
	 * @param msg the message
	 */
	public ModuleException(String msg)
	{
		// The message is stored by Exception and returned by getMessage(); it may be null.
		super(msg);
	}
}
