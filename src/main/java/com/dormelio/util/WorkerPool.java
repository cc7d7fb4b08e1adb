package com.dormelio.util;

import com.dormelio.util.log.LogSupport;

/**
 * Thread pool manager for workers. A single pool will create from 0 - 
 * poolSize worker threads as needed to execute work that is queued
 * in its associated work queue. If more work is enqueued, the workers
 * return to the pool and process work in the queue until it is emptied.
 * If work is started using {@link #startNow}, an idle worker from the
 * pool executes it; if no worker is idle, a new worker is created when
 * the pool is not full or spawning is requested.
 * <p>
 * If a worker stays idle for WORKER_TIMEOUT milliseconds, it leaves
 * the pool and terminates.
 *
 *
 */
public class WorkerPool {

    /** Worker timeout value in millisecs. */
    public static final long WORKER_TIMEOUT = 60000L;

    /** Default pool size. */
    public static final int DEFAULT_POOL_SIZE = 4;

    /**
     * wLock guards only wIndex for worker naming and is separate from the queue lock.
     */
    private Object wLock = new Object();
    private int wIndex = 0;
    private String wName;
    private Worker[] pool = null;
    private WorkQueue queue = null;
    /**
     * This is the work queue's own lock, so pool state and queue contents change under one
     * monitor.
     */
    private Object lock = null;
    /**
     * nLive counts every worker thread, idle or busy. nWorkers counts the idle ones parked in
     * pool. nWorkers never exceeds pool.length, but nLive can when startNow is asked to spawn.
     */
    private int nLive = 0;
    private int nWorkers = 0;
    private ThreadGroup threadGroup = null;
    private boolean shutdown = false;
    private int priority = Thread.NORM_PRIORITY;

    /**
     * Creates a new worker pool with the specified name and work queue.
     * Default pool size is 4 workers. <p>
     *
     * Pool workers will belong to the same thread group that the
     * thread which created this pool belongs to.
     *
     * @param   name the name assigned to this worker pool.
     * @param   queue the worker queue associated with this pool.
     * @exception NullPointerException if <code>queue</code> is null.
     */
    public WorkerPool(String name, WorkQueue queue) {
        this(name, queue, DEFAULT_POOL_SIZE);
    }

    /**
     * Creates a new worker pool with the specified name, work queue and
     * number of workers. <p>
     *
     * Pool workers will belong to the same thread group that the
     * thread which created this pool belongs to.
     *
     * @param   name the name assigned to this worker pool.
     * @param   queue the worker queue associated with this pool.
     * @param   poolSize the number of workers for this pool.
     * @exception NullPointerException if <code>queue</code> is null.
     */
    public WorkerPool(String name, WorkQueue queue, int poolSize) {
        this(name, queue, poolSize, Thread.currentThread().getThreadGroup());
    }

    /**
     * Creates a new worker pool with the specified name, work queue and
     * number of workers. <p>
     *
     * Pool workers will belong to the specified thread group.
     *
     * @param   name the name assigned to this worker pool.
     * @param   queue the worker queue associated with this pool.
     * @param   poolSize the number of workers for this pool.
     * @param   grp the thread group to which pool workers belong.
     * @exception NullPointerException if <code>queue</code> is null.
     */
    public WorkerPool(String name, WorkQueue queue, int poolSize, 
                ThreadGroup grp) 
    {
        threadGroup = grp;
        // poolSize caps the number of idle workers and the number of live workers when spawning is
        // not forced. A negative size throws NegativeArraySizeException.
        pool = new Worker[poolSize];
        this.queue = queue;
        wName = name;
        // A null queue throws NullPointerException here.
        queue.setWorkerPool(this);
        lock = queue.getLock();
    }

    /**
     * Sets the priority of the workers in the pool.
     *
     * @param   pri priority for worker threads
     */
    public void setPriority(int pri) {
        // Only workers created after this call pick up the new priority, because Worker reads it
        // once in its constructor.
        priority = pri;
    }

    /**
     * Returns the priority that workers in the pool are set to.
     *
     * @return  priority for worker threads
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Shuts down the pool, terminating all workers in the pool.
     */
    public void shutdown() {
        synchronized (lock) {
            // The flag is set under the lock so that enqueue drops any worker still busy when it
            // returns, instead of parking it.
            shutdown = true;
            for (int i = 0; i < pool.length; i++) {
                if (pool[i] != null) {
                    // Only idle workers are signalled here. Busy workers leave through enqueue
                    // after their current work.
                    pool[i].shutdown();
                }
            }
        }
    }

    /**
     * Used by the work queue to execute work either using an existing
     * worker in the pool or one that is spawned especially for the
     * work only.
     *
     * @param   r runnable with work to execute
     * @param   spawn true if a worker should be spawned especially to handle
     *          the provided work. Otherwise, a worker from the pool may be
     *          used. If the pool is full and no workers are available,
     *          then the worker will not be spawned.
     * @return  true if a worker was spawned and/or pulled from the pool to
     *          execute the work r, in which case the work (work queue item)
     *          is not queued. false is returned if no workers are available,
     *          in which case the work should be queued.
     */
    boolean startNow(Runnable r, boolean spawn) {
        Worker w = null;
        boolean doSpawn = false;
        // An idle worker is preferred. A new one is spawned only when none is idle and either
        // fewer than pool.length are live or spawn is set.
        synchronized (lock) {
            if (nWorkers != 0 && !shutdown) {
                for (int i = 0; i < pool.length; i++) {
                    if (pool[i] != null) {
                        w = pool[i];
                        pool[i] = null;
                        nWorkers--;
                        break;
                    }
                }
            } else if (nLive < pool.length || spawn) {
                nLive++;
                doSpawn = true;
            }
        }

        // The hand-off and thread start happen after the lock is released. execute runs before
        // start, so the new thread finds its work already set and does not wait.
        if (doSpawn) {
            w = new Worker(this);
            w.execute(r);
            w.start();
        } else {
            if (w != null) {
                w.execute(r);
            }
        }

        // false means nothing was started and the caller must queue r.
        return (w != null);
    }

    /**
     * Called by an existing worker to determine whether to complete work or
     * to return to the pool. If no work exists, the worker is added back
     * to the pool.
     *
     * @return  true if the worker was returned to the pool, false if
     *          another work item was handed to the worker or the worker
     *          was dropped from the pool.
     */
    boolean enqueue(Worker w) {
        synchronized (lock) {
            // The queue is checked first under the same lock, so work queued while this worker was
            // finishing is picked up rather than left waiting.
            Runnable r = queue.getWork();
            if (r != null) {
                w.execute(r);
                return false;
            } else if (shutdown || nWorkers == pool.length) {
                nLive--;
                return false;
            } else {
                for (int i = 0; i < pool.length; i++) {
                    if (pool[i] == null) {
                        pool[i] = w;
                        nWorkers++;
                        // Wakes one thread waiting on the queue lock.
                        lock.notify();
                        return true;
                    }
                }
            }
            // we should never get here
            nLive--;
            return false;
        }
    }

    /**
     * Called by a worker thread if it wants to shutdown for any reason.
     * 
     * @param   w the worker thread we want to dequeue
     * @return  true if the worker was successfully dequeued (will die),
     *          false if was not found in the pool (will not die).
     */
    boolean dequeue(Worker w) {
        synchronized (lock) {
            for (int i = 0; i < pool.length; i++) {
                // This fails when startNow has already taken the worker out of pool but has not
                // yet called execute. The worker then waits briefly for that work.
                if (pool[i] == w) {
                    pool[i] = null;
                    nWorkers--;
                    nLive--;
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns a new worker name.
     *
     * @return  worker name
     */
    String getWorkerName() {
        String nm;
        synchronized (wLock) {
            // Names are the pool name plus a counter starting at 1, for example "Net-1" and then
            // "Net-2".
            nm = wName + "-" + ++wIndex;
        }
        return nm;
    }

    /**
     * Gets the thread group associated with the worker pool.
     *
     * @return  the worker thread group
     */
    ThreadGroup getThreadGroup() {
        return threadGroup;
    }


    /**
     * Worker thread class.
     */
    public static class Worker extends WorkerThread {
        /** Worker's worker pool. */
        private WorkerPool pool;

        /** Work to execute. */
        private Runnable run = null;

        /** Shutdown flag. */
        private boolean shutdown = false;
    
        /** Synchronization barrier. */
        private Object barrier = new Object();

        /**
         * Creates a new worker thread and associates it with the specified
         * worker pool. The worker thread belongs to the same thread group 
         * as the worker pool.
         * @param   p worker pool owner of this worker
         */
        public Worker(WorkerPool p) {
            super(p.getThreadGroup(), p.getWorkerName(), Thread.NORM_PRIORITY);
            if (UtilDebug.THREAD_POOL.show()) {
                LogSupport.message(this, 
                        "<init>", 
                        "Created worker thread " + getName() + "(" + 
                            System.identityHashCode(this) + ")");
            }
            // Daemon threads do not keep the JVM running, so idle workers never block exit.
            setDaemon(true);
            setPriority(p.priority);
            pool = p;
        }

        /**
         * Runs the worker thread. The worker will first wait for work
         * to appear for WORKER_TIMEOUT milliseconds. If no work appears,
         * the worker will be removed from the pool and will die.
         */
        @Override
        public void run() {
            while (true) {
                // run is both the hand-off slot written by execute and the task currently being
                // executed.
                run = waitForWork(WORKER_TIMEOUT);

                if (run == null) {
                    // try to dequeue, if unsuccessful, then there must be
                    // more work but enqueue() hasn't called execute() yet
                    if (pool.dequeue(this)) {
                        if (UtilDebug.THREAD_POOL.show()) {
                            LogSupport.message(this, 
                                    "run", 
                                    "Worker thread " + 
                                    System.identityHashCode(this) + 
                                    " shutting down on timeout.");
                        }
                        return;
                    }
                    // This wait covers the gap between startNow removing this worker from
                    // pool and handing it work.
                    while (run == null) {
                        run = waitForWork(WORKER_TIMEOUT);
                    }
                }

                // will execute until no work remains
                while (run != null) {
                    if (UtilDebug.THREAD_POOL.show()) {
                        LogSupport.message(this,
                                "run",
                                "Worker thread " +
                                System.identityHashCode(this) +
                                " executing runnable " +
                                run.getClass().toString());
                    }
                    try {
                        synchronized (barrier) {
                            run.run();
                        }
                    } catch (Throwable t) {
                        LogSupport.exception(this, "run", t, true);
                    }
                    // The queue is drained directly before the worker tries to return to the pool.
                    run = pool.queue.getWork();
                }

                if (pool.enqueue(this)) {
                    if (UtilDebug.TIMERS.show()) {
                        LogSupport.message(this, 
                                "run", 
                                "Worker thread " + System.identityHashCode(this) + 
                                " returned to pool.");
                    }
                } else if (run == null) {
                    // enqueue() dropped us from the pool, we're out of here
                    if (UtilDebug.TIMERS.show()) {
                        LogSupport.message(this, 
                                "run", 
                                "Worker thread " + System.identityHashCode(this) + 
                                " shutting down on queue full.");
                    }
                    return;
                }
            }
        }

        /**
         * Called by WorkerPool to shutdown all workers in the pool.
         */
        public void shutdown() {
            synchronized(this) {
                shutdown = true;
                // Wakes waitForWork so the idle worker exits without waiting out its full timeout.
                notify();
            }
        }

        /**
         * Waits for work until the specified timeout (in milliseconds).
         * @param   delay length of time in milliseconds to wait for work
         * @return  work to execute or null if no work
         */
        private Runnable waitForWork(long delay) {

            long now = System.currentTimeMillis();
            long timeout = now + delay;

            synchronized(this) {
                // The remaining delay is recomputed after every wake, so spurious wakeups and
                // ignored interrupts do not extend the total wait. The wait ends early on work or
                // on shutdown.
                while (run == null && delay > 0 && !shutdown) {
                    try {
                        wait(delay);
                    } catch (InterruptedException ix) {
                        // ignored
                    }
                    delay = timeout - System.currentTimeMillis();
                }
            }
            return run;
        }

        /**
         * Called by WorkerPool to send work to a worker from the pool.
         * @param   r work to execute
         */
        public void execute(Runnable r) {
            synchronized (this) {
                // run is set under the worker's monitor so waitForWork sees it and wakes.
                run = r;
                notify();
            }
        }
    }
}
