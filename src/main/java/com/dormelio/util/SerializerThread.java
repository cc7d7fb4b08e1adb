package com.dormelio.util;

import com.dormelio.util.log.LogSupport;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

/**
 * A thread that runs the {@link Runnable} objects handed to it one at a
 * time, in the order they were queued, the way AWT's event dispatch thread
 * does. The thread is a daemon and starts with the first queued task.
 */
public class SerializerThread {
	private final String name;
	private final ThreadGroup group;
	private final LinkedList<Runnable> queue = new LinkedList<Runnable>();
	private Thread thread = null;

	/**
	 * @param name         the name of the processing thread
	 * @param grp          the thread group of the processing thread, or null for the caller's
	 */
	public SerializerThread(String name, ThreadGroup grp) {
		this.name = name;
		this.group = grp;
	}

	/**
	 * Queue the runnable; it runs after every runnable queued before it.
	 * @param r            the {@link Runnable} to be invoked.
	 */
	public void invokeLater(Runnable r) {
		synchronized (queue) {
			queue.addLast(r);
			if (thread == null) {
				thread = new Thread(group, new Processor(), name);
				thread.setDaemon(true);
				thread.start();
			}
			queue.notifyAll();
		}
		if (UtilDebug.SERIALIZER_THREAD.show()) {
			LogSupport.message(this, "invokeLater", name + ": queued " + r);
		}
	}

	/**
	 * Queue the runnable and wait until it has run. Called on the processing
	 * thread itself, the runnable runs at once.
	 * @param r            the {@link Runnable} to be invoked.
	 * @throws InterruptedException       if interrupted while waiting.
	 * @throws InvocationTargetException  wrapping anything the runnable threw.
	 */
	public void invokeAndWait(final Runnable r) throws InterruptedException, InvocationTargetException {
		if (isProcessingThread()) {
			try {
				r.run();
			} catch (Throwable t) {
				throw new InvocationTargetException(t);
			}
			return;
		}
		final Throwable[] thrown = new Throwable[1];
		final boolean[] done = new boolean[1];
		invokeLater(new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					thrown[0] = t;
				} finally {
					synchronized (done) {
						done[0] = true;
						done.notifyAll();
					}
				}
			}
			public String toString() {
				return "invokeAndWait(" + r + ")";
			}
		});
		synchronized (done) {
			while (!done[0]) {
				done.wait();
			}
		}
		if (thrown[0] != null) {
			throw new InvocationTargetException(thrown[0]);
		}
	}

	/**
	 * @return true if the calling thread is this serializer's processing thread.
	 */
	public boolean isProcessingThread() {
		synchronized (queue) {
			return Thread.currentThread() == thread;
		}
	}

	private class Processor implements Runnable {
		public void run() {
			while (true) {
				Runnable r;
				synchronized (queue) {
					while (queue.isEmpty()) {
						try {
							queue.wait();
						} catch (InterruptedException ignored) {
						}
					}
					r = queue.removeFirst();
				}
				try {
					r.run();
				} catch (Throwable t) {
					LogSupport.exception(r, "run", t, true);
				}
			}
		}
	}
}
