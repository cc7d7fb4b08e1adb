package com.dormelio.jinx;

/**
 * Shared {@link Byte} values, so property values of one byte need no new objects.
 */
public final class Bytes
{
	private static final Byte[] cache = new Byte[256];

	static
	{
		for (int i = 0; i < 256; i++)
		{
			cache[i] = Byte.valueOf((byte) (i - 128));
		}
	}

	private Bytes()
	{
	}

	/**
	 * Returns the shared Byte of the given value.
	 *
	 * @param b the value
	 * @return the Byte
	 */
	public static Byte get(byte b)
	{
		return cache[b + 128];
	}
}
