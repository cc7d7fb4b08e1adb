package com.dormelio.jinx.client;

import java.net.URL;

/**
 * Signals an issue with opening or playing back from a URL.
 */
public class PlaybackException extends Exception
{
	URL url;

	public PlaybackException(URL vcr)
	{
		url = vcr;
	}

	public PlaybackException(URL vcr, String msg)
	{
		super(msg);
		url = vcr;
	}

	public PlaybackException(URL vcr, String msg, Throwable cause)
	{
		super(msg, cause);
		url = vcr;
	}

	public URL getURL()
	{
		return url;
	}

	/**
	 * The URL goes on its own line after the message, and prints as null when none was given.
	 */
	public String toString()
	{
		return getClass().getName() +
			": " + getMessage() +
			"\n  " + url;
	}
}
