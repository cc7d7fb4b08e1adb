package com.dormelio.util;

/**
 * Worker thread class. Replaces java.lang.Thread with a worker thread
 * that initially defaults to NORM_PRIORITY, but can be set at creation
 * time or after by specifying the priority using 
 * {@link #WorkerThread(Runnable, int)} or
 * {@link #setPriority(int)}. See the {@link Thread} class documentation 
 * for more information about the methods displayed here.
 *
 *
 */
public class WorkerThread extends Thread {

    /**
     * Initializes a new WorkerThread object. Sets priority to NORM_PRIORITY.
     */
    public WorkerThread() {
        // Constructors without a priority argument delegate with NORM_PRIORITY, so every path ends
        // in initialize.
        this(Thread.NORM_PRIORITY);
    }

    /**
     * Initializes a new WorkerThread object. Sets priority to NORM_PRIORITY.
     *
     * @param   target object whose run() method is called
     */
    public WorkerThread(Runnable target) {
        this(target, Thread.NORM_PRIORITY);
    }

    /**
     * Initializes a new WorkerThread object. Sets priority to NORM_PRIORITY.
     *
     * @param   target object whose run() method is called
     * @param   name name of worker thread
     */
    public WorkerThread(Runnable target, String name) {
        this(target, name, Thread.NORM_PRIORITY);
    }

    /**
     * Initializes a new WorkerThread object. Sets priority to NORM_PRIORITY.
     *
     * @param   name name of worker thread
     */
    public WorkerThread(String name) {
        this(name, Thread.NORM_PRIORITY);
    }

    /**
     * Initializes a new WorkerThread object. Sets priority to NORM_PRIORITY.
     *
     * @param   grp thread group to which this worker belongs
     * @param   target object whose run() method is called
     */
    public WorkerThread(ThreadGroup grp, Runnable target) {
        this(grp, target, Thread.NORM_PRIORITY);
    }

    /**
     * Initializes a new WorkerThread object. Sets priority to NORM_PRIORITY.
     *
     * @param   grp thread group to which this worker belongs
     * @param   target object whose run() method is called
     * @param   name name of worker thread
     */
    public WorkerThread(ThreadGroup grp, Runnable target, String name) {
        this(grp, target, name, Thread.NORM_PRIORITY);
    }

    /**
     * Initializes a new WorkerThread object. Sets priority to NORM_PRIORITY.
     *
     * @param   grp thread group to which this worker belongs
     * @param   target object whose run() method is called
     * @param   name name of worker thread
     * @param   stackSize stack size for worker thread
     */
    public WorkerThread(ThreadGroup grp, Runnable target, String name,
			long stackSize) {
        // The stack size is passed to Thread unchanged. Thread treats it as a hint that some
        // platforms ignore.
        this(grp, target, name, stackSize, Thread.NORM_PRIORITY);
    }

    /**
     * Initializes a new WorkerThread object. Sets priority to NORM_PRIORITY.
     *
     * @param   grp thread group to which this worker belongs
     * @param   name name of worker thread
     */
    public WorkerThread(ThreadGroup grp, String name) {
        this(grp, name, Thread.NORM_PRIORITY);
    }

    /**
     * Initializes a new WorkerThread object with the specified priority.
     *
     * @param   pri priority for new worker thread
     */
    public WorkerThread(int pri) {
        // Each priority-taking constructor calls the matching Thread constructor and then
        // initialize. That way the priority replaces the one inherited from the creating thread
        // before the thread can start.
        super();
        initialize(pri);
    }

    /**
     * Initializes a new WorkerThread object with the specified priority.
     *
     * @param   target object whose run() method is called
     * @param   pri priority for new worker thread
     */
    public WorkerThread(Runnable target, int pri) {
        super(target);
        initialize(pri);
    }

    /**
     * Initializes a new WorkerThread object with the specified priority.
     *
     * @param   target object whose run() method is called
     * @param   name name of worker thread
     * @param   pri priority for new worker thread
     */
    public WorkerThread(Runnable target, String name, int pri) {
        super(target, name);
        initialize(pri);
    }

    /**
     * Initializes a new WorkerThread object with the specified priority.
     *
     * @param   name name of worker thread
     * @param   pri priority for new worker thread
     */
    public WorkerThread(String name, int pri) {
        super(name);
        initialize(pri);
    }

    /**
     * Initializes a new WorkerThread object with the specified priority.
     *
     * @param   grp thread group to which this worker belongs
     * @param   target object whose run() method is called
     * @param   pri priority for new worker thread
     */
    public WorkerThread(ThreadGroup grp, Runnable target, int pri) {
        super(grp, target);
        initialize(pri);
    }

    /**
     * Initializes a new WorkerThread object with the specified priority.
     *
     * @param   grp thread group to which this worker belongs
     * @param   target object whose run() method is called
     * @param   name name of worker thread
     * @param   stackSize stack size for new worker thread
     * @param   pri priority for new worker thread
     */
    public WorkerThread(ThreadGroup grp, Runnable target, String name,
			long stackSize, int pri) {
        super(grp, target, name, stackSize);
        initialize(pri);
    }

    /**
     * Initializes a new WorkerThread object with the specified priority.
     *
     * @param   grp thread group to which this worker belongs
     * @param   target object whose run() method is called
     * @param   name name of worker thread
     * @param   pri priority for new worker thread
     */
    public WorkerThread(ThreadGroup grp, Runnable target, String name,
			int pri) {
        super(grp, target, name);
        initialize(pri);
    }

    /**
     * Initializes a new WorkerThread object with the specified priority.
     *
     * @param   grp thread group to which this worker belongs
     * @param   name name of worker thread
     * @param   pri priority for new worker thread
     */
    public WorkerThread(ThreadGroup grp, String name, int pri) {
        // Without initialize, a thread built this way would take the creating thread's priority
        // rather than pri.
        super(grp, name);
        initialize(pri);
    }

    /**
     * Sets priority for this worker thread. Priorities above
     * Thread.MAX_PRIORITY are limited to MAX_PRIORITY and priorities
     * below MIN_PRIORITY are limited to MIN_PRIORITY.
     * 
     * @param   prio priority level for thread
     */
    private void initialize(int prio) {
        // Out-of-range values are clamped instead of being passed to Thread.setPriority, which
        // would throw IllegalArgumentException. For example, 15 becomes MAX_PRIORITY (10) and 0
        // becomes MIN_PRIORITY (1).
        if (prio > MAX_PRIORITY)
            prio = MAX_PRIORITY;
        if (prio < MIN_PRIORITY)
            prio = MIN_PRIORITY;
        // Thread further limits the value to the thread group's maximum priority. Later calls to
        // setPriority go straight to Thread and are not clamped here.
        super.setPriority(prio);
    }
}
