package com.dormelio.util;

/**
 * A first-in, first-out queue of work for a {@link WorkerPool}. Work that is
 * added goes straight to an idle or new worker of the pool when there is
 * one; otherwise it waits here until a worker finishes its current work.
 * The queue's lock is the pool's lock.
 */
public class WorkQueue {
    private final Object lock = new Object();
    private WorkerPool pool = null;
    private Runnable[] items;
    private final int increment;
    private int head = 0;
    private int count = 0;

    /**
     * @param initialCapacity   the number of waiting items the queue holds before it grows
     * @param capacityIncrement the number of slots the queue grows by when full
     */
    public WorkQueue(int initialCapacity, int capacityIncrement) {
        items = new Runnable[Math.max(1, initialCapacity)];
        increment = Math.max(1, capacityIncrement);
    }

    /**
     * Called by the WorkerPool that serves this queue.
     */
    void setWorkerPool(WorkerPool p) {
        pool = p;
    }

    /**
     * @return the lock that guards this queue and its pool.
     */
    Object getLock() {
        return lock;
    }

    /**
     * Hands the work to a worker of the pool, or queues it when none is free.
     * @param r the work
     */
    public void addWork(Runnable r) {
        synchronized (lock) {
            if (pool.startNow(r, false)) {
                return;
            }
            if (count == items.length) {
                Runnable[] bigger = new Runnable[items.length + increment];
                for (int i = 0; i < count; i++) {
                    bigger[i] = items[(head + i) % items.length];
                }
                items = bigger;
                head = 0;
            }
            items[(head + count) % items.length] = r;
            count++;
        }
    }

    /**
     * @return the oldest waiting work, removed from the queue, or null if none waits.
     */
    Runnable getWork() {
        synchronized (lock) {
            if (count == 0) {
                return null;
            }
            Runnable r = items[head];
            items[head] = null;
            head = (head + 1) % items.length;
            count--;
            return r;
        }
    }
}
