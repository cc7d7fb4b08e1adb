package com.dormelio.jinx;

/**
 * Packet priorities: 0 is the most urgent and is sent at once, 4 the least.
 */
public final class JinxPriority
{
	public static final byte URGENT = 0;
	public static final byte HIGH = 1;
	public static final byte NORMAL = 2;
	public static final byte LOW = 3;
	public static final byte BULK = 4;

	private static final String[] NAMES = { "urgent", "high", "normal", "low", "bulk" };

	private JinxPriority()
	{
	}

	/**
	 * Returns the name of a priority.
	 *
	 * @param pri the priority
	 * @return its name, or its number when out of range
	 */
	public static String getPriorityName(byte pri)
	{
		if (pri >= 0 && pri < NAMES.length)
		{
			return NAMES[pri];
		}

		return Byte.toString(pri);
	}
}
