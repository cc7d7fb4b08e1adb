/*
 * Runs one non-blocking NIO selector thread that accepts client socket connections on a
 * configurable TCP port, splits incoming bytes into length-prefixed packets and streams queued
 * output back with ack requests. setAttendeePort must be called first: it opens the selector,
 * binds the server channel (searching upward for a free port) and starts the thread. For each
 * complete packet the selector thread appends work to a per-connection queue and hands the
 * connection to a pool of up to MAX_WORKERS WorkerThreads, which call processChannelInput under
 * workerLock. Output is driven by OP_WRITE interest: other threads call startOutput to set it, and
 * performOutput refills the output buffer and clears it when nothing is left or the ack window is
 * closed. ioLock keeps port changes and shutdown from overlapping the selector loop's key
 * handling.
 */
package com.dormelio.groupware.module.contentcapture;

import com.dormelio.thinClient.AttendeeIOPacketUtils;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class AttendeeIO
    extends Thread
{
    /**
     * Port used when setAttendeePort is given 0, and by setDefaultAttendeePort.
     */
    public static final int DEFAULT_ATTENDEE_PORT = 8081;
    /**
     * Upper bound on the worker threads queueWork will create; beyond it, new work waits until a
     * busy worker frees up.
     */
    public static final int MAX_WORKERS = 5;
    public static final int INPUT_BUFFER_SIZE = 4096;
    public static final int OUTPUT_BUFFER_SIZE = 65536;
    /**
     * Bytes kept free at the end of the output buffer during refill, leaving room for the ack
     * request packet that performOutput appends after the data.
     */
    public static final int BUFFER_PAD = 2048;

    /**
     * Stays -1 until setAttendeePort runs; if every bind attempt fails it ends one past the last
     * port tried.
     */
    private static int attendeePort = -1;
    /**
     * Shared formatter; SimpleDateFormat is not thread-safe, so decodeTime locks on it.
     */
    private static DateFormat formatDate =
        new SimpleDateFormat("yyyy MMM dd HH:mm:ss", Locale.US);
    private static ServerSocketChannel ssc = null;
    private static Selector selector = null;
    /**
     * Guards the selector's key set, ssc and running across setAttendeePort, stopRun, cleanup and
     * the selector loop's key processing.
     */
    private static Object ioLock = new Object() {
    };
    private static AttendeeIO instance = null;
    private static boolean running = false;
    /**
     * Maps each client SelectionKey to its ClientConnection; acceptConnection fills it, queueWork
     * and performOutput read it, and run removes a key after an IOException.
     */
    private static Hashtable selectionMap = new Hashtable();

    /**
     * Per-connection FIFO of ClientWork; an entry exists only while that connection has pending
     * packets, and its presence tells queueWork the connection is already scheduled.
     */
    private Hashtable connectionWorkQueues = new Hashtable();
    /**
     * Connections waiting for a worker, newest at the front; a worker removes a connection when it
     * takes it, so a connection is never both listed here and held by a worker.
     */
    private LinkedList connectionWork = new LinkedList();
    /**
     * Holds the channel accepted most recently; stopRun closes it.
     */
    private SocketChannel socketChannel = null;
    /**
     * Guards connectionWorkQueues, connectionWork, waitingThreads, workingThreads and
     * workerNumber, and is held while a worker processes a packet.
     */
    private Object workerLock = new Object() {
    };
    /**
     * Idle workers blocked in wait(); queueWork wakes the first one.
     */
    private LinkedList waitingThreads = new LinkedList();
    private LinkedList workingThreads = new LinkedList();
    /**
     * Counter used only to number the names of new workers.
     */
    private int workerNumber = 1;
    private ThreadGroup threadGroup = 
        new ThreadGroup("Connection Worker Pool");

    // -------------------------------------------------------------------------
    // AttendeeIO constructor
    // -------------------------------------------------------------------------
    private AttendeeIO()
    {
        // Daemon, so the selector thread does not by itself keep the JVM alive.
        setDaemon(true);
        setName("AttendeeIO Selector Thread");
    }

    // -------------------------------------------------------------------------
    // getInstance
    // -------------------------------------------------------------------------
    public static AttendeeIO getInstance()
    {
        // Creates the single instance lazily; the thread itself is started by setAttendeePort, not
        // here.
        if (instance == null)
        {
            instance = new AttendeeIO();
        }
        return instance;
    }

	public int busyConnectionCount() {
		// Counts connections still waiting for a worker, not ones a worker is already processing.
		return connectionWork.size();
	}

    // -------------------------------------------------------------------------
    // isRunning
    // -------------------------------------------------------------------------
    public static boolean isRunning()
    {
        // True once setAttendeePort has started the thread, until stopRun is called or select
        // fails.
        return (running && instance != null);
    }

    // -------------------------------------------------------------------------
    // getAttendeePort
    // -------------------------------------------------------------------------
    public static int getAttendeePort()
    {
        return attendeePort;
    }

    // -------------------------------------------------------------------------
    // setAttendeePort
    // -------------------------------------------------------------------------
    public static void setAttendeePort(int newAttendeePort, int searchLimit)
    {
        int oldAttendeePort = attendeePort;

        // 0 selects the default port, so setAttendeePort(0, 3) first tries 8081.
        if (newAttendeePort == 0)
        {
            attendeePort = DEFAULT_ATTENDEE_PORT;
        }
        else
        {
            attendeePort = newAttendeePort;
        }

        // Asking for the port already in use does nothing, and the existing server channel keeps
        // serving.
        if (attendeePort == oldAttendeePort)
        {
            return;
        }

        synchronized (ioLock)
        {
            try
            {
                if (instance == null)
                {
                    getInstance();
                }
                // The selector is created on the first port change and reused for later rebinds.
                if (selector == null)
                {
                    selector = Selector.open();
                }
                
                // First make sure we don't have a previous server channel in 
                // operation
                if (ssc != null)
                {
                    // Closing the old server channel, cancelling its key and waking the selector
                    // stops accepts on the old port before a new one is bound.
                    Iterator iter = selector.keys().iterator();
                    while (iter.hasNext())
                    {
                        SelectionKey key = (SelectionKey)iter.next();
                        if (key.channel() == ssc)
                        {
                            key.channel().close();
                            key.cancel();
                            selector.wakeup();
                        }
                    }
                }
                
                // Tries up to searchLimit consecutive ports: with attendeePort 8081 and
                // searchLimit 3 it tries 8081, 8082 and 8083, stopping at the first successful
                // bind.
                for (int i = searchLimit; i > 0; i--)
                {
                    try
                    {
                        ssc = ServerSocketChannel.open();
                        ssc.socket().bind(new InetSocketAddress(attendeePort));
                        ssc.configureBlocking(false);
                        break;
                    }
                    catch (IOException ex)
                    {
                        try
                        {
                            // Closes the channel from the failed attempt before the next port is
                            // tried.
                            if (ssc != null)
                            {
                                ssc.close();
                            }
                        }
                        catch (IOException closeEx)
                        {
                        }
                        attendeePort++;
                        // On the last attempt the bind exception is rethrown and caught below, so
                        // no new acceptor is registered; attendeePort has already been incremented
                        // past the failed port.
                        if (i <= 1)
                        {
                            throw ex;
                        }
                    }
                }

                // Registered under ioLock after any old acceptor was cancelled, so the selector
                // thread sees only the new one.
                ssc.register(selector, SelectionKey.OP_ACCEPT);

                // The selector thread is started only on the first successful bind; later rebinds
                // reuse the running loop.
                if (!running)
                {
                    running = true;
                    instance.start();
                }
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
    }

    // -------------------------------------------------------------------------
    // setDefaultAttendeePort
    // -------------------------------------------------------------------------
    public static void setDefaultAttendeePort()
    {
        // A searchLimit of 1 tries the default port once with no fallback.
        setAttendeePort(DEFAULT_ATTENDEE_PORT, 1);
    }

    // -------------------------------------------------------------------------
    // stopRun
    // -------------------------------------------------------------------------
    public void stopRun()
    {

        synchronized (ioLock)
        {
            if (socketChannel != null)
            {
                try
                {
                    socketChannel.close();
                }
                catch (IOException ex)
                {
                }
            }
            // Clearing running and waking the selector makes select() return, so run() sees the
            // flag, leaves its loop and calls cleanup.
            running = false;

            if (selector != null && selector.isOpen())
            {
                selector.wakeup();
            }
        }
    }

    // -------------------------------------------------------------------------
    // cleanup
    // -------------------------------------------------------------------------
    private void cleanup()
    {

        // Make sure to close all the channels
        if (ssc != null)
        {
            synchronized (ioLock)
            {
                // Closes every channel registered with the selector, clients and acceptor alike,
                // under ioLock so no port change runs at the same time.
                Iterator iter = selector.keys().iterator();
                while (iter.hasNext())
                {
                    SelectionKey key = (SelectionKey)iter.next();
                    if (key.channel() != null && key.channel().isOpen())
                    {
                        try
                        {
                            key.channel().close();
                        }
                        catch (IOException ioe)
                        {
                        }
                    }
                }
            }
            try
            {
                ssc.close();
            }
            catch (IOException ioe)
            {
            }
        }
    }

    // -------------------------------------------------------------------------
    // queueWork
    // Called only from within a synchronized code block in the run method
    // -------------------------------------------------------------------------
    private void queueWork(SelectionKey key)
        throws IOException
    {
        byte[] packet;
        ClientWork work;
        LinkedList workQueue;
        ClientConnection connection;
        WorkerThread worker;

        // acceptConnection puts every client key in selectionMap; a missing entry aborts with a
        // RuntimeException that run() prints.
        connection = (ClientConnection)selectionMap.get(key);
        if (connection == null)
        {
            throw new RuntimeException(
                "AttendeeIO.queueWork, cannot find Connection for key: " + key.hashCode());
        }

        // One read may bring several packets, so packets are taken until no complete one remains;
        // a trailing partial packet stays buffered for the next read event.
        while (isPacketAvailable(connection))
        {
            packet = getPacket(connection);
            work = new ClientWork(connection, packet);

            synchronized (workerLock)
            {
                workQueue = (LinkedList)connectionWorkQueues.get(connection);
                // No queue means the connection is not yet scheduled, so it goes to the front of
                // connectionWork and a worker is found for it.
                if (workQueue == null)
                {
                    workQueue = new LinkedList();
                    connectionWorkQueues.put(connection, workQueue);
                    connectionWork.addFirst(connection);
                    workQueue.addLast(work);
                    
                    // A new worker is created only when none is idle and fewer than MAX_WORKERS
                    // are working; with five busy and none idle, the connection waits in
                    // connectionWork until a worker finishes.
                    if (waitingThreads.isEmpty() && workingThreads.size() < MAX_WORKERS)
                    {
                        worker = new WorkerThread("AttendeeIO worker " + workerNumber++);
                        workingThreads.add(worker);
                        worker.start();
                    }
                    else if (!waitingThreads.isEmpty())
                    {
                        worker = (WorkerThread)waitingThreads.removeFirst();
                        workingThreads.addFirst(worker);
                        // The worker holds its own monitor from before it joins waitingThreads
                        // until wait() releases it, so this notify cannot arrive before the worker
                        // is waiting.
                        synchronized (worker)
                        {
                            worker.notify();
                        }
                    }
                }
                else
                {
                    // The connection is already listed or held by one worker, so appending keeps
                    // its packets in arrival order.
                    workQueue.addLast(work);
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // isPacketAvailable - Called only from within a synchronized code block in 
    // the run method - based on the fact that we do not have to wait until the 
    // entire packet is received in order to proceed.
    // -------------------------------------------------------------------------
    private boolean isPacketAvailable(ClientConnection connection)
        throws IOException
    {
        ByteBuffer buffer;
        int read = 0;
        short packetLength = 0;

        buffer = connection.getInputBuffer();
        // Reads into the input buffer until read returns 0, meaning no more data or a full buffer;
        // -1 means the peer closed and becomes an EOFException.
        do {
            read = connection.getChannel().read(buffer);
            if (read < 0) 
            {
                throw new EOFException("EOF on socket: " + connection.getChannel().hashCode());
            }
        } while (read >0);

        // We have to have at least enough data to determine length of message
        if (buffer.position() >= 2)
        {
            // Each packet starts with a 2-byte big-endian length that counts those two bytes; the
            // length is read at offset 0 and the position restored so later reads append.
            int oldPosition = buffer.position();
        
            buffer.position(0);
            packetLength = buffer.getShort();
            buffer.position(oldPosition);
            // The length is a signed short, so prefixes above 32767 read as negative and fail the
            // under-2 test; a length above capacity could never be completed in this buffer.
            if (packetLength < 2 || packetLength > buffer.capacity())
            {
                throw new IOException("Invalid packet length " + packetLength
                    + " on socket: " + connection.getChannel().hashCode());
            }
            // Example: with a length of 10 and 14 bytes buffered, a whole packet is present and
            // true is returned.
            if (buffer.position() >= packetLength)
            {
                return true;
            }
        }
        return false;
    }

    // -------------------------------------------------------------------------
    // getPacket
    // Called only from within a synchronized code block in the run method
    // -------------------------------------------------------------------------
    private byte[] getPacket(ClientConnection connection)
    {
        byte[] packet;
        ByteBuffer buffer;

        buffer = connection.getInputBuffer();
        // The buffer is in fill mode, so oldPosition is the count of buffered bytes.
        int oldPosition = buffer.position();

        buffer.position(0);

        short packetLength = buffer.getShort();

        // The payload leaves out the 2-byte prefix: a length of 10 gives an 8-byte array, and a
        // length of 2 an empty one.
        packet = new byte[packetLength - 2];
        buffer.get(packet);
        int newPosition = buffer.position();
        // compact() shifts the bytes after this packet to the start; in the example, position is
        // then set to 14 - 10 = 4, the bytes of the next packet already received.
        buffer.compact();
        buffer.position(oldPosition - newPosition);
        return packet;
    }

    // -------------------------------------------------------------------------
    // run
    // -------------------------------------------------------------------------
    public void run()
    {
        int selectionCount;

        // Loops until stopRun or a select failure clears running, then closes every channel in
        // cleanup.
        while (running)
        {
            try
            {
                selectionCount = selector.select();
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                running = false;
                break;
            }

            // Wakeups from startOutput or stopRun can return 0 with nothing selected; the loop
            // then checks running again.
            if (selectionCount == 0)
            {
                continue;
            }

            // ioLock keeps setAttendeePort and stopRun from changing the selector's channels while
            // keys are processed.
            synchronized (ioLock)
            {
                Set selectedKeys = selector.selectedKeys();
                for (Iterator iter = selectedKeys.iterator(); iter.hasNext();)
                {
                    SelectionKey key = (SelectionKey)iter.next();

                    try
                    {
                        // A key may be ready for both reading and writing, so each readiness is
                        // checked in turn in one pass.
                        if (key.isAcceptable())
                        {
                            acceptConnection(key);
                        }
                        if (key.isReadable())
                        {
                            queueWork(key);
                        }
                        if (key.isWritable())
                        {
                            performOutput(key);
                        }
                    }
                    catch (IOException ioe)
                    {
                        // An IOException from one client, such as EOF or a bad length, cancels
                        // only that key, closes its channel and drops it from selectionMap.
                        key.cancel();
                        selectionMap.remove(key);
                        try
                        {
                            key.channel().close();
                        }
                        catch (IOException closeEx)
                        {
                        }
                    }
                    catch (Exception e)
                    {
                        // Other exceptions, such as the RuntimeException for a key missing from
                        // selectionMap, are only printed and the key stays registered.
                        e.printStackTrace();
                    }

                    // The selector never removes keys from the selected set itself, so without
                    // this a key would be handled again after the next select.
                    iter.remove();
                }
            }
        }
        cleanup();
    }

    // -------------------------------------------------------------------------
    // performOutput
    // -------------------------------------------------------------------------
    private void performOutput(SelectionKey key)
        throws IOException
    {
        ByteBuffer buffer;
        ClientConnection connection;

        connection = (ClientConnection)selectionMap.get(key);
        if (connection == null)
        {
            throw new RuntimeException(
                "AttendeeIO.queueWork, cannot find Connection for key: " + key.hashCode());
        }

        // Between calls the output buffer is in drain mode: position to limit is what has not been
        // written yet.
        buffer = connection.getOutputBuffer();

        // Finish anything we started
        // In case we have more than we can write
        if (buffer.hasRemaining())
        {
            // Leftover bytes from the previous call go out first; if the socket still cannot take
            // them all, OP_WRITE stays set and no new data is added.
            connection.getChannel().write(buffer);
            if (buffer.hasRemaining())
            {
                synchronized (key)
                {
                    key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
                }

                return;
            }
        }
        else
        {
            // With nothing left over, OP_WRITE is cleared first; it is set again below only if the
            // refill leaves bytes unwritten.
            stopOutput(key);
        }

        // We can safely clear what we have sent
        buffer.clear();
        // The previous block is fully written at this point, so accountBlockData runs before the
        // buffer is refilled.
        connection.accountBlockData();

        // Make sure we have something to send
        // Always add ack packets
        // First ensure that we have enough for the block size
        while (connection.hasData() && (buffer.position() < buffer.limit() - BUFFER_PAD))
        {
            // Asks for at most the room left short of BUFFER_PAD: with a limit of 65536 and
            // position 0 that is 65536 - 2048 - 0 = 63488 bytes.
            int size = buffer.limit() - BUFFER_PAD - buffer.position();
            byte[] data = connection.getData(size);

            if (data == null)
            {
                break;
            }

            buffer.put(data);
            connection.bytesWritten(data.length);

            // Once an ack is needed, an ack request carrying the new ack point goes into the
            // reserved pad and filling stops, so the request ends this block.
            if (connection.needsAck())
            {
                int ackNumber = connection.setAckPoint();
                buffer.put(AttendeeIOPacketUtils.encodeRequestAck(ackNumber));
                break;
            }
        }

        // Switches to drain mode and writes what the socket takes now; the rest waits for the next
        // OP_WRITE event.
        buffer.flip();
        if (buffer.hasRemaining())
        {
            connection.getChannel().write(connection.getOutputBuffer());
        }

        // Need to reset OP_WRITE flag for this channel if not waiting for ack
        // Also check whether we have reached the ack point
        if (!buffer.hasRemaining() && !connection.hasData())
        {
            // If there is nothing to send and we are not waiting for more input
            // from this channel, then don't bother coming back here until we 
            // start to receive more input for this channel
            buffer.clear();
            // clear then flip leaves position and limit at 0, so the next call finds nothing
            // remaining.
            buffer.flip();
            stopOutput(key);
            return;
        }

        // Part of the block is unsent, so OP_WRITE is kept to finish it when the socket becomes
        // writable.
        if (buffer.hasRemaining())
        {
            synchronized (key)
            {
                key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
            }
        }

        if (connection.ackWindowClosed())
        {
            // If we need an ack and have reached the ackPoint, then we should stop
            // output to this connection until we get an ack.
            stopOutput(key);
        }
    }

    // -------------------------------------------------------------------------
    // acceptConnection -- Events come here only when a connection is being 
    // accepted by the ServerSocketChannel
    // -------------------------------------------------------------------------
    private void acceptConnection(SelectionKey key)
    {
        ClientConnection connection;

        try
        {
            if (key.channel() != null)
            {
                // In non-blocking mode accept returns null when no connection is pending, hence
                // the null check.
                socketChannel = ssc.accept();
                if (socketChannel != null)
                {
                    socketChannel.configureBlocking(false);

                    connection = new ClientConnection(socketChannel);

                    // Registering for both read and write lets output start at once; the key is
                    // also put in selectionMap, which queueWork and performOutput use to find the
                    // connection.
                    socketChannel.register(selector, SelectionKey.OP_READ
                        | SelectionKey.OP_WRITE, connection);
                    selectionMap.put(socketChannel.keyFor(selector), connection);
                    AttendeeService.addClient(connection);
                }
            }
        }
        catch (IOException ioe)
        {
        }
    }

    // -------------------------------------------------------------------------
    // getSelectionKey
    // -------------------------------------------------------------------------
    public static SelectionKey getSelectionKey(SocketChannel sc)
    {
        // Returns null until setAttendeePort has opened the selector, or when the channel is not
        // registered with it.
        return (selector != null ? sc.keyFor(selector) : null);
    }

    // -------------------------------------------------------------------------
    // startOutput
    // -------------------------------------------------------------------------
    public static void startOutput(SocketChannel sc)
    {
        // Called from other threads to request output; a closed channel is ignored.
        if (!sc.isOpen())
        {
            return;
        }

        SelectionKey key = getSelectionKey(sc);
        // A channel with no valid key can never be selected for writing, so it is closed instead.
        if (key == null || !(key.isValid()))
        {
            try
            {
                sc.close();
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
            return;
        }

        // Locking the key serialises this read-modify-write of interestOps with performOutput and
        // stopOutput on the selector thread.
        synchronized (key)
        {
            try
            {
                if ((key.interestOps() & SelectionKey.OP_WRITE) == 0)
                {
                    key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
                    // Waking the selector makes a blocked select() return, so the added OP_WRITE
                    // is used on the next select.
                    selector.wakeup();
                }
            }
            catch (CancelledKeyException cke)
            {
                // The key may be cancelled between the validity check and interestOps, for example
                // by the selector thread after an IO error; the channel is then closed.
                try
                {
                    sc.close();
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // stopOutput - when we remove the write interestOp, the Selector should 
    // realize and not select this channel until we start supplying it with 
    // more data again
    // -------------------------------------------------------------------------
    private void stopOutput(SelectionKey key)
    {
        synchronized (key)
        {
            // Clears only the write bit; read interest is kept.
            key.interestOps(key.interestOps() & ~SelectionKey.OP_WRITE);
        }
    }

    // -------------------------------------------------------------------------
    // Inner class WorkerThread
    // -------------------------------------------------------------------------
    class WorkerThread
        extends Thread
    {
        /**
         * Per-worker flag, separate from the outer static running; stopWorker clears it.
         */
        boolean running = true;
        boolean waiting = false;

        public WorkerThread(String threadName)
        {
            // Workers share one ThreadGroup and are daemons, so idle ones do not keep the JVM
            // alive.
            super(threadGroup, threadName);
            setDaemon(true);
        }

        public void stopWorker()
        {
            running = false;
            synchronized (this)
            {
                // notify is sent only while the worker is in wait(); otherwise the loop sees
                // running false at its next check.
                if (waiting)
                {
                    notify();
                }
            }
        }

        public void run()
        {
            ClientWork work = null;
            ClientConnection connection = null;
            LinkedList workQueue = null;

            do
            {
                // Handle one packet of pending work
                synchronized (workerLock)
                {
                    // A worker keeps the connection it took until that connection's queue is
                    // empty, so one worker handles that connection's packets in order.
                    if (connection != null || !connectionWork.isEmpty())
                    {
                        if (connection == null)
                        {
                            connection = (ClientConnection)connectionWork.removeFirst();
                        }
                        workQueue = (LinkedList)connectionWorkQueues.get(connection);
                        work = (ClientWork)workQueue.removeFirst();
                        // if there was only one message for this queue
                        if (workQueue.isEmpty())
                        {
                            connectionWorkQueues.remove(connection);
                            connection = null;
                        }
                        // The packet is processed while workerLock is held, so no two packets are
                        // processed at once and queueWork blocks until processing ends.
                        work.getClientConnection().processChannelInput(work.getPacket());
                    }
                }

                // if there is no work to do
                if (connection == null && connectionWork.isEmpty())
                {
                    // Add the worker thread to the waiting list and wait
                    // for work to be assigned
                    synchronized (this)
                    {
                        synchronized (workerLock)
                        {
                            // Work may have arrived after the unlocked check above; checking again
                            // under workerLock avoids sleeping with work pending, and continue
                            // goes back through the running test.
                            if (!connectionWork.isEmpty())
                            {
                                continue;
                            }
                            // Moving itself to waitingThreads is what lets queueWork find and wake
                            // this worker.
                            workingThreads.remove(this);
                            waitingThreads.addFirst(this);
                        }
                        try
                        {
                            waiting = true;
                            wait();
                            // stopWorker wakes the worker with running false, which ends the
                            // thread.
                            if (!running)
                            {
                                break;
                            }
                        }
                        catch (InterruptedException ie)
                        {
                        }
                        waiting = false;
                    }
                }
            }
            while (running);
        }
    }

    // -------------------------------------------------------------------------
    // keyIsOps
    // -------------------------------------------------------------------------
    private static String keyIsOps(int opsProvided)
    {
        int[] ops =
            { SelectionKey.OP_ACCEPT, SelectionKey.OP_CONNECT, SelectionKey.OP_READ,
                SelectionKey.OP_WRITE };
        String[] opsName =
            { "Accept", "Connect", "Read", "Write" };

        // Example: 5 (OP_READ 1 plus OP_WRITE 4) gives "Ops: 5, Read, Write"; each matched bit is
        // cleared, so a comma follows only while set bits remain.
        StringBuffer buf = new StringBuffer("Ops: " + opsProvided + ", ");
        for (int i = 0; i < ops.length; i++)
        {
            if ((opsProvided & ops[i]) != 0)
            {
                buf.append(opsName[i]);
                opsProvided &= ~ops[i];
                if (opsProvided != 0)
                {
                    buf.append(", ");
                }
            }
        }
        return buf.toString();
    }

    // -------------------------------------------------------------------------
    // decodeTime
    // -------------------------------------------------------------------------
    public static String decodeTime(long time)
    {
        String timeString = "";
        // Milliseconds are appended without padding, so 42 ms prints as ".42" and 5 ms as ".5".
        long milliseconds = time % 1000;
        Date date = new Date(time);

        synchronized (formatDate)
        {
            // Setting the zone on every call picks up any change to the JVM default time zone.
            formatDate.setTimeZone(TimeZone.getDefault());
            timeString = formatDate.format(date);
        }

        return (timeString + "." + milliseconds);
    }

    // -------------------------------------------------------------------------
    // logDebugOutput
    // -------------------------------------------------------------------------
    public static void logDebugOutput(String module, SelectableChannel sc, SelectionKey key,
        String text, long timeIn)
    {
        // A timeIn of 0 means the current time is used.
        long time = (timeIn != 0 ? timeIn : System.currentTimeMillis());
        String logTime = decodeTime(time);
        String keyString;
        if (key != null)
        {
            // Shows both the interest and ready sets through keyIsOps; a null key prints as
            // "null".
            keyString = "" + key + ": interestOps: " + keyIsOps(key.interestOps()) + ", readyOps: "
                + keyIsOps(key.readyOps());
        }
        else
        {
            keyString = "null";
        }
        System.err.println(logTime + ": module: " + module + ": channel : " + sc + ": key: "
            + keyString + ": " + text);
        System.err.flush();
    }
}
