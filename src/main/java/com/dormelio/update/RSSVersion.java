package com.dormelio.update;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A version as an update feed names it, such as "1.0.3d2_299": major, minor and bug numbers,
 * an optional stage (d development, a alpha, b beta; none for a final release) with its
 * number, and an optional build number after '_'. Versions compare in that order, a final
 * release ranking above every pre-release of the same numbers.
 */
public class RSSVersion implements Comparable
{
	private static final Pattern PATTERN = Pattern.compile(
		"(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?(?:([dab])(\\d*))?(?:_(\\d+))?");

	private static final int STAGE_FINAL = 3;

	private final String text;
	private final int[] parts = new int[6];

	/**
	 * Parses a version.
	 *
	 * @param text the version text
	 * @throws IllegalArgumentException if the text is not a version
	 */
	public RSSVersion(String text)
	{
		this.text = text.trim();

		Matcher m = PATTERN.matcher(this.text);

		if (!m.matches())
		{
			throw new IllegalArgumentException("Not a version: " + text);
		}

		parts[0] = number(m.group(1));
		parts[1] = number(m.group(2));
		parts[2] = number(m.group(3));

		String stage = m.group(4);

		if (stage == null)
		{
			parts[3] = STAGE_FINAL;
		}
		else
		{
			parts[3] = "dab".indexOf(stage.charAt(0));
		}

		parts[4] = number(m.group(5));
		parts[5] = number(m.group(6));
	}

	private static int number(String s)
	{
		return (s == null || s.length() == 0) ? 0 : Integer.parseInt(s);
	}

	public int compareTo(Object o)
	{
		RSSVersion other = (RSSVersion) o;

		for (int i = 0; i < parts.length; i++)
		{
			if (parts[i] != other.parts[i])
			{
				return parts[i] < other.parts[i] ? -1 : 1;
			}
		}

		return 0;
	}

	/**
	 * Returns whether this version is newer than another.
	 *
	 * @param other the other version
	 * @return true if this version ranks above the other
	 */
	public boolean isNewerThan(RSSVersion other)
	{
		return compareTo(other) > 0;
	}

	public boolean equals(Object o)
	{
		return (o instanceof RSSVersion) && compareTo(o) == 0;
	}

	public int hashCode()
	{
		int h = 0;

		for (int i = 0; i < parts.length; i++)
		{
			h = h * 31 + parts[i];
		}

		return h;
	}

	/**
	 * Returns the version as it was written.
	 */
	public String toString()
	{
		return text;
	}
}
