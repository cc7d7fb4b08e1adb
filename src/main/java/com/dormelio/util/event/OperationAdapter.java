package com.dormelio.util.event;

/**
 * An {@link OperationListener} that does nothing, for subclasses that want
 * only some of the calls.
 */
public abstract class OperationAdapter implements OperationListener
{
	public void progressStarted(OperationEvent e)
	{
	}

	public void progressChanged(OperationEvent e)
	{
	}

	public void progressFinished(OperationEvent e)
	{
	}

	public void progressCanceled(OperationEvent e)
	{
	}

	public void progressError(OperationEvent e)
	{
	}
}
