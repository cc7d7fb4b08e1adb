package com.dormelio.jinx;

/**
 * The server refused the call: access denied (replies 403 and 408).
 */
public class JinxAccessDeniedException extends JinxConnectionException
{
	public JinxAccessDeniedException()
	{
		super();
	}

	public JinxAccessDeniedException(String msg)
	{
		super(msg);
	}
}
