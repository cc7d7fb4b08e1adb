package com.dormelio.util;

/**
 * Processes the items taken from a queue.
 */
public interface QueuedProcessor
{
	/**
	 * @param o the item
	 * @param context the queue's context object
	 */
	void process(Object o, Object context);
}
