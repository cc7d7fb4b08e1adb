package com.dormelio.util.event;

import java.util.EventObject;

/**
 * A change in the progress of an {@link Operation}.
 */
public class OperationEvent extends EventObject
{
	/**
	 * @param operation  the operation whose progress changed.
	 */
	public OperationEvent(Operation operation)
	{
		super(operation);
	}

	/**
	 * @return the operation whose progress changed.
	 */
	public Operation getOperation()
	{
		return (Operation)getSource();
	}
}
