package com.dormelio.jinx.client;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The user's side of the login: the user name, and the answer to the server's challenge, which
 * proves the conference password without sending it. The answer is the hex SHA-256 of the
 * challenge, a colon and the password.
 */
public class ClientAuthenticator
{
	private final String name;
	private final String password;

	/**
	 * @param name the user name
	 * @param password the conference password, or null for none
	 */
	public ClientAuthenticator(String name, String password)
	{
		this.name = name;
		this.password = (password == null) ? "" : password;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Answers a challenge.
	 *
	 * @param user the user name sent
	 * @param challenge the server's challenge
	 * @return the answer
	 */
	public String getResponse(String user, String challenge)
	{
		return digest(challenge, password);
	}

	/**
	 * Returns the answer to a challenge for a password.
	 *
	 * @param challenge the challenge
	 * @param password the password
	 * @return the hex SHA-256 of challenge:password
	 */
	public static String digest(String challenge, String password)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] d = md.digest((challenge + ":" + password).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < d.length; i++)
			{
				sb.append(Character.forDigit((d[i] >> 4) & 0xF, 16));
				sb.append(Character.forDigit(d[i] & 0xF, 16));
			}

			return sb.toString();
		}
		catch (NoSuchAlgorithmException ex)
		{
			throw new IllegalStateException(ex);
		}
	}
}
