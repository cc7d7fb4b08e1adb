package com.dormelio.jinx;

/**
 * The server refused the call: the conference is locked (reply 410).
 */
public class JinxConferenceLockedException extends JinxConnectionException
{
	public JinxConferenceLockedException()
	{
		super();
	}

	public JinxConferenceLockedException(String msg)
	{
		super(msg);
	}
}
