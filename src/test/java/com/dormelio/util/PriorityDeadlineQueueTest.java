/*
 * Checks two things. Entries come out of the queue with the lowest priority number first, and
 * equal priorities come out in the order they were put in. Removed entries go back to the shared
 * ObjectPool of the nested QueueEntry class, and the priority of a long-waiting head drops to 0.
 */
package com.dormelio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PriorityDeadlineQueueTest {
    @Test
    public void lowerPriorityNumberComesFirstAndEntriesArePooled() {
        PriorityDeadlineQueue queue = new PriorityDeadlineQueue((byte) 5, 1000L);
        queue.put((byte) 3, "three");
        queue.put((byte) 1, "one");
        // The two priority-2 entries are expected back in insertion order, two-a before two-b.
        queue.put((byte) 2, "two-a");
        queue.put((byte) 2, "two-b");

        assertEquals("one", queue.getFirst(true));
        assertEquals("two-a", queue.getFirst(true));
        assertEquals("two-b", queue.getFirst(true));
        assertEquals("three", queue.getFirst(true));
        assertTrue(queue.isEmpty());
        // A free count above zero after draining shows that getFirst(true) handed the removed
        // entries back to the pool kept for their class.
        assertTrue(ObjectPool.getInstance(findEntryClass()).getFreeCount() > 0);
    }

    /**
     * The entry class is private to the queue, so it is found by reflection from its simple name
     * and the test fails if it is renamed.
     */
    private static Class findEntryClass() {
        for (Class c : PriorityDeadlineQueue.class.getDeclaredClasses()) {
            if (c.getSimpleName().equals("QueueEntry")) {
                return c;
            }
        }
        throw new AssertionError("no QueueEntry");
    }

    @Test
    public void longWaitingHeadAgesToPriorityZero() {
        PriorityDeadlineQueue queue = new PriorityDeadlineQueue((byte) 5, 1000L);
        queue.put((byte) 4, "four");
        // 200 s later the head has aged far past priority 0.
        assertEquals(0, queue.getEffectivePriority(System.currentTimeMillis() + 200000L));
    }
}
