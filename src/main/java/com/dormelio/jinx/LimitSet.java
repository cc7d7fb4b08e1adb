package com.dormelio.jinx;

/**
 * Bandwidth limits that all apply to the same transmissions: a transmission may go when every
 * limit's link is free, and counts against each.
 */
public class LimitSet
{
	private final BandwidthLimit[] limits;

	public LimitSet(BandwidthLimit[] limits)
	{
		this.limits = (limits == null) ? new BandwidthLimit[0] : limits;
	}

	/**
	 * Returns when a transmission may go.
	 *
	 * @param now the current time in milliseconds
	 * @param nBytes the size of the transmission
	 * @return the time: now, or later when a limit's link is busy
	 */
	public long schedule(long now, int nBytes)
	{
		long time = now;

		for (int i = 0; i < limits.length; i++)
		{
			time = Math.max(time, limits[i].getAvailability());
		}

		return time;
	}

	/**
	 * Returns when a transmission may go, from the current time.
	 *
	 * @param nBytes the size of the transmission
	 * @return the time
	 */
	public long schedule(int nBytes)
	{
		return schedule(System.currentTimeMillis(), nBytes);
	}

	/**
	 * Records a transmission against every limit.
	 *
	 * @param now the current time in milliseconds
	 * @param nBytes the bytes sent
	 */
	public void actual(long now, int nBytes)
	{
		for (int i = 0; i < limits.length; i++)
		{
			limits[i].actual(now, nBytes);
		}
	}

	/**
	 * Records a transmission made now.
	 *
	 * @param nBytes the bytes sent
	 */
	public void actual(int nBytes)
	{
		actual(System.currentTimeMillis(), nBytes);
	}
}
