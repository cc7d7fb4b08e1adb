package com.dormelio.util;

import com.dormelio.util.log.LogSupport;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class provides a number of utility methods for manipulating {@link Thread}
 * objects.
 */
public abstract class ThreadUtils {
	
	/** The <CODE>ThreadMXBean</CODE> from <CODE>ManagementFactory</CODE>. */
	private static ThreadMXBean threadMXBean = null;
	
	static {
		// If the management API is unavailable the bean stays null. Every method below then
		// returns null or false, or does nothing.
		try {
			threadMXBean = ManagementFactory.getThreadMXBean();
		} catch (Throwable t) {
			threadMXBean = null;
		}
	}
	
	/** The deadlock tracking thread. */
	private static volatile DeadlockTrackerThread deadlockTracker = null;
	
	/**
	 * Create a new <CODE>ThreadUtils</CODE>.  The constructor is private so
	 * that no instances of this class can be created.
	 */
	private ThreadUtils() {
		// Prevent instantiations
	}
	
	/**
	 * Generate a stack trace of the given thread, or <code>null</code> if the
	 * stack trace for the thread cannot be obtained or the current thread doesn't
	 * have permission for getting the stack trace.
	 *
	 * @param t  the thread
	 * @see      #getStackTrace(Thread, String)
	 */
	public static String getStackTrace(Thread t)
	{
		return getStackTrace(t, "");
	}

	/**
	 * Generate a stack trace of the given thread, or <code>null</code> if the
	 * stack trace for the thread cannot be obtained or the current thread doesn't
	 * have permission for getting the stack trace.
	 *
	 * @param t        the thread
	 * @param indent   the string to use for indentation
	 * @see            Thread#getAllStackTraces()
	 */
	public static String getStackTrace(Thread t, String indent)
	{
		String result = null;
		try {
			// Each frame goes on its own line, prefixed by indent, with no trailing newline. For
			// example, indent "  " gives "  a.B.c(B.java:1)\n  a.B.d(B.java:2)".
			StackTraceElement[] stack = t.getStackTrace();
			StringBuilder sb = new StringBuilder();
			for (StackTraceElement frm : stack) {
				if (sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(indent);
				sb.append(frm);
			}
			result = sb.toString();
		} catch (Throwable ex) {
			// A refused permission is expected and is not logged. In either case the result stays
			// null.
			if (!(ex instanceof SecurityException)) {
				LogSupport.exception(ThreadUtils.class, "getStackTrace", ex, true,
						"Error getting stack trace for thread: "+t);
			}
		}
		return result;
	}

	/**
	 * If the {@link ManagementFactory#getThreadMXBean} class is available,
	 * return the {@link ThreadInfo} for the given thread.  Note that if
	 * thread contention monitoring is enabled (see
	 * {@link #setDeadlockDetectionEnabled}), then the <CODE>ThreadInfo</CODE>
	 * for a thread will include information about lock blocking.  This is a
	 * performance hog and is disabled by default.
	 * @param t                the {@link Thread}
	 * @return                 the {@link ThreadInfo}; may be <code>null</code>
	 */
	public static ThreadInfo getThreadInfo(Thread t) {
		// Get the thread information
		if (threadMXBean == null) {
			return null;
		}
		try {
			return threadMXBean.getThreadInfo(t.getId());
		} catch (Throwable ignored) {
		}
		return null;
	}
	
	/**
	 * If the {@link ManagementFactory#getThreadMXBean} class is available,
	 * return information about a thread that is blocked.  Otherwise just
	 * return <code>null</code>.
	 * @param t                the {@link Thread}
	 * @return                 the lock name and lock owner
	 */
	public static String getThreadBlockingInfo(Thread t) {
		// Get the thread information
		if (threadMXBean == null) {
			return null;
		}
		// This call is not inside a try, so exceptions from the bean reach the caller. A thread
		// that is not blocked yields "lock=null owner=null".
		ThreadInfo tinfo = threadMXBean.getThreadInfo(t.getId());
		if (tinfo == null) {
			return null;
		}
		
		String name = tinfo.getLockName();
		String owner = tinfo.getLockOwnerName();
		return "lock=" + name + " owner=" + owner;
	}
	
	/**
	 * Determine whether thread contention monitoring is supported.
	 * @return                <code>true</code> if this feature is supported
	 *                        by the JVM
	 */
	public static boolean isDeadlockDetectionSupported() {
		// Get the thread information
		if (threadMXBean == null) {
			return false;
		}
		try {
			return threadMXBean.isThreadContentionMonitoringSupported();
		} catch (Throwable ignored) {
		}
		return false;
	}
	
	/**
	 * Determine whether thread contention monitoring is enabled.
	 * @return                <code>true</code> if monitoring is enabled,
	 *                        <code>false</code> if it's disabled
	 */
	public static boolean isDeadlockDetectionEnabled() {
		// Get the thread information
		if (threadMXBean == null) {
			return false;
		}
		try {
			return threadMXBean.isThreadContentionMonitoringEnabled();
		} catch (Throwable ignored) {
		}
		return false;
	}
	
	/**
	 * Set whether thread contention monitoring is enabled.  This is
	 * a performance hog and should be used with caution.
	 * @param b           <code>true</code> to enable thread contention
	 *                    monitoring, <code>false</code> to disable it
	 */
	public static void setDeadlockDetectionEnabled(boolean b) {
		// Set thread monitoring level
		if (threadMXBean == null) {
			return;
		}
		
		try {
			threadMXBean.setThreadContentionMonitoringEnabled(b);
			if (b) {
				LogSupport.message(ThreadUtils.class, "setDeadlockDetectionEnabled", 
						"Deadlock detection enabled.");
			} else {
				LogSupport.message(ThreadUtils.class, "setDeadlockDetectionEnabled", 
						"Deadlock detection disabled.");
			}
		} catch (Throwable t) {
			LogSupport.message(ThreadUtils.class, "setDeadlockDetectionEnabled", 
					"Failed to "+(b ? "enable" : "disable")+
					" deadlock detection: "+t);
		}
	}

	/**
	 * Check for threads that are deadlocked.  The provided <CODE>ArrayList</CODE>
	 * holds the <EM>thread ID</EM> numbers of deadlocked threads that
	 * have previously been reported.  A new thread ID will be added to
	 * this list whenever a new deadlock is reported.
	 * <CODE>reportDeadlock</CODE> will check for previously reported deadlocks
	 * and only report a deadlocked thread set when there are new deadlocks
	 * reported.
	 * @param knownDeadlocks   an <CODE>ArrayList</CODE> that holds the <EM>thread
	 *                         ID</EM> (<CODE>long</CODE>) numbers of previously
	 *                         reported deadlocks and also receives new
	 *                         deadlocks.
	 * @return                 a string with a report of deadlocked threads or
	 *                         <code>null</code> if there are no new deadlocks or
	 *                         if deadlock detection is not available
	 */
	public static String reportDeadlocks(ArrayList<Long> knownDeadlocks) {
		if (threadMXBean == null) {
			return null;
		}
		
		// Find deadlocked threads.  If none, then return
		long[] threads = null;
		try {
			// This finds only threads deadlocked on object monitors, that is, synchronized blocks
			// and methods.
			threads = threadMXBean.findMonitorDeadlockedThreads();
		} catch (Throwable t) {
			// Thread deadlock detection not supported
			return null;
		}
		if (threads == null || threads.length == 0) {
			return null;
		}
		
		// Create the list of thread IDs to dump
		ArrayList<Long> dumpIDs = new ArrayList<Long>(threads.length);
		for (int ix = 0; ix < threads.length; ix++) {
			boolean found = false;
			// With a null list, every deadlocked thread counts as new on every call and nothing is
			// remembered.
			if (knownDeadlocks != null) {
				Iterator<Long> itr = knownDeadlocks.iterator();
				while (itr.hasNext() && !found) {
					found = threads[ix] == itr.next().longValue();
				}
			}
			if (!found) {
				dumpIDs.add(new Long(threads[ix]));
			}
		}
		
		// If there are no new deadlocks, return
		if (dumpIDs.size() == 0) {
			return null;
		}
		
		// Add the new deadlocks to the known list
		if (knownDeadlocks != null) {
			// The new IDs are recorded before the dump, so the next call with this list skips
			// them.
			knownDeadlocks.addAll(dumpIDs);
		}
		
		// Dump the deadlocked threads to a filter
		ThreadDump.ThreadDumpFilter filter = new ThreadDump.ThreadDumpFilter() {
			public boolean include(Thread t) {
				long id = t.getId();
				for (int ix = 0; ix < dumpIDs.size(); ix++) {
					if (((Number)dumpIDs.get(ix)).longValue() == id) {
						return true;
					}
				}
				return false;
			}
			public String toString() {
				return "Deadlocked threads: "+dumpIDs;
			}
		};
		
		// Do a dump into a StringWriter and get the string dump
		StringWriter writer = new StringWriter();
		ThreadDump.print(new PrintWriter(writer), filter);
		writer.flush();
		// For example: "Found 2 new deadlocked threads (4 total deadlocked):" followed by the dump
		// of those 2 threads.
		return "Found " + dumpIDs.size() + " new deadlocked threads (" +
				threads.length + " total deadlocked):\n" + writer.toString();
	}

	/**
	 * Return whether deadlock tracking is supported by the JVM
	 * @return                <code>true</code> if deadlock tracking is supported
	 */
	public static boolean isTrackingDeadlocksSupported() {
		return threadMXBean != null;
	}
	
	/**
	 * Determine whether deadlock tracking is enabled.  The default is
	 * <code>false</code>.
	 * @return                <code>true</code> if deadlock tracking is enabled
	 */
	public static synchronized boolean isTrackingDeadlocksEnabled() {
		// Tracking counts as enabled only while a tracker exists, is flagged to check, and is
		// still running.
		return (deadlockTracker != null && deadlockTracker.isChecking() &&
				deadlockTracker.isAlive());
	}
	
	/**
	 * Enable or disable deadlock tracking.   This creates a tracker thread that
	 * scans for deadlocks every minute and reports any newly found ones.
	 * @param trackingEnabled  <code>true</code> to enable deadlock tracking
	 */
	public static synchronized void setTrackingDeadlocksEnabled(boolean trackingEnabled) {
		// An existing tracker that is still checking gets the new setting first, so disabling
		// stops it. A tracker already told to stop is left to exit, and a new tracker starts
		// only when enabling and no live checking one remains.
		boolean checking = trackingEnabled;
		if (deadlockTracker != null) {
			if (checking && !deadlockTracker.isChecking()) {
				deadlockTracker = null;
			} else {
				deadlockTracker.setChecking(checking);
			}
		}
		if (checking && (deadlockTracker == null || !deadlockTracker.isAlive())) {
			// Start a checking thread
			deadlockTracker = new DeadlockTrackerThread();
			deadlockTracker.start();
		}
	}
	
	/**
	 * Thread for tracking deadlocks.  It checks for new deadlocks every
	 * minute until checking is turned off.
	 */
	private static class DeadlockTrackerThread extends WorkerThread
	{
		/** Whether we're running. */
		private volatile boolean checking = true;
		
		/**
		 * Create the deadlock tracking thread
		 */
		DeadlockTrackerThread()
		{
			// As a daemon thread at minimum priority, the tracker never keeps the JVM running and
			// yields to other work.
			super("Deadlock Tracking Thread", Thread.MIN_PRIORITY);
			setDaemon(true);
		}

		/**
		 * Test whether we're running.
		 * @return                <code>true</code> if we're running
		 */
		public boolean isChecking()
		{
			return checking;
		}

		/**
		 * If the setting is <code>false</code>, interrupt the 
		 * current sleep cycle, if any.
		 * @param b           a boolean specifying whether this 
		 *                    tracker should be running
		 */
		public void setChecking(boolean b)
		{
			checking = b;
			if (!checking) {
				// The interrupt cuts the sleep short, so the thread exits promptly instead of up
				// to a minute later.
				interrupt();
			}
		}

		/**
		 * Body of thread, runs while <code>checking</code> is
		 * true. It reports new deadlocks and then sleeps for one minute.
		 */
		public void run()
		{
			// Create a report of deadlocked threads
			ArrayList<Long> knownDeadlocks = new ArrayList<Long>();
			// The known list belongs to this thread only, so a newly started tracker reports
			// existing deadlocks again.
			LogSupport.message(this, "run", "DeadlockTrackerThread starting: "+this);
			try {
				while (checking) {
					// Report deadlocks
					String report = reportDeadlocks(knownDeadlocks);
					if (report != null) {
						// A report is non-null only when a deadlock not already in the list was
						// found.
						LogSupport.error(this, "run", report);
					}
					try {
						// Sleep for 1 min
						sleep(60000);
					} catch (InterruptedException intx) {
						// Interrupted?  We're finished
						return;
					}
				}
			} finally {
				LogSupport.message(this, "run", "DeadlockTrackerThread exiting: "+this);
			}
		}
	}
}
