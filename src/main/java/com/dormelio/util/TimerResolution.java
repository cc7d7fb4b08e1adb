package com.dormelio.util;

/**
 * The resolution of the system clock in milliseconds: the smallest step by which
 * System.currentTimeMillis() advances, measured once.
 */
public final class TimerResolution
{
	private static long resolution = -1;

	private TimerResolution()
	{
	}

	/**
	 * Returns the clock resolution.
	 *
	 * @return the resolution in milliseconds, at least 1
	 */
	public static synchronized long get()
	{
		if (resolution < 0)
		{
			long smallest = Long.MAX_VALUE;

			for (int i = 0; i < 5; i++)
			{
				long t0 = System.currentTimeMillis();
				long t1;

				while ((t1 = System.currentTimeMillis()) == t0)
				{
				}

				smallest = Math.min(smallest, t1 - t0);
			}

			resolution = Math.max(1, smallest);
		}

		return resolution;
	}
}
