package com.dormelio.util;

/**
 * Runs a task once after a delay ({@link #scheduleIn}) or repeatedly at a
 * fixed interval ({@link #scheduleEvery}) until cancelled. Scheduling a
 * scheduled timer again replaces its schedule. The task runs on a worker
 * thread of the timer's {@link LightweightTimerQueue}
 * ({@link #RUN_ON_TIMER_THREAD}), or on the AWT event thread
 * ({@link #RUN_ON_EVENT_THREAD}) for tasks that work on Swing components.
 */
public class LightweightTimer {
    /** The task runs on a worker thread of the timer queue. */
    public static final byte RUN_ON_TIMER_THREAD = 1;
    /** The task runs on the AWT event thread. */
    public static final byte RUN_ON_EVENT_THREAD = 2;

    private final LightweightTimerQueue queue;
    private final byte mode;
    private final Runnable task;
    private final Runnable dueTask;

    /** Guarded by this: the schedule's serial number, the interval (0 for once) and state. */
    private int serial = 0;
    private long interval = 0;
    private long nextTime = 0;
    private boolean scheduled = false;

    /**
     * A timer on the default queue whose task runs on a timer thread.
     * @param task the task
     */
    public LightweightTimer(Runnable task) {
        this(RUN_ON_TIMER_THREAD, task);
    }

    /**
     * A timer on the default queue.
     * @param mode {@link #RUN_ON_TIMER_THREAD} or {@link #RUN_ON_EVENT_THREAD}
     * @param task the task
     */
    public LightweightTimer(byte mode, Runnable task) {
        this(null, mode, task);
    }

    /**
     * @param queue the queue that runs the timer, or null for the default queue
     * @param mode  {@link #RUN_ON_TIMER_THREAD} or {@link #RUN_ON_EVENT_THREAD}
     * @param task  the task
     */
    public LightweightTimer(LightweightTimerQueue queue, byte mode, Runnable task) {
        this.queue = (queue != null) ? queue : LightweightTimerQueue.getDefault();
        this.mode = mode;
        this.task = task;
        this.dueTask = new Runnable() {
            public void run() {
                due();
            }
        };
    }

    /**
     * Runs the task once, delay milliseconds from now.
     * @param delay the delay in ms
     */
    public void scheduleIn(long delay) {
        schedule(delay, 0);
    }

    /**
     * Runs the task every interval milliseconds, the first time one interval from now.
     * @param every the interval in ms
     */
    public void scheduleEvery(long every) {
        schedule(every, every);
    }

    /**
     * @return true while the task is scheduled to run (again).
     */
    public synchronized boolean isScheduled() {
        return scheduled;
    }

    /**
     * Stops the timer; a run that has already started still finishes.
     * @return true if the timer was scheduled
     */
    public boolean cancel() {
        boolean was;
        synchronized (this) {
            was = scheduled;
            scheduled = false;
            serial++;
            queue.unschedule(this);
        }
        return was;
    }

    private void schedule(long delay, long every) {
        long time = System.currentTimeMillis() + Math.max(0, delay);
        synchronized (this) {
            serial++;
            interval = every;
            nextTime = time;
            scheduled = true;
            queue.schedule(this, time);
        }
    }

    Runnable getDueTask() {
        return dueTask;
    }

    /**
     * Called on the dispatcher thread when the timer falls due: schedules the
     * next run of a repeating timer and hands the task on.
     */
    private void due() {
        final int runSerial;
        synchronized (this) {
            if (!scheduled) {
                return;
            }
            runSerial = serial;
            if (interval > 0) {
                nextTime += interval;
                long now = System.currentTimeMillis();
                if (nextTime < now) {
                    nextTime = now;
                }
                queue.schedule(this, nextTime);
            } else {
                scheduled = false;
            }
        }
        Runnable run = new Runnable() {
            public void run() {
                synchronized (LightweightTimer.this) {
                    // A timer cancelled or rescheduled since it fell due skips this run.
                    if (serial != runSerial) {
                        return;
                    }
                }
                task.run();
            }

            public String toString() {
                return "LightweightTimer(" + task + ")";
            }
        };
        if (mode == RUN_ON_EVENT_THREAD) {
            SwingRunnerSupport.invokeLater(run);
        } else {
            queue.execute(run);
        }
    }

    public String toString() {
        return "LightweightTimer@" + Integer.toHexString(System.identityHashCode(this)) + "(" + task + ")";
    }
}
