/*
 * Checks the timer in three ways: a repeating timer that ticks until it is cancelled, a one-shot
 * timer that runs exactly once, a cancel that comes before the due time, and a TimerQueue whose
 * shutdown releases every thread blocked in its run loop.
 */
package com.dormelio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class LightweightTimerTest {
    @Test
    public void repeatsUntilCancelledAndOnceRunsOnce() throws Exception {
        final AtomicInteger ticks = new AtomicInteger();
        // Waiting on a latch of three ticks makes the test wait for real ticks instead of guessing
        // a sleep long enough for them.
        final CountDownLatch three = new CountDownLatch(3);
        LightweightTimer every = new LightweightTimer(new Runnable() {
            public void run() {
                ticks.incrementAndGet();
                three.countDown();
            }
        });
        every.scheduleEvery(20);
        assertTrue(three.await(5, TimeUnit.SECONDS));
        assertTrue(every.cancel());
        int after = ticks.get();
        Thread.sleep(100);
        // One extra tick is allowed, so a run that was already under way when cancel returned does
        // not fail the check.
        assertTrue(ticks.get() <= after + 1);
        assertFalse(every.isScheduled());

        final AtomicInteger once = new AtomicInteger();
        LightweightTimer timer = new LightweightTimer((byte) 2, new Runnable() {
            public void run() {
                once.incrementAndGet();
            }
        });
        timer.scheduleIn(10);
        // This is checked straight after scheduleIn, long before the 300 ms sleep that lets the 10
        // ms delay pass and the task run.
        assertTrue(timer.isScheduled());
        Thread.sleep(300);
        assertEquals(1, once.get());
        // A one-shot timer no longer reports itself scheduled once its single run is over.
        assertFalse(timer.isScheduled());
    }

    @Test
    public void cancelBeforeDueStopsTheRun() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        LightweightTimer timer = new LightweightTimer(new Runnable() {
            public void run() {
                runs.incrementAndGet();
            }
        });
        timer.scheduleIn(100);
        assertTrue(timer.cancel());
        // cancel returns true only when it removed a pending run, so a second cancel on the same
        // timer reports false.
        assertFalse(timer.cancel());
        Thread.sleep(300);
        assertEquals(0, runs.get());
    }

    @Test
    public void shutdownWakesEveryWaitingRunner() throws Exception {
        // The three runner threads all block inside queue.run(). Each one must return within 2 s
        // of shutdown, or the isAlive check fails.
        final TimerQueue queue = new TimerQueue();
        Thread[] runners = new Thread[3];
        for (int i = 0; i < runners.length; i++) {
            runners[i] = new Thread() {
                public void run() {
                    queue.run();
                }
            };
            runners[i].start();
        }
        Thread.sleep(200);
        queue.shutdown();
        for (Thread runner : runners) {
            runner.join(2000);
            assertFalse(runner.isAlive());
        }
    }
}
