package com.dormelio.util;

/**
 * Decides when the items of a {@link MTPriorityQueue} are processed.
 */
public interface PriorityScheduler
{
	/**
	 * Returns how long the first item must wait before it is processed.
	 *
	 * @param priority the item's priority
	 * @param obj the item
	 * @param now the current time in milliseconds
	 * @return the delay in milliseconds; 0 or less to process it now
	 */
	long getProcessDelay(int priority, Object obj, long now);

	/**
	 * Told just before an item is processed.
	 *
	 * @param obj the item
	 */
	void processingNotify(Object obj);
}
