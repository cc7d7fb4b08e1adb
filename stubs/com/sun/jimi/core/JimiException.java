/*
 * Stand-in for com.sun.jimi.core.JimiException (the JIMI image library is not served by a
 * registry). Only the members the project calls.
 */
package com.sun.jimi.core;

public class JimiException extends Exception
{
	public JimiException(String message)
	{
		super(message);
	}
}
