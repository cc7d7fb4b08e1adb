package com.dormelio.util;

import com.dormelio.util.log.LogSupport;

/**
 * <P>Provides support for invoking a {@link Runnable} object on AWT's event dispatch
 * thread, but only if the Swing implementation can be loaded. If it is present in the
 * runtime environment, the runnable is handed to that implementation. Otherwise, it's
 * run on a serializer thread that simulates the event dispatch thread.</P>
 * <P>You may access the "default" instance using <code>getInstance()</code>.
 * </P>
 */
public abstract class SwingRunnerSupport {
	/**
	 * Access the default instance of SwingRunner.
	 * @return the {@link SwingRunner}
	 */
	public static SwingRunner getInstance() {
		// The outer check skips the lock once an instance exists. The inner check stops two
		// callers that race past the outer check from both building one.
		if (instance == null) {
			synchronized (SwingRunner.class) {
				if (instance == null) {
					instance = factory(null);
				}
			}
		}
		return instance;
	}

	/**
	 * Force the construction of the <code>getInstance()</code> instance with the 
	 * specified thread group as its parent.
	 * @param grp          the {@link ThreadGroup}
	 */
	public static void forceStart(ThreadGroup grp) {
		// This always replaces the current instance, even one already handed out. Earlier callers
		// keep the reference they were given.
		synchronized (SwingRunner.class) {
			instance = factory(grp);
		}
	}
	
	/**
	 * Forward to the default instance's invokeLater().
	 * @param r            the {@link Runnable} to be invoked.
	 * @see                SwingRunner#invokeLater
	 */
	public static void invokeLater(Runnable r) {
		getInstance().invokeLater(r);
	}

	/**
	 * Forward to the default instance's invokeAndWait().
	 * @param r            the {@link Runnable} to be invoked.
	 * @throws InterruptedException   if interrupted.
	 * @see                SwingRunner#invokeAndWait
	 */
	public static void invokeAndWait(Runnable r) throws InterruptedException {
		getInstance().invokeAndWait(r);
	}

	/**
	 * Forward to the default instance's invokeOnEventThread().
	 * @param r            the {@link Runnable} to be invoked.
	 * @see                SwingRunner#invokeOnEventThread
	 */
	public static void invokeOnEventThread(Runnable r) {
		getInstance().invokeOnEventThread(r);
	}

	/**
	 * Replace the default instance.
	 */
	static void setInstance(SwingRunner impl) {
		synchronized (SwingRunner.class) {
			instance = impl;
		}
	}
	
	private static volatile SwingRunner instance = null;
	private static final String SWING_IMPL = 
		"com.dormelio.gui.SwingRunnerExecute";

	/**
	 * Any Throwable from loading, instantiating or casting the Swing class falls back to
	 * DefaultImpl. The thread group is passed only to that fallback.
	 */
	private static SwingRunner factory(ThreadGroup grp) {
		SwingRunner result = null;
		try {
			Class cls = Class.forName(SWING_IMPL);
			SwingRunner impl = (SwingRunner) cls.newInstance();
			if (impl != null) {
				result = impl;
			}
		} catch (Throwable ignored) {
		}
		
		if (result == null) {
			result = new DefaultImpl(grp);
		} 

		return result;
	}
	
	/*****************************************************************************/
	
	private static class DefaultImpl implements SwingRunner {
		private SerializerThread thread = null;
		
		private DefaultImpl(ThreadGroup grp) {
			thread = new SerializerThread("SwingRunner EDT Simulant", grp);
		}
		
		public void invokeLater(Runnable r) {
			thread.invokeLater(new SwingWrapper(r));
		}
		
		/**
		 * InterruptedException is rethrown; every other Throwable is logged here and not
		 * rethrown. When the Throwable wraps a cause, the cause is logged instead.
		 */
		public void invokeAndWait(Runnable r) throws InterruptedException {
			try {
				thread.invokeAndWait(new SwingWrapper(r));
			} catch (Throwable t) {
				if (t instanceof InterruptedException) {
					throw (InterruptedException) t;
				}
				Throwable cause = t.getCause();
				if (cause != null) {
					LogSupport.exception(this, "invokeAndWait", cause, false,
							"Processing: "+r);
				} else {
					LogSupport.exception(this, "invokeAndWait", t, false,
							"Processing: "+r);
				}
			}
		}
		
		public void invokeOnEventThread(Runnable r) {
			r = new SwingWrapper(r);
			// On the serializer thread the runnable runs inline rather than queueing behind the
			// task that is making this call.
			if (thread.isProcessingThread()) {
				r.run();
			} else {
				thread.invokeLater(r);
			}
		}

		/**
		 * The simulated thread never reports itself as the event dispatch thread.
		 */
		public boolean isEventDispatchThread() {
			return false;
		}
	}
	
	/**
	 * Each runnable is wrapped so that its Throwable is logged rather than thrown onto the running
	 * thread. The wrapper also records when the runnable was queued.
	 */
	private static class SwingWrapper implements Runnable {
		Runnable r;
		long timestamp;
		
		public SwingWrapper(Runnable r) {
			this.r = r;
			timestamp = System.currentTimeMillis();
			if (UtilDebug.SWING_INVOKE.show()) {
				LogSupport.message(this, "<init>", "Queuing: "+this);
			}
		}
		
		public void run() {
			try {
				if (UtilDebug.SWING_INVOKE.show()) {
					LogSupport.message(this, "run", "Starting: "+this);
				}
				r.run();
			} catch (Throwable t) {
				LogSupport.exception(r, "run", t, true);
			} finally {
				if (UtilDebug.SWING_INVOKE.show()) {
					LogSupport.message(this, "run", "Finished: "+this);
				}
			}				
		}
		
		public String toString() {
			// The age is in ms since wrapping. For example, queued at 1000 and printed at 1250
			// gives age=250.
			return "age="+(System.currentTimeMillis()-timestamp)+
				   " "+r.getClass().getName()+"@"+System.identityHashCode(r);
		}
	}
}
