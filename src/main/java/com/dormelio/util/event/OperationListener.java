package com.dormelio.util.event;

import java.util.EventListener;

/**
 * Told of the progress of an {@link Operation}. The calls come on the event
 * thread, in the order the operation made them; each operation ends with one
 * of progressFinished, progressCanceled or progressError.
 */
public interface OperationListener extends EventListener
{
	/** The operation has started. */
	void progressStarted(OperationEvent e);

	/** The operation's size, progress or status has changed. */
	void progressChanged(OperationEvent e);

	/** The operation has finished successfully. */
	void progressFinished(OperationEvent e);

	/** The operation has ended because it was canceled. */
	void progressCanceled(OperationEvent e);

	/** The operation has ended with an error. */
	void progressError(OperationEvent e);
}
