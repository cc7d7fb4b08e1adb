package com.dormelio.util;

import com.dormelio.util.log.LogSupport;

/**
 * This class is a service to run Runnables on time. It starts the Thread internally 
 * when a Runnable is added.
 */
public class TimedExecution implements Runnable {
    /** The internal Runnable queue */
    private TimerQueue timerQueue = new TimerQueue();

    /** The internal Thread to run the Runnables */
    private Thread timerThread = null;

    /** Creates a new instance of TimedExecution */
    public TimedExecution() {
    }
    
    /** Removes a Runnable added with a specific UID. Does nothing if no such Runnable is
     * found
     * @param UID the UID for the Runnable to remove.
     */
    public void removeRunnable(Object UID) {
        timerQueue.remove(UID);
    }
    
    /** Adds a Runnable to be executed at a specified time with a specified UID
     * @param time   the Time the Runnable will execute
     * @param UID    the unique ID to assign to this Runnable
     * @param run    the Runnable to execute
     */
    public void addRunnable(long time, Object UID, Runnable run) {
        // The worker thread starts lazily on the first add.
        threadCheck();
        try {
            timerQueue.addRunnable(time, UID, run);
        } catch (Exception ex) {
            LogSupport.exception(this, "addRunnable", ex, true);
        }
    }
    
    /** The execution Thread's <code>run()</code> method 
     */
    public void run() {
        // queue.run returns false only after shutdown, so this thread then ends.
        TimerQueue myQueue = timerQueue;
        while (myQueue.run()) {
        }
    }
    
    /** This checks to see if a Thread is already executing and starts one up if it's not 
     */
    private void threadCheck() {
        // This fast path takes no lock. The field is read again under the lock before a thread is
        // created.
        final Thread thread = timerThread;
        if (thread != null) {
            return;
        }
        Debug.lockEnter(this, "threadCheck", null, this);
        synchronized (this) {
            if (timerThread == null) {
                // The field is never cleared, so at most one thread is ever started, even after
                // shutdown.
                timerThread = new WorkerThread(this, "TimedExecution");
                timerThread.setDaemon(true);
                timerThread.start();
            }
        }
        Debug.lockLeave(this, "threadCheck", null, this);
    }

    /**
     * Pending runnables are discarded without running, and the worker thread ends.
     */
    public void shutdown() {
        timerQueue.shutdown();
    }
}
