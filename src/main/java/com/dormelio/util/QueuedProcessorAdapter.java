package com.dormelio.util;

/**
 * A {@link QueuedProcessor} for anonymous subclasses.
 */
public abstract class QueuedProcessorAdapter implements QueuedProcessor
{
	public abstract void process(Object o, Object context);
}
