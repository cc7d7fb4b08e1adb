package com.dormelio.util;

/**
 * String helpers: escaping of delimiter characters, character-set searches,
 * hex decoding and display formats.
 */
public final class StringUtils {
	/** The character that escapes the one after it. */
	public static final char ESCAPE = '\\';

	private StringUtils() {
	}

	/**
	 * Puts an escape character before every character of <code>chars</code>
	 * and before every escape character in <code>s</code>. A null string gives "".
	 * @param s       the text to escape
	 * @param chars   the characters to escape
	 * @return the escaped text
	 */
	public static String escape(String s, String chars) {
		if (s == null) {
			return "";
		}
		StringBuffer result = new StringBuffer(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == ESCAPE || chars.indexOf(c) >= 0) {
				result.append(ESCAPE);
			}
			result.append(c);
		}
		return result.toString();
	}

	/**
	 * Removes the escape characters that {@link #escape(String, String)} added.
	 * @param s       the escaped text
	 * @return the plain text
	 */
	public static String unescape(String s) {
		StringBuffer result = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == ESCAPE && i + 1 < s.length()) {
				i++;
				c = s.charAt(i);
			}
			result.append(c);
		}
		return result.toString();
	}

	/**
	 * @return the index of the first unescaped occurrence of <code>str</code>, or -1.
	 */
	public static int indexOfEscaped(String s, String str) {
		return indexOfEscaped(s, str, 0);
	}

	/**
	 * @return the index, at or after <code>from</code>, of the first
	 * occurrence of <code>str</code> that no escape character precedes, or -1.
	 */
	public static int indexOfEscaped(String s, String str, int from) {
		int i = from;
		while (i < s.length()) {
			if (s.charAt(i) == ESCAPE) {
				i += 2;
				continue;
			}
			if (s.startsWith(str, i)) {
				return i;
			}
			i++;
		}
		return -1;
	}

	/**
	 * @return the index of the first character of <code>s</code> that is one of
	 * <code>chars</code>, or -1 if there is none or <code>s</code> is null.
	 */
	public static int search(String s, String chars) {
		if (s == null) {
			return -1;
		}
		for (int i = 0; i < s.length(); i++) {
			if (chars.indexOf(s.charAt(i)) >= 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the index of the first character of <code>s</code> that is not one of
	 * <code>chars</code>, or -1 if every character is or <code>s</code> is null.
	 */
	public static int verify(String s, String chars) {
		return verify(s, 0, chars);
	}

	/**
	 * @return the index, at or after <code>from</code>, of the first character of
	 * <code>s</code> that is not one of <code>chars</code>, or -1 if there is none.
	 */
	public static int verify(String s, int from, String chars) {
		if (s == null) {
			return -1;
		}
		for (int i = from; i < s.length(); i++) {
			if (chars.indexOf(s.charAt(i)) < 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Decodes a string of hex digit pairs ("0aFF" gives 0x0A, 0xFF); white
	 * space between the digits is skipped.
	 * @param hex     the hex text
	 * @return the bytes
	 * @throws IllegalArgumentException if a character is not a hex digit or a digit is unpaired
	 */
	public static byte[] bytesFromHex(String hex) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(hex.length() / 2);
		int high = -1;
		for (int i = 0; i < hex.length(); i++) {
			char c = hex.charAt(i);
			if (Character.isWhitespace(c)) {
				continue;
			}
			int d = Character.digit(c, 16);
			if (d < 0) {
				throw new IllegalArgumentException("Not a hex digit at " + i + ": " + c);
			}
			if (high < 0) {
				high = d;
			} else {
				out.write((high << 4) | d);
				high = -1;
			}
		}
		if (high >= 0) {
			throw new IllegalArgumentException("Odd number of hex digits");
		}
		return out.toByteArray();
	}

	/**
	 * Formats a time span in milliseconds as hours:minutes:seconds.millis,
	 * e.g. 3723004 gives "1:02:03.004".
	 * @param millis  the time span
	 * @return the formatted time
	 */
	public static String formatTimeStamp(long millis) {
		StringBuffer result = new StringBuffer(16);
		if (millis < 0) {
			result.append('-');
			millis = -millis;
		}
		long ms = millis % 1000;
		long secs = (millis / 1000) % 60;
		long mins = (millis / 60000) % 60;
		long hours = millis / 3600000;
		result.append(hours).append(':');
		if (mins < 10) {
			result.append('0');
		}
		result.append(mins).append(':');
		if (secs < 10) {
			result.append('0');
		}
		result.append(secs).append('.');
		if (ms < 100) {
			result.append('0');
		}
		if (ms < 10) {
			result.append('0');
		}
		result.append(ms);
		return result.toString();
	}

	/**
	 * @return the elements of the array as "{a, b, c}", or "null".
	 */
	public static String getStringValue(Object[] values) {
		if (values == null) {
			return "null";
		}
		StringBuffer result = new StringBuffer("{");
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				result.append(", ");
			}
			result.append(values[i]);
		}
		result.append('}');
		return result.toString();
	}
}
