package com.dormelio.jinx;

/**
 * A connection to a conference failed or was refused.
 */
public class JinxConnectionException extends JinxException
{
	public JinxConnectionException()
	{
		super();
	}

	public JinxConnectionException(String msg)
	{
		super(msg);
	}
}
