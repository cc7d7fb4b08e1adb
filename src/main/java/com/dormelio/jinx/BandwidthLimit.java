package com.dormelio.jinx;

/**
 * A bandwidth, in bits per second, and the {@link XmitClock} that tracks when the bytes sent
 * under it have gone.
 */
public class BandwidthLimit
{
	private volatile long limit;
	private final boolean wide;
	private volatile XmitClock clock;

	/**
	 * A limit with the clock that suits the JVM.
	 *
	 * @param bps the limit in bits per second
	 */
	public BandwidthLimit(int bps)
	{
		limit = bps;
		clock = XmitClock.create(bps / 8);
		wide = clock instanceof XmitClock64;
	}

	/**
	 * A limit with a chosen clock.
	 *
	 * @param bps the limit in bits per second
	 * @param wide true for the 64-bit clock, false for the 32-bit one
	 */
	public BandwidthLimit(int bps, boolean wide)
	{
		limit = bps;
		this.wide = wide;
		clock = newClock(bps);
	}

	private XmitClock newClock(long bps)
	{
		return wide ? new XmitClock64(bps / 8) : new XmitClock32(bps / 8);
	}

	public long getLimit()
	{
		return limit;
	}

	/**
	 * Changes the limit. Transmissions recorded so far are forgotten.
	 *
	 * @param bps the limit in bits per second
	 */
	public synchronized void setLimit(long bps)
	{
		if (bps != limit)
		{
			limit = bps;
			clock = newClock(bps);
		}
	}

	/**
	 * Returns when the link is free under this limit.
	 *
	 * @return the time in milliseconds
	 */
	public long getAvailability()
	{
		return clock.getAvailability();
	}

	/**
	 * Records a transmission.
	 *
	 * @param now the current time in milliseconds
	 * @param nBytes the bytes sent
	 */
	public void actual(long now, int nBytes)
	{
		clock.schedule(now, nBytes);
	}

	public String toString()
	{
		return limit + "bps";
	}
}
