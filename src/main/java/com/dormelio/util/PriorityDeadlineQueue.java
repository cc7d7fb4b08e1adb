package com.dormelio.util;

import com.dormelio.util.log.LogSupport;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * A queue intended to hold items that are prioritized by metrics such
 * as aging.  Time-specific prioritization might also be implemented, it
 * is just not explicitly supported at this time (it will be implicit, e.g.,
 * queue items with lower priority will eventually age out to the priority
 * of their superiors).
 * <P>
 *
 * The PDQ holds items, each of which is in a linked list bucket {@link
 * PriorityDeadlineQueue.QueueEntry} having an implicit priority value.  An
 * ordered priority list is maintained with low ordinal values having
 * higher priority over high ordinal values.  On insertion,
 * the queue is always sorted by items of the highest relative priority and,
 * in case of ties, by the age of their bucket at the head of the queue (the
 * one with the lowest age is given priority).
 */
public class PriorityDeadlineQueue
{
    /** Constant indicting items are not subject to a deadline. */
    public static final long NO_DEADLINE = -1L;

    /**
     * Leaves 1024 of headroom below Long.MAX_VALUE, so an empty head's deadline (MAX_DEADLINE plus
     * its priority, at most 127) cannot overflow. These values place empty heads behind heads
     * holding items and keep the empty ones ordered by priority.
     */
    private static final long MAX_DEADLINE = Long.MAX_VALUE - 1024L;

    /**
     * Indexed by base priority: byBase[i] is the head for priority i and never moves.
     */
    private QueueHead[] byBase;
    /**
     * The same head objects as byBase, kept sorted by ascending deadline so index 0 is the next
     * one due. Any change to a head's deadline must be followed by moving that head back into
     * order.
     */
    private QueueHead[] byDeadline;
    private long deadlineIncrement;
    private volatile int  changeClock = 0;
    private Object  lock              = new Object();
    private volatile DiscardHook discardHook = null;
    /**
     * Total items across all heads, kept in step with the per-head counts under the lock.
     */
    private int  count           = 0;


    /**
     * Pooled list node; the link to the next node lives in the pooled object's poNext field.
     */
    private static class QueueEntry extends PooledObject
    {
        private Object data;

        public QueueEntry() {
            poInit();
        }

        /**
         * @see PooledObject#poCleanup
         */
        public void poCleanup() {
            // Drops the item reference so a pooled entry does not keep it reachable.
            data = null;
        }

        public void init(Object data) {
            // A recycled entry may still carry a link from its previous use.
            this.poNext  = null;
            this.data    = data;
        }

        public Object getData() {
            return data;
        }

        public QueueEntry getNext() {
            return (QueueEntry)poNext;
        }

        public void setNext(QueueEntry e) {
            poNext = e;
        }

    }


    /**
     * One FIFO list per base priority. Only the entry at the head ages: the deadline is the time
     * it became head plus base, and it restarts whenever the head changes.
     */
    private static class QueueHead
    {
        private static ObjectPool pool = ObjectPool.getInstance(QueueEntry.class);

        private QueueEntry head       = null;
        private QueueEntry tail       = null;
        private long   base           = 0L;
        private long   max;
        private long   deadline;
        private long   increment;
        private long   tQueued        = 0L;
        private int    count          = 0;
        private byte   priority;
        private byte   effective;

        public QueueHead(byte priority, long increment) {
            // Distinct per priority so empty heads sort among themselves by priority.
            this.max         = MAX_DEADLINE + priority;
            this.deadline    = max;
            this.priority    = priority;
            this.increment   = increment;
            // base is the wait a head of this priority gets before its deadline; with increment
            // 1000 and priority 3, base is 3000.
            if (increment <= 0L)
                this.base    = this.max;
            else
                this.base    = (increment * priority);
        }

        /**
         * Returns true when the list was empty, which is exactly when the head's deadline has just
         * changed and the caller must re-sort.
         */
        public boolean addLast(Object obj) {
            boolean empty = (head == null);
            QueueEntry ent = alloc(obj);
            // alloc already stored the item; init also clears any link left from the pool.
            ent.init(obj);
            addEntry(ent);
            return empty;
        }

        private void addEntry(QueueEntry ent) {
            // Only a list going from empty to non-empty starts a new deadline; appending behind an
            // existing head leaves it alone.
            if (head == null) {
                head = tail = ent;
                tQueued     = System.currentTimeMillis();
                deadline    = tQueued + base;
            } else {
                tail.setNext(ent);
                tail = ent;
            }

            tail.setNext(null);
            count++;
        }

        public Object getFirst() {
            if (head == null) throw new NoSuchElementException();
            return head.getData();
        }

        public Object removeFirst() {
            QueueEntry ent = removeEntry();
            Object     obj = ent.getData();
            // The item is read out first, then cleared before the entry goes back to the pool.
            ent.init(null);
            ent.dispose();
            return obj;
        }

        /**
         * Returns the second element in the queue, or null if the first
         * element is the only element in the queue.
         */
        public QueueEntry getSecond() {
            return (head == null) ? null : head.getNext();
        }

        /**
         * Removing the head restarts the clock for the next entry, so its deadline becomes now +
         * base, not its enqueue time + base. An emptied list falls back to max.
         */
        private QueueEntry removeEntry() {
            QueueEntry ent = head;
            if (ent == null) throw new NoSuchElementException();
            head = ent.getNext();
            ent.setNext(null);
            if (head == null) {
                tail      = null;
                tQueued   = 0L;
                deadline  = max;
            } else {
                tQueued   = System.currentTimeMillis();
                deadline  = tQueued + base;
            }
            count--;
            return ent;
        }

        /**
         * Matches by identity, not equals, and removes only the first match. The deadline changes
         * only when the head itself is removed.
         */
        public boolean findAndRemove(Object obj) {
            QueueEntry ent  = head;
            QueueEntry prev = null;

            while (ent != null) {
                QueueEntry next = ent.getNext();
                if (ent.data == obj) {
                    if (prev != null) {
                        prev.setNext(next);
                    } else {
                        head = next;
                        if (head != null) {
                            tQueued = System.currentTimeMillis();
                            deadline = tQueued + base;
                        } else {
                            tQueued = 0L;
                            deadline = max;
                        }
                    }

                    // Removing the last entry makes its predecessor, or null, the tail.
                    if (tail == ent) tail = prev;
                    ent.dispose();
                    count--;
                    return true;
                }

                prev    = ent;
                ent     = next;
            }

            return false;
        }

        public boolean isQueued(Object obj) {
            for (QueueEntry ent = head; ent != null; ) {
                if (ent.data == obj) return true;
                ent = ent.getNext();
            }
            return false;
        }

        public boolean isEmpty() {
            return (head == null);
        }

        /**
         * Remove all items from this queue.  The parameter may be null
         * or contain a collection to which all removed items will be
         * added.
         *
         * @param list a collection to which all removed items will be
         * added, or null.
         */
        public void clear(Collection list) {
            while (head != null) {
                QueueEntry ent = removeEntry();
                // Items are collected before their entries return to the pool.
                if (list != null) list.add(ent.getData());
                ent.dispose();
            }
        }

        public long getDeadline() {
            return deadline;
        }

        public byte getPriority() {
            return priority;
        }

        public byte getEffectivePriority(long deadline) {
            computeEffectivePriority(deadline);
            return effective;
        }

        public byte getEffectivePriority() {
            return effective;
        }

        public void computeEffectivePriority(long deadline) {
            // The parameter is the current time. Integer division, so the increment must be
            // non-zero. With priority 5, increment 1000 and a head waiting 2500 ms: 5 - 2 = 3. The
            // result is floored at 0. Only meaningful for a non-empty head, as an empty one has
            // tQueued 0.
            long delta = deadline - tQueued;
            long e = priority - (delta / increment);
            effective = (byte) ((e < 0L) ? 0L : e);
        }

        public void setDeadlineIncrement(long incr) {
            // The current deadline is not recomputed; the new base applies from the next head
            // change.
            this.increment = incr;
            this.base = priority * incr;
        }

        private QueueEntry alloc(Object data) {
            QueueEntry ent = (QueueEntry) pool.alloc();
            ent.data = data;
            return ent;
        }

        public String toString() {
            boolean first = true;
            StringBuffer result = new StringBuffer(256);

            result.append(super.toString()).append(
                "pri=").append(priority) .append(
                ", deadline=").append(deadline) .append(
                ", ").append("count=").append(count).append(
                " {");

            for (QueueEntry ent = head; ent != null; ent = ent.getNext()) {
                if (!first) result.append(",");
                first = false;
                result.append(ent.data);
            }

            return result.append("}").toString();
        }

    }


    /**
     * Creates heads for priorities 0..maxPriority. All start empty with deadline max, which
     * already rises with priority, so both arrays start in the same order.
     */
    public PriorityDeadlineQueue(byte maxPriority, long deadlineIncrement) {
        int n = maxPriority + 1;
        this.deadlineIncrement  = deadlineIncrement;
        this.byBase             = new QueueHead[n];
        this.byDeadline         = new QueueHead[n];

        for (int i = 0; i < n; i++) {
            this.byBase[i] = this.byDeadline[i] = new QueueHead((byte)i, deadlineIncrement);
        }
    }

    /**
     * With count > 0 the earliest-deadline head holds items, since empty heads sort last.
     */
    public Object getFirst(boolean removeFlag) {
        Object result = null;
        synchronized (lock) {
            if (count > 0) {
                if (removeFlag) {
                    result = byDeadline[0].removeFirst();
                    count--;
                    changeClock++;

                    //  Reposition after removal.
                    for (int i = 0; i < byDeadline.length - 1; i++) {
                        // Removing a head entry only ever raises that head's deadline (to now +
                        // base, or to max if emptied), so one pass moving it rightward restores
                        // the order.
                        if (byDeadline[i].getDeadline() > byDeadline[i + 1].getDeadline()) {
                            swap(byDeadline, i, i + 1);
                        } else break;
                    }
                } else {
                    result = byDeadline[0].getFirst();
                }
            }
        }
        return result;
    }

    /**
     * Base priority of the next head due, or -1 when empty.
     */
    public byte getQueuedPriority() {
        byte p = -1;
        synchronized (lock) {
            if (count > 0) p = byDeadline[0].getPriority();
        }
        return p;
    }

    public byte getEffectivePriority() {
        return getEffectivePriority(System.currentTimeMillis());
    }

    /**
     * The argument is the time at which to age the head; -1 when empty.
     */
    public byte getEffectivePriority(long deadline) {
        byte p = -1;
        synchronized (lock) {
            if (count > 0) p = byDeadline[0].getEffectivePriority(deadline);
        }
        return p;
    }

    public long getDeadline() {
        // MAX_DEADLINE when empty.
        long d = MAX_DEADLINE;
        synchronized (lock) {
            if (count > 0) d = byDeadline[0].getDeadline();
        }
        return d;
    }

    public interface Evaluator
    {
        /**
         * Evaluate a queue item.
         *
         * @param priority the items current (statistical) priority.
         * @param item the item to evaluate.
         * @return true to continue the evaluation, false to stop.
         */
        boolean eval(byte priority, Object item);

    }

    /**
     * Reports every item once while holding the lock, so other threads wait until it returns.
     * Heads go in deadline order with their aged priority. Non-head entries never age; they are
     * reported with their base priority once the next head due has an effective priority above
     * that base.
     */
    public final void evaluate(Evaluator eval) {
        boolean             more = true;
        long                now  = System.currentTimeMillis();
        QueueEntry          ent  = null;
        synchronized (lock) {
            if (count == 0) return;

            // Initialize counters.
            int bx = nextBase(-1);
            int dx = 0;

            // Compute the effective priority of each non-empty queue.
            for (int i = 0; i < byDeadline.length; i++) {
                // Empty heads sort last, so the first empty one ends the non-empty part.
                if (byDeadline[i].isEmpty()) break;
                // effective = p - waited/increment and deadline = start + p*increment, so
                // effective is about (deadline - now)/increment. Heads in deadline order therefore
                // come out with non-decreasing effective priorities.
                byDeadline[i].computeEffectivePriority(now);
            }

            while (more) {
                if (ent != null) {
                    // We were skipping the head.
                    Object item = ent.getData();
                    more = eval.eval((byte)bx, item);
                    ent  = ent.getNext();
                    // After the last remaining entry of this list, move to the next non-empty base
                    // list.
                    if (ent == null) bx = nextBase(bx);
                } else if (dx < byDeadline.length && !byDeadline[dx].isEmpty()) {
                    byte pri = byDeadline[dx].getEffectivePriority();
                    // Before a head that has aged less than bx, the remaining entries of list bx
                    // are reported.
                    if (byDeadline[dx] != byBase[bx] && pri > bx) {
                        // Advance to queues of lower priority.
                        ent = byBase[bx].getSecond();
                        if (ent == null) bx = nextBase(bx);
                    } else {
                        Object item = byDeadline[dx].getFirst();
                        more = eval.eval(pri, item);
                        dx++;
                    }
                } else if (bx < byBase.length) {
                    // Advance to queues of lower priority.
                    ent  = byBase[bx].getSecond();
                    if (ent == null) bx = nextBase(bx);
                } else {
                    more = false;
                }
            }
        }
    }

    /**
     * Next non-empty index after bx, or byBase.length if there is none.
     */
    private final int nextBase(int bx) {
        do { bx++; } while (bx < byBase.length && byBase[bx].isEmpty());
        return bx;
    }


    /**
     * Priorities outside 0..maxPriority are clamped. Returns true if the queue held nothing before
     * this call.
     */
    public boolean put(byte priority, Object item) {
        if (priority < 0)               priority = 0;
        if (priority >= byBase.length)  priority = (byte)(byBase.length - 1);

        boolean result = false;
        synchronized (lock) {
            result = (count == 0);
            // Only a list that was empty gets a new deadline (now + base, below every empty
            // head's), so only then does its head move left in byDeadline.
            if (byBase[priority].addLast(item)) {
                // New queue, need to re-sort.
                for (int i = priority; i < byDeadline.length; i++) {
                    if (byDeadline[i].getPriority() == priority) {
                        long newDeadline = byDeadline[i].getDeadline();
                        for (int j = i - 1; j >= 0; j--) {
                            if (newDeadline < byDeadline[j].getDeadline()) {
                                swap(byDeadline, j, j + 1);
                            } else break;
                        }
                        break;
                    }
                }
            }
            changeClock++;
            count++;
        }
        return result;
    }

    /**
     * Identity comparison across all lists.
     */
    public boolean contains(Object o) {
        boolean result = false;
        synchronized (lock) {
            for (int i = 0; !result && i < byBase.length; i++) {
                result = byBase[i].isQueued(o);
            }
        }
        return result;
    }

    public boolean isEmpty() {
        boolean result = false;
        synchronized (lock) {
            result = (count == 0);
        }
        return result;
    }

    /**
     * Removes at most one occurrence, compared by identity, searching lists in deadline order.
     */
    public boolean remove(Object o) {
        boolean result = false;
        int reorderRow = -1;
        synchronized (lock) {
            for (int i = 0; !result && i < byDeadline.length; i++) {
                Object obj = byDeadline[i].isEmpty() ? null : byDeadline[i].getFirst();
                result = byDeadline[i].findAndRemove(o);
                // Only removing a list's head changes its deadline; obj was read before the
                // removal.
                if (result && obj == o) reorderRow = i;
            }
            if (result) {
                changeClock++;
                count--;
            }
            // That deadline only rose, to now + base or max, so the head moves rightward.
            if (reorderRow >= 0) {
                long deadline = byDeadline[reorderRow].getDeadline();
                for (int i = reorderRow + 1; i < byDeadline.length; i++) {
                    if (byDeadline[i].getDeadline() < deadline) {
                        swap(byDeadline, i - 1, i);
                    } else break;
                }
            }
        }
        return result;
    }

    /**
     * The increment interval is the number of milliseconds required for
     * an item to be promoted eligible for promotion to the next higher
     * priority.  For example, if the increment interval is set to <b>1000</b>
     * (1 second), a queued item with priority <b>10</b> will become priority
     * <b>9</b> in <b>1000</b> milliseconds, priority <b>8</b> in <b>2000</b>
     * milliseconds, priority <b>7</b> in <b>3000</bb> milliseconds, etc.
     */
    public long getPriorityIncrementInterval() {
        return deadlineIncrement;
    }

    /**
     * The increment interval is the number of milliseconds required for
     * an item to be promoted eligible for promotion to the next higher
     * priority.  For example, if the increment interval is set to <b>1000</b>
     * (1 second), a queued item with priority <b>10</b> will become priority
     * <b>9</b> in <b>1000</b> milliseconds, priority <b>8</b> in <b>2000</b>
     * milliseconds, priority <b>7</b> in <b>3000</bb> milliseconds, etc.
     */
    public void setPriorityIncrementInterval(long milliseconds) {
        // Deadlines already set keep their old value until each list's head changes.
        synchronized (lock) {
            this.deadlineIncrement = milliseconds;
            for (int i = 0; i < byBase.length; i++) {
                byBase[i].setDeadlineIncrement(milliseconds);
            }
        }
    }

    /**
     * Incremented whenever the priority queue structure is changed.  Peer
     * objects can detect changes to the queue by catching
     * a change to it's local copy of this queue's change clock and resetting
     * the local copy to this object's change clock.
     */
    public int getChangeClock() {
        // Read without the lock; the field is volatile.
        return changeClock;
    }

    public void clear() {
        // Any negative minimum clears every list, since priorities start at 0.
        clear((byte) -127);
    }

    /**
     * Remove all items from this queue having a priority above the specified
     * minimum value.
     *
     * @param min the minimum priority value.
     */
    public void clear(byte min) {
        // Lists whose priority number is greater than min are emptied and the rest are kept. The
        // discard list is built only if a hook is set at call time.
        LinkedList discardList = (discardHook != null) ? new LinkedList() : null;
        synchronized (lock) {
            changeClock++;
            // count is rebuilt from the lists that are kept.
            count = 0;
            for (int i = 0; i < byBase.length; i++) {
                if (byBase[i].getPriority() > min) {
                    byBase[i].clear(discardList);
                } else {
                    count += byBase[i].count;
                }
            }
            // Emptied lists now have deadline max, so byDeadline is rebuilt from byBase.
            sort();
        }

        // Hooks run after the lock is released, so other threads are not held up by hook code.
        if (discardList != null) {
            for (Iterator i = discardList.iterator(); i.hasNext(); ) {
                fireDiscardHook(i.next());
            }
        }
    }

    /**
     * Insertion sort by deadline. Ties keep byBase order because only a strictly smaller deadline
     * moves left.
     */
    private final void sort() {
        for (int i = 0; i < byDeadline.length; i++) {
            byDeadline[i] = byBase[i];
        }

        for (int i = 1; i < byDeadline.length; i++) {
            long newDeadline = byDeadline[i].getDeadline();
            for (int j = i - 1; j >= 0; j--) {
                if (newDeadline < byDeadline[j].getDeadline()) {
                    swap(byDeadline, j, j + 1);
                } else break;
            }
        }
    }

    private final void swap(QueueHead[] array, int a, int b) {
        QueueHead tmp = array[a];
        array[a] = array[b];
        array[b] = tmp;
    }

    public void setDiscardHook(DiscardHook hook) {
        synchronized (lock) { discardHook = hook; }
    }

    private void fireDiscardHook(Object o) {
        // Read once because the hook may be replaced concurrently. Exceptions are logged so the
        // remaining discarded items are still reported.
        DiscardHook d = discardHook;
        try {
            if (d != null) d.itemDiscarded(o);
        } catch (Throwable t) {
            LogSupport.exception(this, "fireDiscardHook", t, true);
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer(super.toString());
        buf.append(" [\n");
        for (int i = 0; i < byBase.length; i++) {
            buf.append("    ");
            buf.append(byBase[i].toString());
        }
        return buf.toString();
    }


    //  --------------------------------------------------------------------
    //  ----  Test Support :  Only used directly during development ;-)
    //  --------------------------------------------------------------------

    private void test() {
        populate();
        iterate();
        extract();
    }

    private void populate() {
        put((byte)3, "Pri 3 - 1");
        dump();
        put((byte)3, "Pri 3 - 2");
        dump();
        put((byte)3, "Pri 3 - 3");
        dump();
        // Sleeps past one 1000 ms increment. The priority 3 head's deadline is t + 3000, while the
        // priority 2 list, started 1200 ms later, gets t + 3200. Priority 3 stays first due and
        // evaluates at effective priority 2.
        try { Thread.sleep(1200L); } catch (InterruptedException ix) { }
        put((byte)2, "Pri 2 - 1");
        dump();
        put((byte)2, "Pri 2 - 2");
        dump();
        put((byte)1, "Pri 1 - 1");
        dump();
    }


    private void iterate() {
        Evaluator eval = new Evaluator()
            {
                public boolean eval(byte pri, Object o) {
                    System.out.println(pri + ": " + o);
                    return true;
                }
            };

        evaluate(eval);
    }

    private void extract() {
        while (!isEmpty()) {
            Object o = getFirst(true);
            System.out.println(o);
        }
    }

    private void dump() {
        System.out.println(count + " elements");
        System.out.println("  Queues:");
        for (int i = 0; i < byDeadline.length; i++) {
            System.out.println(
                "    Pri " + byDeadline[i].getPriority() +
                ", deadline " + byDeadline[i].getDeadline() +
                ", " + byDeadline[i].count + " items");
        }
    }

    public static void main(String args[]) {
        // Priorities 0..5 with a 1000 ms increment.
        new PriorityDeadlineQueue((byte)5, 1000L).test();
        System.exit(0);
    }

    public interface DiscardHook
    {
        void itemDiscarded(Object o);

    }

}
