/*
 * Runs a counting Operation to its three possible ends, finished, canceled and error, and checks
 * which listener callback fires and what state the operation is left in. A latch holds the count
 * at step 2, so a cancel or a failure always lands while perform is still running.
 */
package com.dormelio.util.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class OperationTest {
    /** Counts to its size, failing at "fail" steps; checks for cancel at every step. */
    private static class Counting extends Operation {
        /**
         * The gate stops perform at step 2 until the test opens it, so a cancel issued after start
         * is already in place when counting goes on.
         */
        final CountDownLatch gate = new CountDownLatch(1);
        /**
         * A fail of -1 never matches, because the step counter starts at 1.
         */
        final long fail;

        Counting(long size, long fail) {
            super("obj", "count", size);
            this.fail = fail;
        }

        protected void perform() throws OperationProgressException {
            for (long i = 1; i <= getSize(); i++) {
                if (i == 2) {
                    try {
                        // The wait is bounded, so perform goes on after 5 s even if the gate is
                        // never opened.
                        gate.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException ex) {
                        throw new OperationProgressException("interrupted");
                    }
                }
                // The cancel check comes before both the failure check and setProgressSize, so a
                // cancel made during the wait is seen before step 2 records any progress.
                checkCanceled();
                if (i == fail) {
                    throw new OperationProgressException("failed at " + i);
                }
                setProgressSize(i);
            }
        }
    }

    private static String endOf(final Counting op, boolean cancel) throws Exception {
        // A one-element array lets the anonymous listener store which end it saw, because a
        // captured local cannot be reassigned.
        final String[] end = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        op.addOperationListener(new OperationAdapter() {
            public void progressFinished(OperationEvent e) { end[0] = "finished"; done.countDown(); }
            public void progressCanceled(OperationEvent e) { end[0] = "canceled"; done.countDown(); }
            public void progressError(OperationEvent e) { end[0] = "error"; done.countDown(); }
        });
        op.start();
        if (cancel) {
            op.cancel();
        }
        // The gate opens only after the optional cancel, so the order of cancel and step 2 is
        // fixed on every run.
        op.gate.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(op.isFinished());
        return end[0];
    }

    @Test
    public void endsFinishedCanceledOrInError() throws Exception {
        Counting ok = new Counting(3, -1);
        assertEquals("finished", endOf(ok, false));
        // A run that finishes reports progress equal to its size, 3.
        assertEquals(3, ok.getProgressSize());

        Counting canceled = new Counting(3, -1);
        assertEquals("canceled", endOf(canceled, true));
        assertTrue(canceled.isCanceled());

        Counting failed = new Counting(3, 2);
        assertEquals("error", endOf(failed, false));
        // getError returns the exception that perform threw at step 2.
        assertEquals("failed at 2", failed.getError().getMessage());
    }
}
