package com.dormelio.util;

import com.dormelio.util.log.LogSupport;

/**
 * Runs {@link LightweightTimer}s: a {@link TimerQueue} holds the scheduled
 * timers in order of their time, one thread waits for the first to fall due,
 * and the due timer's work goes to this queue's {@link WorkerPool} (or to
 * the event thread, as the timer asks), so a slow task does not hold up the
 * others.
 */
public class LightweightTimerQueue {
    private static LightweightTimerQueue defaultQueue = null;

    private final TimerQueue timers = new TimerQueue();
    private final WorkQueue work;
    private final WorkerPool pool;
    private final Thread dispatcher;
    private final String name;

    /**
     * @param initialCapacity   work items waiting for a worker before the work queue grows
     * @param capacityIncrement the number of slots the work queue grows by
     * @param poolSize          the number of worker threads kept
     * @param name              the name of the queue and its threads
     * @param grp               the thread group of the threads, or null for the caller's
     */
    public LightweightTimerQueue(int initialCapacity, int capacityIncrement, int poolSize,
            String name, ThreadGroup grp) {
        if (grp == null) {
            grp = Thread.currentThread().getThreadGroup();
        }
        this.name = name;
        work = new WorkQueue(initialCapacity, capacityIncrement);
        pool = new WorkerPool(name, work, poolSize, grp);
        dispatcher = new Thread(grp, new Runnable() {
            public void run() {
                while (timers.run()) {
                }
            }
        }, name + " dispatcher");
        dispatcher.setDaemon(true);
        dispatcher.start();
    }

    /**
     * @return the queue that timers made without one use.
     */
    public static synchronized LightweightTimerQueue getDefault() {
        if (defaultQueue == null) {
            defaultQueue = new LightweightTimerQueue(32, 32, WorkerPool.DEFAULT_POOL_SIZE,
                    "LightweightTimer", null);
        }
        return defaultQueue;
    }

    /**
     * Schedules (or reschedules) the timer to fall due at the given time.
     */
    void schedule(LightweightTimer timer, long time) {
        if (UtilDebug.TIMERS.show()) {
            LogSupport.message(this, "schedule", name + ": " + timer + " in "
                    + (time - System.currentTimeMillis()) + " ms");
        }
        timers.addRunnable(time, timer, timer.getDueTask());
    }

    /**
     * Takes the timer off the queue, if it is on it.
     */
    void unschedule(LightweightTimer timer) {
        timers.remove(timer);
    }

    /**
     * Runs the work on a worker thread of this queue.
     */
    void execute(Runnable r) {
        work.addWork(r);
    }

    /**
     * Stops the queue: scheduled timers are dropped and its threads end.
     */
    public void shutdown() {
        timers.shutdown();
        pool.shutdown();
    }
}
