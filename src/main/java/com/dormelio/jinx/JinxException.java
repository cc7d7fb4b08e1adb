package com.dormelio.jinx;

/**
 * Base of the exceptions of the conferencing library.
 */
public class JinxException extends Exception
{
	public JinxException()
	{
		super();
	}

	public JinxException(String msg)
	{
		super(msg);
	}
}
