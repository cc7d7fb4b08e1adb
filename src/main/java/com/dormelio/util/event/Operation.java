package com.dormelio.util.event;

import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.log.LogSupport;

import java.util.ArrayList;

/**
 * A long task on an object, with a name, a size (-1 while unknown), the
 * part of that size done and a status text, that can be canceled. Subclasses
 * do the work in {@link #perform()}, calling {@link #setSize},
 * {@link #setProgressSize}, {@link #setProgressStatus} and
 * {@link #checkCanceled()} as they go. {@link #run()} performs the operation
 * on the calling thread, {@link #start()} on a new thread. Listeners are told
 * of its progress on the event thread.
 */
public abstract class Operation implements Runnable
{
	private static final int NEW = 0;
	private static final int RUNNING = 1;
	private static final int FINISHED = 2;

	private final Object object;
	private final String name;
	private final ArrayList<OperationListener> listeners = new ArrayList<OperationListener>();

	private int state = NEW;
	private volatile boolean canceled = false;
	private volatile long size = -1;
	private volatile long progressSize = 0;
	private volatile String progressStatus = null;
	private Throwable error = null;

	/**
	 * @param object  the object the operation works on.
	 * @param name    the name of the operation, shown to the user.
	 */
	public Operation(Object object, String name)
	{
		this(object, name, -1);
	}

	/**
	 * @param object  the object the operation works on.
	 * @param name    the name of the operation, shown to the user.
	 * @param size    the size of the whole operation, or -1 if not known.
	 */
	public Operation(Object object, String name, long size)
	{
		this.object = object;
		this.name = name;
		this.size = size;
	}

	/**
	 * Does the work of the operation.
	 *
	 * @throws OperationProgressException if the operation fails (an
	 *         OperationCanceledException if it was canceled).
	 */
	protected abstract void perform() throws OperationProgressException;

	/**
	 * Performs the operation on a new thread.
	 */
	public void start()
	{
		Thread t = new Thread(this, "Operation: " + name);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Performs the operation on the calling thread. An operation runs once;
	 * later calls do nothing.
	 */
	public void run()
	{
		synchronized (this)
		{
			if (state != NEW)
				return;
			state = RUNNING;
		}
		fire(0);

		int end;
		try
		{
			perform();
			end = canceled ? 3 : 2;
		}
		catch (OperationCanceledException ex)
		{
			end = 3;
		}
		catch (Throwable t)
		{
			if (!(t instanceof OperationProgressException))
				LogSupport.exception(this, "run", t, true);
			synchronized (this)
			{
				error = t;
			}
			end = 4;
		}

		synchronized (this)
		{
			state = FINISHED;
		}
		fire(end);
	}

	/**
	 * Asks the operation to stop; it ends as canceled at its next
	 * {@link #checkCanceled()}.
	 */
	public void cancel()
	{
		canceled = true;
	}

	/**
	 * @throws OperationCanceledException if the operation has been canceled.
	 */
	protected void checkCanceled() throws OperationCanceledException
	{
		if (canceled)
			throw new OperationCanceledException();
	}

	public boolean isCanceled()
	{
		return canceled;
	}

	public synchronized boolean isRunning()
	{
		return state == RUNNING;
	}

	/**
	 * @return true once the operation has ended, whether finished, canceled or failed.
	 */
	public synchronized boolean isFinished()
	{
		return state == FINISHED;
	}

	/**
	 * @return what made the operation fail, or null.
	 */
	public synchronized Throwable getError()
	{
		return error;
	}

	public Object getObject()
	{
		return object;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * @return the size of the whole operation, or -1 if it is not known.
	 */
	public long getSize()
	{
		return size;
	}

	protected void setSize(long size)
	{
		this.size = size;
		fire(1);
	}

	/**
	 * @return how much of the size is done.
	 */
	public long getProgressSize()
	{
		return progressSize;
	}

	protected void setProgressSize(long progressSize)
	{
		this.progressSize = progressSize;
		fire(1);
	}

	public String getProgressStatus()
	{
		return progressStatus;
	}

	protected void setProgressStatus(String status)
	{
		this.progressStatus = status;
		fire(1);
	}

	public void addOperationListener(OperationListener l)
	{
		synchronized (listeners)
		{
			listeners.add(l);
		}
	}

	public void removeOperationListener(OperationListener l)
	{
		synchronized (listeners)
		{
			listeners.remove(l);
		}
	}

	/**
	 * Tells the listeners, on the event thread: 0 started, 1 changed,
	 * 2 finished, 3 canceled, 4 error.
	 */
	private void fire(final int kind)
	{
		SwingRunnerSupport.invokeOnEventThread(new Runnable() {
			public void run()
			{
				OperationListener[] ls;
				synchronized (listeners)
				{
					ls = listeners.toArray(new OperationListener[listeners.size()]);
				}
				OperationEvent e = new OperationEvent(Operation.this);
				for (int i = 0; i < ls.length; i++)
				{
					switch (kind)
					{
					case 0: ls[i].progressStarted(e); break;
					case 1: ls[i].progressChanged(e); break;
					case 2: ls[i].progressFinished(e); break;
					case 3: ls[i].progressCanceled(e); break;
					default: ls[i].progressError(e); break;
					}
				}
			}
		});
	}
}
