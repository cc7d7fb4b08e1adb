package com.dormelio.groupware.agenda;

import java.io.IOException;
import java.util.zip.CRC32;

/**
 * A transfer of data that runs on its own thread. The thread reads the data
 * in blocks of the buffer size and writes each block on, keeping a CRC-32 of
 * all bytes written. When more than a window of bytes is unacknowledged, it
 * waits for the receiver to report how much it has received. At the end it
 * reports completion with the checksum, or cancellation, or the error that
 * stopped it, and then cleans up.
 * <P>
 * The type tells transfers apart: agenda uploads are of type 1.
 */
public abstract class Transfer
{
    /** Blocks that may be sent before an acknowledgement is awaited. */
    private static final int WINDOW_BLOCKS = 16;

    private Object object;
    private int type;
    private int bufferSize = 1024;
    private volatile long transferSize;
    private volatile long bytesTransfered;
    private volatile boolean canceled;
    private Thread thread;

    /**
     * Creates a transfer.
     *
     * @param object the object the transfer is for
     * @param type the transfer type
     */
    protected Transfer(Object object, int type)
    {
        this.object = object;
        this.type = type;
    }

    public Object getObject()
    {
        return object;
    }

    public int getType()
    {
        return type;
    }

    /**
     * Sets the size of the blocks read and written.
     */
    public void setBufferSize(int bufferSize)
    {
        this.bufferSize = bufferSize;
    }

    /**
     * Returns the number of bytes the transfer is expected to move.
     */
    public long getTransferSize()
    {
        return transferSize;
    }

    public void setTransferSize(long transferSize)
    {
        this.transferSize = transferSize;
    }

    /**
     * Returns the number of bytes written so far.
     */
    public long getBytesTransfered()
    {
        return bytesTransfered;
    }

    /**
     * Starts the transfer thread. A transfer that was cancelled before it
     * started does not run.
     */
    public synchronized void start()
    {
        if (thread != null || canceled) {
            return;
        }
        thread = new Thread(new Runnable() {
            public void run()
            {
                transfer();
            }
        }, "Transfer-" + type);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Asks the transfer to stop. A running transfer stops after its current
     * block and reports {@link #canceled()}; a wait for an acknowledgement is
     * interrupted.
     */
    public synchronized void cancel()
    {
        canceled = true;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void transfer()
    {
        CRC32 crc = new CRC32();
        byte[] buf = new byte[bufferSize];
        long acknowledged = 0;
        long window = (long) bufferSize * WINDOW_BLOCKS;
        boolean closed = false;

        try {
            int bytesRead;
            while (!canceled && (bytesRead = read(buf)) != -1) {
                write(buf, 0, bytesRead);
                crc.update(buf, 0, bytesRead);
                bytesTransfered += bytesRead;

                if (!canceled && bytesTransfered - acknowledged >= window) {
                    long received = waitFor();
                    // No progress means the request could not be sent or the wait was cut short.
                    if (received <= acknowledged && !canceled) {
                        throw new IOException("Transfer was not acknowledged");
                    }
                    acknowledged = received;
                }
            }

            closed = true;
            close();

            if (canceled) {
                canceled();
            } else {
                completed(crc.getValue());
            }
        } catch (IOException ex) {
            if (!closed) {
                try {
                    close();
                } catch (IOException ioe) {
                    // Ignore: the first error is the one reported
                }
            }
            error(ex);
        } finally {
            cleanup();
        }
    }

    /**
     * Reads the next block of data.
     *
     * @return the number of bytes read, or -1 at the end
     */
    public abstract int read(byte[] buffer) throws IOException;

    /**
     * Writes a block of data on.
     */
    public abstract void write(byte[] buffer, int offset, int length)
        throws IOException;

    /**
     * Waits until the receiver reports how many bytes it has received.
     *
     * @return the number of bytes received, or 0 if no report came
     */
    public abstract long waitFor();

    /**
     * Closes the data source.
     */
    public abstract void close() throws IOException;

    /**
     * Called when all data was written.
     *
     * @param crc32 the CRC-32 of all bytes written
     */
    public abstract void completed(long crc32) throws IOException;

    /**
     * Called when the transfer stopped because it was cancelled.
     */
    public abstract void canceled() throws IOException;

    /**
     * Called when the transfer stopped on an error.
     */
    public abstract void error(IOException exception);

    /**
     * Called last, however the transfer ended.
     */
    public abstract void cleanup();
}
