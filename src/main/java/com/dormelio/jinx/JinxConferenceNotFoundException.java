package com.dormelio.jinx;

/**
 * The server refused the call: no conference has the dialed name (reply 404).
 */
public class JinxConferenceNotFoundException extends JinxConnectionException
{
	public JinxConferenceNotFoundException()
	{
		super();
	}

	public JinxConferenceNotFoundException(String msg)
	{
		super(msg);
	}
}
