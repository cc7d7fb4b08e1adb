package com.dormelio.util;

import com.dormelio.util.log.LogSupport;

import java.util.LinkedList;

/**
 * A queue with its own thread, which processes the items in order of priority (0 first, then
 * in the order they came), each when its {@link PriorityScheduler} lets it.
 */
public class MTPriorityQueue
{
	/** The priority of items queued by {@link #process(Object)}. */
	public static final int DEFAULT_PRIORITY = 2;

	private final QueuedProcessor processor;
	private final PriorityScheduler scheduler;
	private final LinkedList<Object[]> items = new LinkedList<Object[]>();
	private final Thread thread;
	private volatile boolean running = true;
	private Object context = null;

	/**
	 * Creates the queue and starts its thread.
	 *
	 * @param name the thread's name
	 * @param proc processes the items
	 * @param sched decides when, or null to process each item at once
	 */
	public MTPriorityQueue(String name, QueuedProcessor proc, PriorityScheduler sched)
	{
		processor = proc;
		scheduler = sched;
		thread = new Thread(new Runnable()
		{
			public void run()
			{
				loop();
			}
		}, name);
		thread.setDaemon(true);
		thread.start();
	}

	public void setContext(Object ctx)
	{
		context = ctx;
	}

	/**
	 * Queues an item at the default priority.
	 *
	 * @param o the item
	 */
	public void process(Object o)
	{
		process(DEFAULT_PRIORITY, o);
	}

	/**
	 * Queues an item.
	 *
	 * @param priority the priority, 0 most urgent
	 * @param o the item
	 */
	public void process(int priority, Object o)
	{
		synchronized (items)
		{
			int i = 0;

			for (Object[] it : items)
			{
				if (((Integer) it[0]).intValue() > priority)
				{
					break;
				}

				i++;
			}

			items.add(i, new Object[] { Integer.valueOf(priority), o });
			items.notifyAll();
		}
	}

	/**
	 * Removes the items not yet processed.
	 */
	public void clear()
	{
		synchronized (items)
		{
			items.clear();
			items.notifyAll();
		}
	}

	/**
	 * Removes the items not yet processed and interrupts the thread.
	 */
	public void clearAndInterrupt()
	{
		clear();

		if (Thread.currentThread() != thread)
		{
			thread.interrupt();
		}
	}

	/**
	 * Stops the thread.
	 *
	 * @param drain true to process the queued items first
	 * @param wait how long to wait for the thread to end, in milliseconds
	 */
	public void stop(boolean drain, long wait)
	{
		if (drain)
		{
			synchronized (items)
			{
				while (!items.isEmpty() && thread.isAlive())
				{
					try
					{
						items.wait(100);
					}
					catch (InterruptedException ix)
					{
						break;
					}
				}
			}
		}

		running = false;

		synchronized (items)
		{
			items.clear();
			items.notifyAll();
		}

		if (Thread.currentThread() != thread)
		{
			try
			{
				thread.join(wait);
			}
			catch (InterruptedException ix)
			{
				Thread.currentThread().interrupt();
			}
		}
	}

	public boolean isEmpty()
	{
		synchronized (items)
		{
			return items.isEmpty();
		}
	}

	private void loop()
	{
		while (running)
		{
			Object item;

			synchronized (items)
			{
				if (items.isEmpty())
				{
					try
					{
						items.wait();
					}
					catch (InterruptedException ix)
					{
					}

					continue;
				}

				Object[] first = items.getFirst();
				item = first[1];

				if (scheduler != null)
				{
					long delay = scheduler.getProcessDelay(((Integer) first[0]).intValue(), item,
						System.currentTimeMillis());

					if (delay > 0)
					{
						try
						{
							// A new, more urgent item or a clear wakes the wait early.
							items.wait(delay);
						}
						catch (InterruptedException ix)
						{
						}

						continue;
					}
				}

				items.removeFirst();
				items.notifyAll();
			}

			try
			{
				if (scheduler != null)
				{
					scheduler.processingNotify(item);
				}

				processor.process(item, context);
			}
			catch (Throwable t)
			{
				LogSupport.exception(this, "loop", t, true);
			}

			// An interrupt meant for a wait must not stay set over the next item.
			Thread.interrupted();
		}
	}
}
