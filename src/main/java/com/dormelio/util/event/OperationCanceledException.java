package com.dormelio.util.event;

/**
 * Thrown by {@link Operation#checkCanceled()} once the operation has been
 * canceled; the operation then ends as canceled.
 */
public class OperationCanceledException extends OperationProgressException
{
	public OperationCanceledException()
	{
		super("Operation canceled");
	}
}
