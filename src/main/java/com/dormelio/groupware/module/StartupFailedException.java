package com.dormelio.groupware.module;

/**
 * An exception thrown when a module start-up fails and the optimal window
 * title is known.
 */
public class StartupFailedException
	extends java.lang.RuntimeException
{
	/**
	 * Stays null unless the two-argument constructor is used.
	 */
	private String winTitle = null;

	/**
	 * Constructs an instance having a detailed message that is
	 * considered NOT to be the best window title.
	 */
	public StartupFailedException(String detailed)
	{
		super(detailed);
	}

	/**
	 * Constructs an instance having a detailed message and a
	 * short message that makes a better window title.
	 */
	public StartupFailedException(String detailed, String brief)
	{
		super(detailed);

		winTitle = brief;
	}

	/**
	 * Returns the text optimal for displaying in a window title. May
	 * return null if no such optimal text is available and the large
	 * (detailed) message is best.
	 */
	public String getPreferredWindowTitle()
	{
		// When this is null, callers should show getMessage() as the title instead.
		return (winTitle);
	}
}
