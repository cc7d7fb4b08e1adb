package com.dormelio.utility;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Static helpers for waiting on processes and collecting their output.
 */
public class ProcessUtils {
    /**
     * Start collecting a running Process object's standard output and error
     * stream contents on background threads, then wait for the process to
     * finish, but no more than a specified amount of time. Output from
     * each stream is accumulated in its own StringBuffer.
     * <p>
     * If the timeout expires, the waiting thread is interrupted and the
     * process is destroyed if it is still running.
     *
     * @param  proc    Process object with streams to be read.
     * @param  stdout  optional StringBuffer for collecting standard output or
     *                 null if standard output is not to be read.
     * @param  stderr  optional StringBuffer for collecting standard error or
     *                 null if standard error is not to be read.
     * @param  timeout number of milliseconds to wait. If 0 or
     *                 negative, this method does not time-out.
     * @return  integer exit status of the process, or {@code Integer.MIN_VALUE}
     *          if the wait was interrupted (e.g. by the timeout).
     */
    public static int getProcessOutput(final Process proc,
                                       StringBuffer stdout, StringBuffer stderr,
                                       final long timeout) {
        StreamDrainer    outStrm = null;
        StreamDrainer    errStrm = null;
        int              status;
        final Thread     instigator;
        Thread           timer = null;

        proc.getInputStream();
        if (stdout != null) {
            outStrm = new StreamDrainer(proc.getInputStream(), stdout);
            outStrm.start();
        }
        if (stderr != null) {
            errStrm = new StreamDrainer(proc.getErrorStream(), stderr);
            errStrm.start();
        }
        status = Integer.MAX_VALUE; // as close to unknown as can be
        if (timeout > 0) {
            instigator = Thread.currentThread();
            timer = new Thread("ProcessUtils Watchdog Thread") {
                public void run() {
                    try {
                        Thread.sleep(timeout);
                        synchronized (this) {
                            if (!isInterrupted()) {
                                instigator.interrupt();
                                if (isProcessRunning(proc)) {
                                    proc.destroy();
                                }
                            }
                        }
                    } catch (InterruptedException intx) {
                        // Don't care
                    }
                }
            };
            timer.start();
        }
        try {
            status = proc.waitFor();
            try {
                if (outStrm != null) outStrm.join();
                if (errStrm != null) errStrm.join();
            } catch (InterruptedException jex) {
                Thread.currentThread().interrupt();
            }
        } catch (InterruptedException iex) {
            status = Integer.MIN_VALUE;
        }
        if (timer != null) {
            synchronized (timer) {
                if (timer.isAlive() && !Thread.interrupted()) {
                    timer.interrupt();
                }
            }
        }
        return status;
    }

    /**
     * Return true if a Process is still running. There is no way to
     * query a process for its status, so we call exitValue() inside a
     * try-catch to find out.
     *
     * @param  proc process to question
     * @return  true if process is still running
     */
    public static boolean isProcessRunning(Process proc) {
        boolean  result;
        try {
            proc.exitValue();
            result = false;
        } catch (IllegalThreadStateException ex) { // not yet completed!
            result = true;
        }
        return result;
    }

    /**
     * A thread that drains a stream from a running process -- normally its
     * stdout or stderr -- into a StringBuffer, and closes the stream when
     * done.
     */
    public static class StreamDrainer extends Thread {
        InputStream  istrm = null;
        StringBuffer result = null;

        /**
         * Create a stream drainer running on its own thread. Its
         * input is collected in a StringBuffer specified during
         * this construction. The thread is not started by this
         * constructor.
         *
         * @param istrm InputStream to read and collect
         * @param result StringBuffer to contain collected inputs
         */
        public StreamDrainer(InputStream istrm, StringBuffer result) {
            super("Process Output Stream Drainer");
            this.istrm = istrm;
            this.result = result;
        }

        /**
         * Read the stream until end of stream, an I/O error, or an
         * interrupt, appending the data to the result buffer, then
         * close the stream.
         */
        public void run() {
            if (istrm == null) return;

            Reader reader = new InputStreamReader(istrm);
            char buf[] = new char[1024];
            int nRead;

            try {
                do {
                    nRead = reader.read(buf);
                    if (nRead < 0) break;
                    if (result != null && nRead > 0) {
                        result.append(buf, 0, nRead);
                    }
                } while (!Thread.currentThread().isInterrupted());
            } catch (EOFException eofx) {  // fall through below
            } catch (IOException iox) {    // fall through below
            } finally {
                try {
                    istrm.close();
                } catch (IOException iox) {}
            }
        }
    }
    
    /**
     * Wait for a process to finish, but no more than a specified amount of
     * time, optionally destroying it when the timeout expires.
     *
     * @return exit status of the process, or {@code Integer.MIN_VALUE} if the
     *         wait was interrupted.
     */
    public static int waitFor(final Process proc, final long timeout, final boolean kill)
    {
        int status;
        final Thread instigator;
        Thread timer = null;
        
        status = Integer.MAX_VALUE; // as close to unknown as can be
        if (timeout > 0)
        {
            instigator = Thread.currentThread();
            timer = new Thread("ProcessUtils Watchdog Thread")
            {
                public void run()
                {
                    try {
                        Thread.sleep(timeout);
                        synchronized (this)
                        {
                            if (!isInterrupted())
                            {
                                instigator.interrupt();
                                if (kill && isProcessRunning(proc))
                                {
                                    proc.destroy();
                                }
                            }
                        }
                    } 
                    catch (InterruptedException intx) {
                        // Don't care
                    }
                }
            };
            timer.setDaemon(true);
            timer.start();
        }
        try {
            status = proc.waitFor();
        } catch (InterruptedException iex) {
            status = Integer.MIN_VALUE;
        }
        if (timer != null) 
        {
            synchronized (timer)
            {
                if (timer.isAlive() && !Thread.interrupted())
                {
                    timer.interrupt();
                }
            }
        }
        return status;
    }
}
