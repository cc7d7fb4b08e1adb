package com.dormelio.util;

import com.dormelio.util.log.LogSupport;

/**
 * A queue of Runnables that are stored in order of execution time. The first Runnable 
 * is returned when it's time to run.
 */
public class TimerQueue {
    /** The head of the queue */
    private TimerQueueElement queueHead = null;
    
    /** The tail of the queue */
    private TimerQueueElement queueTail = null;
    
    /** True when this queue is closed */
    private boolean shutdown = false;
    
    /** True if it's time to run the head of the queue. False if the queue is empty. 
     * @param now   The current time in System time in ms
     * @return true if now is the time to run
     */
    private boolean fireNow(long now) {
        // The queue is a doubly linked list sorted by time, ascending. A new element goes after
        // every existing element with an equal time, so equal times run in insertion order.
        return ((queueHead != null) ? (queueHead.getTime() <= now) : false);
    }
    
    /** Returns how long until the headof the queue should run. Returns 999999999 if
     * the queue is empty
     * @param now    The current time in system time in ms
     * @return       The number of milliseconds until the head of the queue is to run
     */
    public long fireIn(long now) {
        if (queueHead == null) {
            // 999999999 ms is about 11.6 days. It serves only as a wait bound, because adds,
            // removes and shutdown all notify.
            return 999999999;
        } else {
            // run calls this only when the head is after now, so the result is at least 1. wait(0)
            // would wait indefinitely.
            return Math.max(0, (queueHead.getTime() - now));
        }
    }
    
    /** Pops the next Runnable form the queue and run it. It will wait until it's time to
     * run. If the queue is shutdown it just returns
     * @return       True if a Runnable was run.
     */
    public boolean run() {
        Runnable event = null;
        
        Debug.lockEnter(this, "run", null, this);
        synchronized (this) {
            long now = System.currentTimeMillis();
            // The loop rechecks after every wake-up, because a wake-up may be spurious or may come
            // from an add, a remove or shutdown.
            while (!fireNow(now) && !shutdown) {
                try {
                    wait(fireIn(now));
                } catch (InterruptedException ex) {
                }
                now = System.currentTimeMillis();
            }
            // Shutdown wins even if the head is due; shutdown also empties the queue.
            if (!shutdown) {
                // The head is unlinked before the lock is released, so no other caller can take
                // the same element.
                event = queueHead.getRunnable();
                remove();
            }
        }
        Debug.lockLeave(this, "run", null, this);
        // The runnable runs outside the lock, so other threads can add and remove while it
        // executes.
        if (event != null) {
            try {
                event.run();
            } catch (Throwable t) {
                LogSupport.exception(this, "run", t, true);
            }
        }
        return (event != null);
    }
    
    public void addRunnable(long time, Object id, Runnable runnable) {
        Debug.lockEnter(this, "addRunnable", null, this);
        synchronized (this) {
            // After shutdown, additions are silently dropped.
            if (shutdown) {
                return;
            }

            // Remove if it's already in the queue
            remove(id);
            
            // The earlier entry for this id was removed above, so each id has at most one pending
            // element. Re-adding reschedules it.
            TimerQueueElement element = new TimerQueueElement(time, id, runnable);
            if (queueHead == null) {    // If there is nothing on the queue
                queueHead = element;
                queueTail = element;
            } else if (queueTail.getTime() <= time) {   // If we put it on the end
                element.setPrev(queueTail);
                queueTail.setNext(element);
                queueTail = element;
            } else {
                TimerQueueElement test = queueHead;
                // The scan stops at the first element strictly later than time.
                while (test != null && test.getTime() <= time ) {
                    test = test.next();
                }
                if (test == null) { // Put it on the end
                    element.setPrev(queueTail);
                    queueTail.setNext(element);
                    queueTail = element;
                } else {
                    element.setPrev(test.prev());
                    element.setNext(test);
                    if (test.prev() != null) {
                        test.prev().setNext(element);
                    } else {
                        queueHead = element;
                    }
                    test.setPrev(element);
                }
            }
            
            // notify wakes the waiting runner so that it recomputes its wait against a possibly
            // earlier head.
            notify();
        }
        Debug.lockLeave(this, "addRunnable", null, this);
    }
    
    /**
     * This removes the head. On an empty queue it does nothing.
     */
    public void remove() {
        Debug.lockEnter(this, "remove", null, this);
        synchronized (this) {
            remove(queueHead);
        }
        Debug.lockLeave(this, "remove", null, this);
    }

    /**
     * The caller must hold this queue's lock, and the element must be linked into this queue.
     */
    private void remove(TimerQueueElement element) {
        if (queueHead != null && element != null) {
            if (element.prev() == null) {
                queueHead = element.next();
            } else {
                element.prev().setNext(element.next());
            }
            if (element.next() == null) {
                queueTail = element.prev();
            } else {
                element.next().setPrev(element.prev());
            }
            if (queueHead == null) {	// If we removed the last element
                queueTail = null;
            }

            element.setNext(null);
            element.setPrev(null);
            notify();
        }
    }
    
    public void remove(Object id) {
        Debug.lockEnter(this, "remove", null, this);
        try {
            TimerQueueElement element;
            synchronized (this) {
                element = queueHead;

                while (element != null) {
                    // Ids match by equals, and a null id matches only a null id. Only the first
                    // match is removed.
                    if (element.getID() == null ? id == null : element.getID().equals(id)) {
                        remove(element);
                        break;
                    }

                    element = element.next();
                }
            }
        } finally {
            Debug.lockLeave(this, "remove", null, this);
        }
    }
    
    /**
     * This cannot be undone. Pending elements are discarded without being run.
     */
    public void shutdown() {
        Debug.lockEnter(this, "shutdown", null, this);
        synchronized (this) {
            shutdown = true;
            queueHead = null;
            queueTail = null;
            notifyAll();
        }
        Debug.lockLeave(this, "shutdown", null, this);
    }
}
