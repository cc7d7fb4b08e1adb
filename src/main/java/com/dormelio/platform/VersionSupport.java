package com.dormelio.platform;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches dotted version strings, such as java.version "1.6.0_16" or an OS version "10.5.8",
 * against version patterns.
 * <p>
 * A pattern is a version followed by an optional suffix:
 * <ul>
 * <li>"1.6+" matches 1.6 and every later version (1.6.0_02, 1.7, 17.0.2 ...);</li>
 * <li>"1.6.0_02*" matches every version that begins with the fields 1, 6, 0, 02;</li>
 * <li>"10.5" matches that version only (missing trailing fields count as 0, so "10.5.0" too).</li>
 * </ul>
 * Fields are separated by '.', '_' or '-' and compared as numbers where both are numbers, else as
 * text. A null version or pattern never matches.
 */
public final class VersionSupport
{
	private VersionSupport()
	{
	}

	/**
	 * Tells whether a version satisfies a pattern.
	 *
	 * @param version the version, for example "1.6.0_16"
	 * @param pattern the pattern, for example "1.5+"
	 * @return true if the version matches the pattern
	 */
	public static boolean matchVersion(String version, String pattern)
	{
		if (version == null || pattern == null)
		{
			return false;
		}

		String pat = pattern.trim();

		if (pat.endsWith("+"))
		{
			return compareVersions(version, pat.substring(0, pat.length() - 1)) >= 0;
		}

		if (pat.endsWith("*"))
		{
			List<String> have = split(version);
			List<String> want = split(pat.substring(0, pat.length() - 1));

			if (have.size() < want.size())
			{
				return false;
			}

			for (int ix = 0; ix < want.size(); ix++)
			{
				if (compareFields(have.get(ix), want.get(ix)) != 0)
				{
					return false;
				}
			}

			return true;
		}

		return compareVersions(version, pat) == 0;
	}

	/**
	 * Compares two versions field by field.
	 *
	 * @return a negative number, zero or a positive number as v1 is lower than, equal to or
	 *         higher than v2
	 */
	public static int compareVersions(String v1, String v2)
	{
		List<String> f1 = split(v1);
		List<String> f2 = split(v2);
		int count = Math.max(f1.size(), f2.size());

		for (int ix = 0; ix < count; ix++)
		{
			String a = ix < f1.size() ? f1.get(ix) : "0";
			String b = ix < f2.size() ? f2.get(ix) : "0";
			int cmp = compareFields(a, b);

			if (cmp != 0)
			{
				return cmp;
			}
		}

		return 0;
	}

	private static int compareFields(String a, String b)
	{
		Long na = number(a);
		Long nb = number(b);

		if (na != null && nb != null)
		{
			return na.compareTo(nb);
		}

		// A field that starts with digits ("0b1" is not, "16ea" is) compares by those digits
		// first; anything left compares as text.
		long la = leadingNumber(a);
		long lb = leadingNumber(b);

		if (la != lb)
		{
			return la < lb ? -1 : 1;
		}

		return a.compareToIgnoreCase(b);
	}

	private static Long number(String s)
	{
		if (s.length() == 0 || s.length() > 18)
		{
			return null;
		}

		for (int ix = 0; ix < s.length(); ix++)
		{
			if (!Character.isDigit(s.charAt(ix)))
			{
				return null;
			}
		}

		return Long.valueOf(s);
	}

	private static long leadingNumber(String s)
	{
		long result = 0;

		for (int ix = 0; ix < s.length() && ix < 18 && Character.isDigit(s.charAt(ix)); ix++)
		{
			result = result * 10 + (s.charAt(ix) - '0');
		}

		return result;
	}

	private static List<String> split(String version)
	{
		List<String> fields = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		String v = version.trim();

		for (int ix = 0; ix < v.length(); ix++)
		{
			char ch = v.charAt(ix);

			if (ch == '.' || ch == '_' || ch == '-' || ch == '+' || Character.isWhitespace(ch))
			{
				fields.add(cur.toString());
				cur.setLength(0);
			}
			else
			{
				cur.append(ch);
			}
		}

		fields.add(cur.toString());

		return fields;
	}
}
