package com.dormelio.jinx;

/**
 * The server refused the call: the user name is in use in the conference (reply 402).
 */
public class JinxNameInUseException extends JinxConnectionException
{
	public JinxNameInUseException()
	{
		super();
	}

	public JinxNameInUseException(String msg)
	{
		super(msg);
	}
}
