package com.dormelio.util.event;

/**
 * Thrown by {@link Operation#perform()} when the operation fails; the
 * operation then ends in error.
 */
public class OperationProgressException extends Exception
{
	public OperationProgressException()
	{
		super();
	}

	/**
	 * @param message  what went wrong.
	 */
	public OperationProgressException(String message)
	{
		super(message);
	}
}
