package com.dormelio.jinx;

/**
 * The clock of a bandwidth limit: the time at which the link is free again, pushed into the
 * future by each transmission for as long as its bytes take at the clock's speed.
 */
public abstract class XmitClock
{
	/** Speed in bytes per second. */
	protected long speed;

	protected XmitClock(long bps)
	{
		speed = Math.max(1, bps);
	}

	/**
	 * Returns a clock of the given speed: a 64-bit clock where the JVM has 64-bit words, else a
	 * 32-bit one.
	 *
	 * @param bytesPerSecond the speed in bytes per second
	 * @return the clock
	 */
	public static XmitClock create(long bytesPerSecond)
	{
		if ("32".equals(System.getProperty("sun.arch.data.model")))
		{
			return new XmitClock32(bytesPerSecond);
		}

		return new XmitClock64(bytesPerSecond);
	}

	/**
	 * Returns the time in milliseconds at which the link is free.
	 *
	 * @return the time
	 */
	public abstract long getAvailability();

	/**
	 * Records a transmission of nBytes starting at now, or when the link is free if later.
	 *
	 * @param now the current time in milliseconds
	 * @param nBytes the size
	 * @return the time of the transmission
	 */
	public abstract long schedule(long now, int nBytes);
}
