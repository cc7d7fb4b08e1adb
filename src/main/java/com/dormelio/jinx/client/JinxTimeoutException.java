package com.dormelio.jinx.client;

import com.dormelio.jinx.JinxConnectionException;

/**
 * The server refused the call: the login took too long (reply 405).
 */
public class JinxTimeoutException extends JinxConnectionException
{
	public JinxTimeoutException()
	{
		super();
	}

	public JinxTimeoutException(String msg)
	{
		super(msg);
	}
}
