package com.dormelio.jinx;

/**
 * One reply line of the login exchange: a three-digit code, a space and a message, e.g.
 * "201 5" or "404 No such conference".
 */
public class AuthResponse
{
	private final int code;
	private final String message;

	/**
	 * Parses a reply line. A line that does not start with a number has code 0.
	 *
	 * @param line the line
	 */
	public AuthResponse(String line)
	{
		String l = (line == null) ? "" : line.trim();
		int sp = l.indexOf(' ');
		String num = (sp < 0) ? l : l.substring(0, sp);
		int c;

		try
		{
			c = Integer.parseInt(num);
		}
		catch (NumberFormatException ex)
		{
			c = 0;
		}

		code = c;
		message = (c == 0) ? l : (sp < 0 ? "" : l.substring(sp + 1));
	}

	public int getResponseCode()
	{
		return code;
	}

	public String getResponseMessage()
	{
		return message;
	}

	public String toString()
	{
		return code + " " + message;
	}
}
