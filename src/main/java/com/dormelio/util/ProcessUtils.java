package com.dormelio.util;

import com.dormelio.util.log.LogSupport;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * A set of utilities to assist with gathering the output of external
 * processes started through the {@link Runtime} API.
 */
public class ProcessUtils
{
    /**
     * Constant indicating that there should be no timeout waiting for
     * process completion.
     */
    public static final long NO_TIMEOUT = -1L;

    /**
     * Completion status returned if a process times out.
     */
    public static final int STATUS_TIMEOUT = Integer.MIN_VALUE;

    /**
     * Completion status returned if the process tracking was interrupted.
     */
    public static final int STATUS_INTERRUPTED = Integer.MIN_VALUE + 1;

    /**
     * Execute the specified command and wait for execution to complete.
     * Standard output and standard error are collected into the specified
     * {@link StringBuffer}s if not null, null otherwise.
     *
     * @param command the command to execute.
     * @param standardOut holder for standard output or null.
     * @param standardError holder for standard error output or null.
     * @param timeout the number of milliseconds to wait for command
     * completion, or {@link #NO_TIMEOUT} to wait indefinitely.
     * @param kill if true the process will be killed if the timeout expires.
     * @return the process completion status, {@link #STATUS_TIMEOUT} if the
     * process times out, or {@link #STATUS_INTERRUPTED} if the process
     * tracking was interrupted abnormally.
     * @throws IOException if any I/O error occurs.
     */
    public static int exec(String[] command, StringBuffer standardOut,
                           StringBuffer standardError, long timeout,
                           boolean kill) throws IOException
    {
        // Hands off at once to a tracker that drains both streams on daemon threads, so output
        // filling the pipe cannot stall the child.
        Process p = Runtime.getRuntime().exec(command);
        return getProcessOutput(p, standardOut, standardError, timeout, kill);
    }

    /**
     * Execute the specified command without collecting output or enforcing
     * a maximum duration.
     *
     * @param command the command to execute.
     * @return the process completion status, {@link #STATUS_INTERRUPTED}
     * if the process tracking was interrupted abnormally.
     * @throws IOException if any I/O error occurs.
     */
    public static int exec(String[] command) throws IOException
    {
        // No timeout; output is still read and discarded.
        return exec(command, null, null, NO_TIMEOUT, false);
    }

    /**
     * Drains the standard output/error streams of the process and waits
     * for the process to exit normally or the timeout to elapse.
     *
     * @param proc the process to wait for.
     * @param standardOut a buffer for standard output or null.
     * @param standardError a buffer for standard error output or null.
     * @param timeout the maximum number of milliseconds to wait for completion
     * or {@link #NO_TIMEOUT} to wait indefinitely.
     * @param killOnTimeout if true, and the specified timeout elapses before
     * the process has completed execution the process is killed.
     * @return the process completion status, {@link #STATUS_TIMEOUT} if a
     * timeout occurred, or {@link #STATUS_INTERRUPTED} if the process tracking
     * was interrupted abnormally.
     */
    public static int getProcessOutput(
        Process proc, StringBuffer standardOut,
        StringBuffer standardError, long timeout,
        boolean killOnTimeout)
    {
        // waitForOutput is true, so the buffers are complete when the status returns, within the 2
        // s drain budget.
        ProcessTracker t = new ProcessTracker(proc, standardOut, standardError);
        t.start();
        return t.waitFor(timeout, killOnTimeout, true);
    }

    /**
     * Drains the standard output/error streams of the process and waits
     * for the process to exit normally or the timeout to elapse.
     * The process is killed if the timeout expires.
     *
     * @param proc the process to wait for.
     * @param standardOut a buffer for standard output or null.
     * @param standardError a buffer for standard error output or null.
     * @param timeout the maximum number of milliseconds to wait for completion
     * or {@link #NO_TIMEOUT} to wait indefinitely.
     * @return the process completion status, {@link #STATUS_TIMEOUT} if a
     * timeout occurred, or {@link #STATUS_INTERRUPTED} if the process tracking
     * was interrupted abnormally.
     */
    public static int getProcessOutput(
        Process proc, StringBuffer standardOut,
        StringBuffer standardError, long timeout)
    {
        return getProcessOutput(proc, standardOut, standardError, timeout, true);
    }

    /**
     * Waits for the process to exit normally or the timeout to elapse.
     *
     * @param proc the process to wait for.
     * @param timeout the maximum number of milliseconds to wait for completion
     * or {@link #NO_TIMEOUT} to wait indefinitely.
     * @param killOnTimeout if true, and the specified timeout elapses before
     * the process has completed execution the process is killed.
     * @return the process completion status, {@link #STATUS_TIMEOUT} if a
     * timeout occurred, or {@link #STATUS_INTERRUPTED} if the process tracking
     * was interrupted abnormally.
     */
    public static int waitFor(Process proc, long timeout, boolean killOnTimeout)
    {
        // The cast selects the OutputHandler constructor; both streams are still read and
        // discarded. waitForOutput is false, so the drainer threads are not joined.
        ProcessTracker t = new ProcessTracker(proc, (OutputHandler)null, null);
        t.start();
        return t.waitFor(timeout, killOnTimeout, false);
    }

    /**
     * Drains the standard output/error streams of the process, passing the
     * output to an optional handler.
     *
     * @param proc the process to track.
     * @param standardOut a handler for standard output or null.
     * @param standardError a handler for standard error output or null.
     */
    public static void trackProcessOutput(
        Process proc, OutputHandler standardOut,
        OutputHandler standardError)
    {
        // Returns at once; the daemon drainers run until the streams end.
        new ProcessTracker(proc, standardOut, standardError).start();
    }

    /**
     * Drains the standard output/error streams of the process, passing the
     * output to an optional handler.  In addition allows the caller to specify
     * a timeout and whether or not the process should be killed on timeout.
     *
     * @param proc the process to track.
     * @param standardOut a handler for standard output or null.
     * @param standardError a handler for standard error output or null.
     * @param timeout the maximum number of milliseconds to wait for completion
     * or {@link #NO_TIMEOUT} to wait indefinitely.
     * @param killOnTimeout if true, and the specified timeout elapses before
     * the process has completed execution the process is killed.
     * @return the process completion status, {@link #STATUS_TIMEOUT} if a
     * timeout occurred, or {@link #STATUS_INTERRUPTED} if the process tracking
     * was interrupted abnormally.
     */
    public static int trackProcessOutput(
        Process proc, OutputHandler standardOut,
        OutputHandler standardError, long timeout,
        boolean killOnTimeout)
    {
        ProcessTracker t = new ProcessTracker(proc, standardOut, standardError);
        t.start();
        return t.waitFor(timeout, killOnTimeout, true);
    }

    /**
     * Discard all process output.
     */
    public static void ignoreProcessOutput(Process proc)
    {
        // Output is read even when ignored, so the child is not blocked on a full pipe.
        if (UtilDebug.PROCESS_OUTPUT.show())
        {
            debugProcessOutput(proc);
        }
        else
        {
            trackProcessOutput(proc, null, null);
        }
    }

    /**
     * Route process output to the application log.
     */
    public static void debugProcessOutput(Process proc)
    {
        // One handler serves both drainer threads, and the synchronized block keeps their log
        // calls apart. Each chunk of up to 1024 bytes is decoded on its own with the default
        // charset, so a line may be logged in pieces.
        OutputHandler debugOutput = new OutputHandler()
        {
            public void start()
            {
            }

            public void outputReceived(byte[] b, int off, int len)
            {
                synchronized (this)
                {
                    LogSupport.message(new String(b, off, len));
                }
            }

            public void stop()
            {
            }
        };

        trackProcessOutput(proc, debugOutput, debugOutput);
    }

    /**
     * Tests to see if the specified process is currently running by
     * accessing the exit value of the process.  This is based on behavior
     * documented in the JDK API specifying that {@link Process#exitValue}
     * will throw an {@link IllegalThreadStateException} if the subprocess
     * represented by a Process object has not yet terminated.
     * This method serves to enapsulate the assumption of using that behavior
     * for determining if the underlying process is still running.
     *
     * @param proc the Process object to check.
     * @return true if the process has yet to terminate, false otherwise.
     */
    public static boolean isProcessRunning(Process proc)
    {
        boolean result;
        try
        {
            proc.exitValue();
            result = false;
        }
        catch (IllegalThreadStateException ex)
        {
            result = true;
        }

        return result;
    }

    /**
     * A simple stand-alone ProcessOutput handler that collects data from
     * the stream to a local StringBuffer.
     */
    public static class StringOutputHandler implements OutputHandler
    {
        private StringBuffer result = null;
        private final CharsetDecoder decoder = Charset.defaultCharset().newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
        private ByteBuffer pending = ByteBuffer.allocate(0);

        /**
         * Constructs a handler to output to the specified buffer.
         *
         * @param buf the buffer for output.
         */
        public StringOutputHandler(StringBuffer buf)
        {
            result = buf;
        }

        public void start()
        {
        }

        public void outputReceived(byte[] b, int off, int len)
        {
            // Decoded with the platform default charset; the bytes of a character split between
            // chunks wait for the next chunk. Zero-length chunks and a null buffer are ignored.
            if (result != null && len > 0)
            {
                ByteBuffer in = ByteBuffer.allocate(pending.remaining() + len);
                in.put(pending).put(b, off, len).flip();
                CharBuffer out = CharBuffer.allocate(in.remaining());
                decoder.decode(in, out, false);
                result.append(out.flip());
                pending = in;
            }
        }

        public void stop()
        {
            // Bytes left at the end of the stream are decoded as they are.
            if (result != null && pending.hasRemaining())
                result.append(new String(pending.array(), pending.position(), pending.remaining()));
        }

        public String toString()
        {
            return (result == null) ? "" : result.toString();
        }
    }

    /**
     * A generic handler interface notified of events as the output from
     * the process is drained off of the stream.
     */
    public interface OutputHandler
    {
        /** Notification that output reception is starting. */
        void start();

        /**
         * Notification that output was received.  Note that the data is
         * typically passed to this routine as bytes as the encoding for
         * the output data is not known, and in some cases may not have
         * a correlative character encoding.
         *
         * @param b the buffer holding the bytes to be output.
         * @param off the offset from the start of the array.
         * @param len the number of bytes.
         */
        void outputReceived(byte[] b, int off, int len);

        /** Notification that output reception is complete. */
        void stop();
    }

    /**
     * Stream drainer executes as a daemon thread to drain standard
     * output/error streams in support of a {@link ProcessTracker}.
     */
    public static class StreamDrainer extends WorkerThread
    {
        InputStream istrm = null;
        OutputHandler handler = null;

        /**
         * Construct a stream drainer.
         *
         * @param is the input stream.
         * @param h the sink for the stream data.
         */
        public StreamDrainer(InputStream is, OutputHandler h)
        {
            // Daemon, so a drainer blocked in read cannot keep the JVM alive.
            super("Process Output Stream Drainer", 6);
            setDaemon(true);
            istrm = is;
            handler = h;
        }

        public void run()
        {
            // A null stream returns before start, so the handler then gets neither start nor stop.
            if (istrm == null)
                return;

            byte[] buf = new byte[1024];
            int nRead;

            try
            {
                if (handler != null)
                    handler.start();

                do
                {
                    // read blocks until data or end of stream; the interrupt flag is only checked
                    // between reads. -1 ends the loop, and 0-byte reads are not passed on.
                    nRead = istrm.read(buf);
                    if (nRead < 0)
                        break;
                    if (handler != null && (nRead > 0))
                    {
                        handler.outputReceived(buf, 0, nRead);
                    }
                }
                while (!Thread.currentThread().isInterrupted());
            }
            catch (EOFException eofx)
            {
                //  Normal way to exit.
            }
            catch (IOException io)
            {
                //  Normal way to exit upon interruption.
            }
            catch (Throwable t)
            {
                LogSupport.exception(this, "run", t, true);
            }
            finally
            {
                // The stream is closed whatever ended the loop, and stop still follows after an
                // exception.
                try
                {
                    istrm.close();
                }
                catch (IOException iox)
                {
                    //  Deliberately ignored.
                }

                if (handler != null)
                    handler.stop();
            }
        }
    }

    /**
     * Class to drain a process of standard output and standard error.
     * All output is drained from the process on two daemon threads,
     * particularly useful for <i>ignoring</i> process output.  It is
     * also useful for processing output of all but trivial length, as
     * must be done before {@link Process#waitFor} can succeed.
     */
    public static class ProcessTracker
    {
        private StreamDrainer outDrainer;
        private StreamDrainer errDrainer;
        private Process proc;
        private volatile boolean timedOut = false;

        /**
         * Create a tracker to drain the process output completely.
         * Note that the tracker will not execute until the start method
         * is called.
         *
         * @param p the Process to drain.
         * @param standardOut the process' standard output.
         * @param standardError the process' standard error output.
         * @see #start
         */
        public ProcessTracker(Process p,
                              OutputHandler standardOut,
                              OutputHandler standardError)
        {
            proc = p;
            init(standardOut, standardError);
        }

        /**
         * Create a tracker to collect the process' output.
         * Note that the tracker will not execute until the start method
         * is called.
         *
         * @param p the Process toi drain.
         * @param standardOut a buffer for the process' standard output or null.
         * @param standardError a buffer for the process' standard error
         * output or null.
         * @see #start
         */
        public ProcessTracker(Process p,
                              StringBuffer standardOut,
                              StringBuffer standardError)
        {
            proc = p;

            OutputHandler outHandler = null;
            if (standardOut != null)
                outHandler = new StringOutputHandler(standardOut);
            OutputHandler errHandler = null;
            if (standardError != null)
                errHandler = new StringOutputHandler(standardError);

            init(outHandler, errHandler);
        }

        /**
         * The drainers are created but not started; start() launches both.
         */
        private void init(OutputHandler outHandler, OutputHandler errHandler)
        {
            outDrainer = new StreamDrainer(proc.getInputStream(), outHandler);
            errDrainer = new StreamDrainer(proc.getErrorStream(), errHandler);
        }

        /** Start the tracking threads. */
        public void start()
        {
            outDrainer.start();
            errDrainer.start();
        }

        /** Kill the process being tracked. */
        public synchronized void kill()
        {
            // Destroys only a process that has not exited. Synchronized on the tracker, the
            // monitor the watchdog already holds when it calls here.
            if (isProcessRunning(proc))
                proc.destroy();
        }

        /**
         * Wait for the process to exit normally or the timeout to elapse.
         *
         * @param timeout the maximum number of milliseconds to wait for completion
         * or {@link #NO_TIMEOUT} to wait indefinitely.
         * @param killOnTimeout if true, and the specified timeout elapses before
         * the process has completed execution the process is killed.
         * @param waitForOutput Wait up to 2 seconds for the stream threads
         * to complete.
         * @return the process completion status, {@link #STATUS_TIMEOUT} if a
         * timeout occurred, or {@link #STATUS_INTERRUPTED} if the process tracking
         * was interrupted abnormally.
         */
        public int waitFor(long timeout, final boolean killOnTimeout, boolean waitForOutput)
        {
            int status = Integer.MAX_VALUE;
            Thread instigator;
            WorkerThread timer = null;

            // Only a positive timeout arms the watchdog; 0 and NO_TIMEOUT both wait without limit.
            if (timeout > 0L)
            {
                //  Need to keep track of the calling thread and create a
                //  timer to enforce the timeout.  This reduces this method to
                //  invoking Process.waitFor unless a timeout is enforced.
                //  Note that this method will only be interrupted if the
                //  Process.waitFor() method throws an InterruptedException.
                //  In that event the input stream drainers have already been
                //  interrupted so we are under less pressure to interrupt them.
                instigator = Thread.currentThread();
                final long finalTimeout = timeout;

                timer = new WorkerThread("Process Utils Watchdog Thread")
                {
                    public void run()
                    {
                        watchdog(instigator, finalTimeout, killOnTimeout);
                    }
                };

                timer.setDaemon(true);
                timer.start();
            }

            try
            {
                //  If this method is interrupted then we don't care anymore
                //  about stream draining and there was an interrupted exit
                //  irrespective of the timeout thread.
                status = proc.waitFor();

                // Shares the tracker monitor with the watchdog, so the watchdog has either fired
                // already or will see this interrupt and give up. Thread.interrupted() also clears
                // an interrupt from a watchdog that fired just as waitFor returned, so the joins
                // below are not cut short.
                synchronized (this)
                {
                    if (timer != null && !Thread.interrupted() && timer.isAlive())
                    {
                        timer.interrupt();
                    }
                }

                if (waitForOutput)
                {
                    //  Two seconds seems fairly reasonable to give the
                    //  drainers a chance to exit.
                    final long DRAIN_TIMEOUT = 2000L;
                    // Both joins share one 2000 ms budget: if the first join takes 1500 ms, the
                    // second gets about 500.
                    long waitEndTime = System.currentTimeMillis() + DRAIN_TIMEOUT;

                    outDrainer.join(waitEndTime - System.currentTimeMillis());
                    // join(0) waits without limit, so the remainder is floored at 1 ms.
                    errDrainer.join(Math.max(1L, waitEndTime - System.currentTimeMillis()));
                    // Drainers still running after the budget are interrupted and stop after their
                    // current read returns.
                    if (outDrainer.isAlive())
                        outDrainer.interrupt();
                    if (errDrainer.isAlive())
                        errDrainer.interrupt();
                }
            }
            catch (InterruptedException iex)
            {
                // Reached when the watchdog or any other thread interrupts this one; the timedOut
                // check below decides which status is returned.
                status = STATUS_INTERRUPTED;

                synchronized (this)
                {
                    if (timer != null && timer.isAlive())
                    {
                        timer.interrupt();
                    }
                }
            }

            // A timeout takes precedence over both the exit status and STATUS_INTERRUPTED.
            if (timedOut)
            {
                return STATUS_TIMEOUT;
            }

            return status;
        }

        private void watchdog(Thread instigator, long timeout, boolean killOnTimeout)
        {
            try
            {
                // An interrupt from waitFor ends this sleep early.
                Thread.sleep(timeout);
                synchronized (ProcessTracker.this)
                {
                    // Covers an interrupt that arrives after the sleep ended, while this thread
                    // waited for the monitor.
                    if (Thread.interrupted())
                        return;

                    // Set before the caller is interrupted so its catch path returns
                    // STATUS_TIMEOUT.
                    timedOut = true;

                    if (instigator.isAlive())
                        instigator.interrupt();

                    if (killOnTimeout)
                        kill();
                }
            }
            catch (InterruptedException iex)
            {
                //  Clear, we were interrupted and this timer thread is exiting.
            }
        }
    }
}
