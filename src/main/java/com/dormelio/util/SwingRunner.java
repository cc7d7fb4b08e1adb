package com.dormelio.util;

/**
 * Runs {@link Runnable} objects on AWT's event dispatch thread, or on a
 * thread that stands in for it where Swing is not available.
 * {@link SwingRunnerSupport#getInstance()} gives the default instance.
 */
public interface SwingRunner {
	/**
	 * Queue the runnable to run later on the event thread.
	 * @param r            the {@link Runnable} to be invoked.
	 */
	void invokeLater(Runnable r);

	/**
	 * Run the runnable on the event thread and wait until it has finished.
	 * @param r            the {@link Runnable} to be invoked.
	 * @throws InterruptedException   if interrupted while waiting.
	 */
	void invokeAndWait(Runnable r) throws InterruptedException;

	/**
	 * Run the runnable at once when called on the event thread, else queue it.
	 * @param r            the {@link Runnable} to be invoked.
	 */
	void invokeOnEventThread(Runnable r);

	/**
	 * @return true if the calling thread is the event dispatch thread.
	 */
	boolean isEventDispatchThread();
}
