package com.dormelio.jinx;

import com.dormelio.net.AsyncEndpoint;
import com.dormelio.net.AsyncIOAdapter;
import com.dormelio.net.AsyncIORequest;
import com.dormelio.util.Debug;
import com.dormelio.util.LightweightTimer;
import com.dormelio.util.LightweightTimerQueue;
import com.dormelio.util.PriorityDeadlineQueue;
import com.dormelio.util.log.LogSupport;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * <p>Title: AsyncNetworkTransceiver</p>
 * <p>Description: Extends TransceiverAdapter to use the new NIO based
 * jinx.</p>
 */
public class AsyncNetworkTransceiver extends TransceiverAdapter {

  /** The length of the fixed portion of the protocol header (in bytes). */
  public static final int HEADER_LENGTH = 10;

  /** Opcode for user (normal) packets. */
  public static final byte OP_USER_DATA = 0;   // user packet

  /** Opcode to convey the receive bandwidth of an endpoint to its peer. */
  public static final byte OP_RECEIVE_BANDWIDTH = 1;

  /** Opcode for use in ping test (upon receipt, a reply will be sent). */
  public static final byte OP_PING = 2;

  /** Opcode for use in ping test (upon receipt, will simply be ignored). */
  public static final byte OP_ECHO = 3;

  /** Opcode for use to hangup immediately (both sides should disconnect). */
  public static final byte OP_HANGUP = 4;

  /** Number of milliseconds to wait for output queue to empty (cont. write) */
  public static final int WAIT_TIME = 1000;

  /** Number of msec allowed to elapse before pinging transceiver. */
  public static final int PING_TIMEOUT = 20000;

  /** Interval (in msec) between ping retransmissions. */
  public static final int PING_RETRY_INTERVAL = 5000;

  /** Number of msec before declaring the channel dead. */
  public static final int DISCONNECT_TIMEOUT = PING_TIMEOUT + 5 * PING_RETRY_INTERVAL;

  private static final float HALF_DUPLEX_MOD = 0.5f;

  private static final int MAX_BUFFER_SIZE = 1600;

  private static final int MIN_BUFFER_SIZE = 500;

  private static final long PRIORITY_INTERVAL = 2000L;

  public static final int INITIAL_BANDWIDTH = 100000000;

  /** Endpoint over which data are transmitted. */
  private AsyncEndpoint endpoint = null;

  private Object disconnectLock = new Object();

  private boolean disconnecting = false;

  private Recv recv = null;

  private Xmit xmit = null;

  /**
   * One timer queue is shared by the ping timers of all transceivers.
   */
  private static LightweightTimerQueue pingQueue = new LightweightTimerQueue(128, 128, 2, "PingTimer", null);

  /**
   * Construct a new asynchronous transceiver with the associated bandwidth
   * limit(s).
   *
   * @param limits    bandwidth limits to impose on the transmitter
   */
  public AsyncNetworkTransceiver(BandwidthLimit[] limits)
  {
    xmit = new Xmit(limits);
    recv = new Recv();
  }

  /**
   * Setup the transceiver with an established connection.  I/O on the
   * connection starts later, when the enable() method is called.
   *
   * @param ep       the endpoint for this connection.
   * @param addr     address assigned on the server side to identify this connection
   * @param name     the client identification name (screen name)
   * @param recv_max this endpoint's ability to receive data
   * @param xmit_max this endpoint's ability to transmit data
   *
   * @throws JinxConnectionException if the status change notification fails
   */
  public void connect(AsyncEndpoint ep, short addr, String name,
                      int recv_max, int xmit_max) throws JinxConnectionException {
    setAddress(addr);
    setName(name);
    endpoint = ep;
    // Resetting disconnecting lets a transceiver that was hung up before connect again.
    disconnecting = false;
    // This runs before enable(), with duplexFactor reset to 1.0. Xmit.start then halves these
    // speeds if the endpoint is half duplex.
    xmit.duplexFactor = 1.0f;
    xmit.setLocalSpeeds(xmit_max, recv_max);
    byte prev = setState((byte)1);
    fireTransceiverStatusChanged((byte)1, prev, (byte)0);
  }

  /**
   * Disconnect this transceiver.
   *
   * @param reason the reason for the disconnect.
   */
  public void disconnect(byte reason) {
    if (DebugFlags.HANGUP.show()) logHangup("disconnect", "locally(" + TransceiverEvent.REASONS[reason] + ")");
    hangup(reason);
  }

  /**
   * Enable this transceiver.
   */
  public void enable() {
    byte prev = getState();
    try {
      endpoint.setLinger(10);
      endpoint.setTcpNoDelay(true);
      endpoint.setTimeout(DISCONNECT_TIMEOUT);
    }
    catch (IOException iox) {
      // If endpoint setup fails, the state goes to 3 and neither reader nor writer is started.
      try {
        fireTransceiverStatusChanged((byte)3, prev, (byte)3);
      }
      catch (Throwable ex) {
        LogSupport.proxyException(getConferenceName(), getName(), this,
                                  "enable", ex, true);
      }
      setState((byte)3);
      synchronized (this) {
        endpoint.beginClose(null);
        endpoint = null;
      }
      return;
    }

    // The writer is started before the reader so that replies to received packets, such as ping,
    // find a transmit queue. With no transmit queue, processQueue sends nothing.
    xmit.start(endpoint);

    // The state is set before recv.start because that call keeps reading inline for as long as
    // reads complete immediately.
    setState((byte)2);
    try {
      fireTransceiverStatusChanged((byte)2, prev, (byte)0);
    }
    catch (JinxConnectionException jcx) {
      LogSupport.proxyException(getConferenceName(), getName(), this,
                                "enable", jcx, true);
    }
    recv.start(endpoint);

    if (DebugFlags.CIPHER.show()) {
      String cipher = endpoint.getCipher();
      if (cipher == null) {
        LogSupport.proxyMessage(getConferenceName(), getName(), this,
                                "enable", "Channel not enciphered.");
      }
      else {
        LogSupport.proxyMessage(getConferenceName(), getName(), this,
                                "enable", "Channel enciphered using '"
                                + cipher + "'");
      }
    }
  }

  /**
   * Return the maximum transmission speed for this endpoint.
   */
  public int getMaxXmitSpeed() {
    return xmit.getXmitSpeed();
  }

  /**
   * <p>Return a flag for whether or not this transceiver has timed out.  A
   * transceiver that reports a timeout is marked as disconnecting.</p>
   *
   * @return true if this transceiver has timed out.
   */
  public boolean isTimedOut() {
    boolean timedOut = false;
    synchronized (disconnectLock) {
      // Once a timeout is reported, disconnecting stays set, so each timeout is reported only
      // once. Later hangups also return early unless the reason is 4.
      if (disconnecting) {
        timedOut = false;
      }
      else {
        // DISCONNECT_TIMEOUT is 20,000 + 5 × 5,000 = 45,000 ms with no header received.
        if (recv.getLastMsgInterval() > DISCONNECT_TIMEOUT) {
          timedOut = true;
          disconnecting = true;
        }
      }
    }
    return timedOut;
  }

  /**
   * <p>Handle a regular data packet.</p>
   *
   * @param event the data packet.
   */
  public void onPacket(PacketEvent event) {
    xmit.onDataPacket(event);
  }

  /**
   * <p>Handle a notification of a transmit result.</p>
   *
   * @param event    the event representing the result.
   */
  public void onTransmitStatus(TransmitStatusEvent event) {
    xmit.onTransmitStatus(event);
  }

  /**
   * <p>Set the connection speeds.</p>
   *
   * @param xmit     transmit speed
   * @param recv     receive speed
   */
  public void setConnectionSpeed(int xmit, int recv) {
    this.xmit.setLocalSpeeds(xmit, recv);
  }

    /*
     * Overrides of methods in TransceiverAdapter
     */

  /**
   * Return a flag indicating if this connection is secure from eavesdroppers.
   *
   * @return true if this connection is secure, otherwise false.
   */
  public boolean isSecure() {
    // The field is copied once because hangup can null it concurrently between the check and the
    // call.
    AsyncEndpoint ep = endpoint;
    if (ep == null) {
      return false;
    }
    else {
      return ep.isSecure();
    }
  }

  /**
   * Return the name of the cipher used to encrypt the channel.
   *
   * @return the name of the cipher or <i>null</i> if connection is in the
   *         "clear".
   */
  public String getCipher() {
    AsyncEndpoint ep = endpoint;
    if (ep == null) {
      return null;
    }
    else {
      return ep.getCipher();
    }
  }

  /*
   * implementation
   */

  private void hangup(byte reason)
  {
    boolean inProgress = false;
    boolean notify = false;
    byte prev = 3;

    Debug.lockEnter(this, "hangup", "disconnectLock", disconnectLock);
    synchronized (disconnectLock) {
      inProgress = disconnecting;
      disconnecting = true;
    }
    Debug.lockLeave(this, "hangup", "disconnectLock", disconnectLock);

    // Only the first hangup proceeds. Reason 4 (ping timeout) is let through even when
    // disconnecting was already set, for example by isTimedOut, so the endpoint is still torn
    // down.
    if (inProgress && reason != 4) {
      return;
    }

    Debug.lockEnter(this, "hangup", null, this);
    synchronized (this) {
      if (endpoint != null) {
        notify = true;
        // For reason 1 the peer is sent the hangup control packet after output already under way.
        // For other reasons the writer is just closed.
        if (reason == 1) {
          xmit.shutdown(new ControlPacket((byte)4));
        }
        else {
          xmit.shutdown();
        }

        endpoint = null;
        prev = setState((byte)3);
      }
    }
    Debug.lockLeave(this, "hangup", null, this);

    // The status change is fired on a separate thread, after both locks have been released.
    if (notify) {
      DisconnectNotifier notifier = new DisconnectNotifier(prev, reason);
      notifier.start();
    }
  }

  private void logDisconnect(String from, Throwable t, String desc)
  {
    // Only the first disconnect cause is logged. Once disconnecting is set, later failures are
    // silent.
    if (disconnecting) {
      return;
    }

    if (DebugFlags.DISCONNECTION.show()) {
      String ip = "unknown";
      String statistics = "";
      if (endpoint != null) {
        InetAddress addr = endpoint.getInetAddress();
        if (addr != null) {
          ip = addr.toString();
        }
      }
      if (LogFlags.STATS.show()) {
        statistics = " [" + stats + "]";
      }
      if (t != null) {
        LogSupport.proxyLog(getConferenceName(), getName(), this,
                            from, "Disconnecting " + getName() + "("
                            + ip + ") on " + desc + " - " + t + statistics);
      }
      else {
        LogSupport.proxyLog(getConferenceName(), getName(), this,
                            from, "Disconnecting " + getName() + "("
                            + ip + ") on " + desc + statistics);
      }
    }

  }

  private void logHangup(String from, String side)
  {
    if (DebugFlags.HANGUP.show()) {
      String ip = "unknown";
      String statistics = "";
      if (endpoint != null) {
        InetAddress addr = endpoint.getInetAddress();
        if (addr != null) {
          ip = addr.toString();
        }
      }
      if (LogFlags.STATS.show()) {
        statistics = " [" + stats + "]";
      }

      LogSupport.proxyLog(getConferenceName(), getName(), "User " + getName()
                          + "(" + ip + ") has been disconnected " + side
                          + statistics);
    }
  }

  class DisconnectNotifier extends Thread {

    private byte previous;

    private byte reason;

    public DisconnectNotifier(byte prev, byte why) {
      previous = prev;
      reason = why;
    }

    public void run() {
      try {
        fireTransceiverStatusChanged((byte)3, previous, reason);
      }
      catch (JinxException notUsed) {
      }
      catch (Exception ex) {
        LogSupport.proxyException(getConferenceName(), getName(), this,
                                  "hangup", ex, true);
      }

      // Name and address are cleared only after listeners were notified, so the notification can
      // still read them.
      synchronized (AsyncNetworkTransceiver.this) {
        setConferenceName(null);
        AsyncNetworkTransceiver.this.setName(null);
        setAddress((short)-32767);
      }
    }
  }

  /**
   * Inner class to handle reading operations for this endpoint.
   */
  class Recv extends AsyncIOAdapter implements ProtocolIOListener {

    /** Value for state while waiting to read a protocol header. */
    private static final byte READING_HEADER = 1;

    /** Value for state while waiting to read the packet content. */
    private static final byte READING_CONTENT = 2;

    /** The endpoint where the reads are occurring. */
    private AsyncEndpoint ep = null;

    /** Current state of the read state machine. */
    private volatile byte state = READING_HEADER;

    /** Buffer for reading protocol header data. */
    private byte[] header = new byte[HEADER_LENGTH];

    /** Source address field from protocol header. */
    private short src;

    /** Destination address field from protocol header. */
    private short dst;

    /** Group ID field from protocol header. */
    private short grp;

    /** Priority from protocol header. */
    private byte pri;

    /** Opcode from protocol header. */
    private byte op;

    /** Indicates the length of the packet content (excluding header). */
    private short len = -1;

    /** Buffer for content of the packet upon which processing is done. */
    private ProtocolBuffer buf;

    /** Indicates if we're still running and accepting asynchronous reads */
    private volatile boolean running = false;

    /** Time of last received message */
    private long lastMsgTime = System.currentTimeMillis();

    /**
     * Construct a new endpoint handler.
     */
    public Recv() {
    }

    /**
     * Read initialization.
     */
    public void start(AsyncEndpoint endpoint) {
      running = true;
      ep = endpoint;
      boolean more = true;
      try {
        do {
          state = READING_HEADER;
          // beginReadFully returns true when the read finished at once, and the header is then
          // handled inline. A false return means readComplete will be called later, so this loop
          // must stop.
          if (ep.beginReadFully(header, this)) {
            synchronized (this) {
              more = processHeader();
            }
          }
          else {
            more = false;
          }
        }
        while (more);
      }
      catch (IOException iox) {
        logDisconnect("Reader.readComplete", iox, "input exception");
        hangup((byte)3);
      }
      catch (Throwable t) {
        logDisconnect("Reader<init>", t, "abnormal exception");
        hangup((byte)3);
      }
    }

    public void shutdown() {
      running = false;
    }

    public long getLastMsgInterval() {
      return System.currentTimeMillis() - lastMsgTime;
    }

    /**
     * Handles I/O completion from asynchronous reads.
     */
    public void readComplete(AsyncIORequest req) {
      boolean more = true;
      try {
        req.finishRequest();
      }
      catch (IOException iox) {
        logDisconnect("Reader.readComplete", iox, "input exception");
        hangup((byte)3);
        return;
      }
      catch (Throwable t) {
        logDisconnect("Reader.readComplete", t, "abnormal exception");
        hangup((byte)3);
        return;
      }

      do {
        synchronized (this) {
          switch (state) {
            case READING_HEADER:
              more = processHeader();
              break;
            case READING_CONTENT:
              more = processContent();
              break;
            default:
              LogSupport.error(this, "readComplete", "Invalid read state - "
                               + state);
              more = false;
              break;
          }
        }
        // Once running is cleared, no further reads are issued even though the current packet was
        // processed.
        if (more && running) {
          try {
            // processHeader may have left the state at READING_CONTENT. The state is reset before
            // the next header read so the completion is routed to processHeader.
            state = READING_HEADER;
            more = ep.beginReadFully(header, this);
          }
          catch (IOException iox) {
            logDisconnect("Reader.readComplete", iox, "input exception");
            hangup((byte)3);
            return;
          }
        }
      }
      while (more);
    }

    /**
     * <p>Process a packet header.<p>
     *
     * @return <i>true</i> if the communication loop should be continued.
     */
    private boolean processHeader() {
      boolean done = false;

      lastMsgTime = System.currentTimeMillis();

      // The header is big-endian: src at 0-1, dst at 2-3, group at 4-5, priority at 6, opcode at 7
      // and content length at 8-9. A length above 32767 reads as negative and fails the len > 0
      // test below.
      src = getShort(header, 0);
      dst = getShort(header, 2);
      grp = getShort(header, 4);
      pri = header[6];
      op = header[7];
      len = getShort(header, 8);

      if (len > 0) {
        state = READING_CONTENT;
        buf = ProtocolBuffer.getInstance();

        int hLen;
        // The content length is split into two parts for readFrom. For example, len 100 gives 5
        // and 95, while len 5 or less gives 0 and len.
        if (len > 5) {
          hLen = 5;
        }
        else {
          hLen = 0;
        }
        int cLen = len - hLen;
        try {
          if (buf.readFrom(ep, hLen, cLen, this)) {
            done = processContent();
          }
        }
        catch (IOException iox) {
          logDisconnect("processHeader", iox, "input exception");
          hangup((byte)3);
        }
      }
      else {
        done = processContent();
      }

      return done;
    }

    /**
     * <p>Process the content of a packet.</p>
     *
     * @return <i>true</i> if the loop should be continued.
     */
    private boolean processContent() {
      // The statistics count the full packet. For example, len 100 counts as 110 bytes read.
      int nBytes = HEADER_LENGTH + len;
      stats.read(nBytes);
      switch (op) {
        case OP_USER_DATA:
          dispatch();
          break;
        case OP_RECEIVE_BANDWIDTH:
          try {
            DataInputStream stream = buf.readPayload();
            int spd = stream.readInt();
            stream.close();
            xmit.setPeerRecvSpeed(spd);
          }
          catch (IOException iox) {
            logDisconnect("processContent", iox, "input exception");
            hangup((byte)3);
            return false;
          }
          finally {
            buf.dispose();
            buf = null;
          }
          break;
        case OP_PING:
          xmit.onControlPacket(new ControlPacket((byte)3));
          break;
        case OP_ECHO:
          // drop it
          break;
        case OP_HANGUP:
          logHangup("processContent", "remotely");
          hangup((byte)2);
          return false;
        default:
          LogSupport.proxyError(getConferenceName(), getName(), this,
                                "processContent", "Unknown opcode (" + op
                                + ") in received packet. [src=" + src
                                + ",dst=" + dst
                                + ",grp=" + grp
                                + ",pri=" + pri
                                + "len=" + len + "]");
          break;
      }
      return true;
    }

    /**
     * <p>Handle event dispatch.</p>
     */
    private void dispatch() {
      PacketEvent event = PacketEvent.newInstance(AsyncNetworkTransceiver.this, src, dst,
                                                  grp, pri, buf);
      // Ownership of the buffer passes to the event. The field is cleared so the next packet gets
      // a fresh buffer from processHeader.
      buf = null;
      fireOnPacket(event);
    }

    /**
     * Get a short value from the byte array at a given offset.
     */
    private short getShort(byte[] buf, int off) {
      // The low byte is masked with 0xFF so its sign bit does not spread into the high byte. For
      // example, bytes 0x01 and 0xFF give 511, not -1.
      return (short) ((buf[off] << 8) | (buf[off + 1] & 0xFF));
    }

    /*
     * ProtocolIOListener implementation
     */

    public void protocolReadComplete(IOException iox) {
      if (iox != null) {
        logDisconnect("protocolReadComplete", iox, "input exception");
        hangup((byte)3);
        return;
      }

      boolean more = processContent();
      // Content that finished asynchronously resumes the same read loop as readComplete. Reads
      // continue inline while each header and its content complete without waiting.
      while (more) {
        try {
          state = READING_HEADER;
          more = ep.beginReadFully(header, this);
        }
        catch (IOException x) {
          logDisconnect("protocolReadComplete", x, "input exception");
          hangup((byte)3);
          more = false;
        }
        if (more) {
          more = processHeader();
        }
      }
    }

    public void protocolWriteComplete(IOException iox) {
      throw new UnsupportedOperationException();
    }

  }

  /**
   * Inner class to do events transmissions.
   */
  class Xmit extends AsyncIOAdapter implements Runnable, AsyncWriteQueue.WriteQueueListener {

    /** The endpoint where the writes are occurring. */
    private AsyncEndpoint ep = null;

    /** Async write queue */
    private AsyncWriteQueue transmitQueue = null;

    /** Transmit buffer size. */
    private int bufferSize = MAX_BUFFER_SIZE;

    /** The bandwidth limit for the scheduling of data transmission. */
    private BandwidthLimit[] limits;

    /** The bandwidth limit representing the link bandwidth. */
    private BandwidthLimit linkLimit;

    private XmitScheduler xmitScheduler = null;

    /**
     * Priority queue used to prioritize events when sending them. This queue is
     * approximate since a priority received after a packet has started
     * transmitting cannot be used.
     */
    private PriorityDeadlineQueue queue = null;

    /** This endpoint's ability to receive data. */
    private int myRecvSpeed = INITIAL_BANDWIDTH;

    /** This endpoint's ability to transmit data. */
    private int myXmitSpeed = INITIAL_BANDWIDTH;

    /** The other endpoint's ability to receive data. */
    private int hisRecvSpeed = INITIAL_BANDWIDTH;

    private float duplexFactor = 1.0f;

    private LightweightTimer pingTimer;

    private volatile boolean waiting = false;

    private volatile boolean shutdownPending = false;

    private Object queueLock = new Object();
    private Object procLock = new Object();

    /**
     * Construct a new output handler.
     */
    public Xmit(BandwidthLimit[] parents) {
      // The link limit is always first in the limits array, with any parent limits after it.
      linkLimit = new BandwidthLimit(INITIAL_BANDWIDTH);
      updateBufferSize();

      if (parents == null) {
        limits = new BandwidthLimit[]{linkLimit};
      }
      else {
        limits = new BandwidthLimit[parents.length + 1];
        limits[0] = linkLimit;
        System.arraycopy(parents, 0, limits, 1, parents.length);
      }

      xmitScheduler = new XmitScheduler(this, limits);

      queue = new PriorityDeadlineQueue((byte)4, PRIORITY_INTERVAL);
      queue.setDiscardHook(
              new PriorityDeadlineQueue.DiscardHook() {
                public void itemDiscarded(Object item) {
                  try {
                    if (item instanceof PacketEvent) {
                      ((PacketEvent)item).dispose();
                    }
                  }
                  catch (Throwable notUsed) {
                  }
                }
              }
      );

      pingTimer = new LightweightTimer(pingQueue, (byte)1,
                                       new Runnable() {
                                         public void run() {
                                           pingCheck();
                                         }
                                       });
    }

    /**
     * Write initialization.
     */
    public void start(AsyncEndpoint endpoint) {
      synchronized (procLock) {
        ep = endpoint;
        // Half duplex halves both local speeds. The link limit is the smaller of our transmit
        // speed and the peer's receive speed.
        if (!ep.isFullDuplex()) {
          duplexFactor = HALF_DUPLEX_MOD;
          myRecvSpeed = (int) (myRecvSpeed * duplexFactor);
          myXmitSpeed = (int) (myXmitSpeed * duplexFactor);
          linkLimit.setLimit(Math.min(myXmitSpeed, hisRecvSpeed));
          updateBufferSize();
        }
        waiting = false;
        shutdownPending = false;
        transmitQueue = new AsyncWriteQueue(ep, this);

        // The first packet announces our receive speed to the peer, and pinging starts
        // PING_TIMEOUT ms after enabling.
        onControlPacket(new ControlPacket((byte)1,
                                          myRecvSpeed));
        pingTimer.scheduleIn(PING_TIMEOUT);
      }
    }

    /**
     * Asynchronous shutdown.  Output already under way will be sent, but new
     * output will no longer be accepted.
     */
    public void shutdown() {
      synchronized (procLock) {
        pingTimer.cancel();
        shutdownPending = true;

        synchronized (queueLock) {
          queue.clear();
        }

        //
        // If the write queue is idle, it wont notify us
        // of an empty condition, so just shut down if that's the case
        //
        if (transmitQueue.isEmpty()) {
          ep.beginClose(null);
          ep = null;
        }
      }
    }

    /**
     * Asynchronous shutdown.  Any output already under way will be sent, but
     * new output will no longer be accepted.  After output has completed, the
     * given packet will be transmitted.
     *
     * @param p the packet to send.
     */
    public void shutdown(ControlPacket p) {
      synchronized (procLock) {
        pingTimer.cancel();
        shutdownPending = true;
        synchronized (queueLock) {
          queue.clear();
        }
        // The final packet bypasses the cleared priority queue and goes straight to the write
        // queue. It is sent after output already queued, and writeIdle then closes the endpoint.
        AsyncWriteBuffer b = AsyncWriteBuffer.getInstance();
        ProtocolBuffer pb = p.getBuffer(getAddress());
        b.write(pb);
        pb.dispose();
        transmitQueue.send(b);
      }
    }

    private void pingCheck() {
      long last = recv.getLastMsgInterval();
      // There are three outcomes here. Past 45,000 ms the link is hung up. Past 20,000 ms a ping
      // is sent and the check repeats every 5,000 ms. Otherwise the check waits out the rest, for
      // example 8,000 ms when the last header was 12,000 ms ago.
      if (last > DISCONNECT_TIMEOUT) {
        hangup((byte)4);
      }
      else if (last > PING_TIMEOUT) {
        onControlPacket(new ControlPacket((byte)2));
        pingTimer.scheduleIn(PING_RETRY_INTERVAL);
      }
      else {
        long next = PING_TIMEOUT - last;
        pingTimer.scheduleIn(next);
      }
    }

    /**
     * <p>Process a control packet.</p>
     *
     * @param p        the control packet.
     */
    public void onControlPacket(ControlPacket p) {
      if (shutdownPending) {
        return;
      }

      synchronized (queueLock) {
        // Control packets go in at priority 0 and always start the queue.
        queue.put((byte)0, p);
      }
      startQueue();
    }

    /**
     * <p>Process a packet.</p>
     *
     * @param e the packet for sending
     */
    public void onDataPacket(PacketEvent e) {
      if (shutdownPending) {
        return;
      }

      byte priority = e.getPriority();
      boolean empty;
      synchronized (queueLock) {
        empty = queue.put(priority, e);
      }
      // The queue is started only when put returns true or the packet is urgent. Otherwise the
      // packet is left for a running drain or a pending scheduler appointment.
      if (empty || priority == 0) {
        startQueue();
      }
    }

    public void onTransmitStatus(TransmitStatusEvent e) {
      if (shutdownPending) {
        return;
      }

      byte priority = e.getPriority();
      boolean empty;
      synchronized (queueLock) {
        empty = queue.put(priority, e);
      }
      if (empty || priority == 0) {
        startQueue();
      }
    }

    private void startQueue() {
      boolean more = true;

      // The lock is released between buffers so other threads can enqueue while the queue drains.
      while (more) {
        synchronized (procLock) {
          more = processQueue("onDataPacket");
        }
      }
    }

    private boolean processQueue(String by) {
      long now = System.currentTimeMillis();
      AsyncWriteBuffer buf = null;

      if (transmitQueue == null) {
        return false;
      }

      // While a scheduler appointment is pending, only priority 0 items may go out ahead of it.
      if (waiting) {
        synchronized (queueLock) {
          buf = fillBuffer(now, (byte)0);
        }
        if (buf != null) {
          xmitScheduler.immediate(now, buf.size());
          waiting = false;
        }
      }
      else if (!queue.isEmpty()) {
        // When the effective priority is 0, everything up to priority 4 that fits is sent without
        // asking the scheduler.
        if (queue.getEffectivePriority(now) == 0) {
          synchronized (queueLock) {
            buf = fillBuffer(now, (byte)4);
          }
          if (buf != null) {
            xmitScheduler.immediate(now, buf.size());
          }
        }
        else {
          int deadline
                  = (int)(queue.getDeadline() - now);
          Object o = queue.getFirst(false);
          long time = xmitScheduler.schedule(getSize(o), deadline,
                                             by, now);
          // A zero from the scheduler means send now. Any other value means an appointment was
          // made, and run() will send when it comes.
          if (time == 0) {
            synchronized (queueLock) {
              buf = fillBuffer(now, (byte)4);
            }
            if (buf != null) {
              xmitScheduler.complete(now, buf.size());
            }
          }
          else {
            waiting = true;
          }
        }
      }

      if (buf != null) {
        int nBytes = buf.size();
        if (DebugFlags.ASYNC_WRITES.show()) {
          LogSupport.message(this, "processQueue",
                             "Writing on " + by);
        }
        stats.write(nBytes);
        transmitQueue.send(buf);
        return true;
      }
      else {
        return false;
      }
    }

    private int getSize(Object o) {
      int n = 0;
      if (o instanceof PacketEvent) {
        PacketEvent p = (PacketEvent)o;
        n = (p.getContent().getSize() + HEADER_LENGTH);
      }
      else if (o instanceof ControlPacket) {
        ControlPacket c = (ControlPacket)o;
        n = c.size();
      }
      return n;
    }

    private AsyncWriteBuffer fillBuffer(long now, byte min) {
      // Nothing is returned when the most urgent item is less urgent than min.
      if (queue.isEmpty() || queue.getEffectivePriority(now) > min) {
        return null;
      }

      AsyncWriteBuffer xBuf = AsyncWriteBuffer.getInstance();
      boolean done = false;

      while (!queue.isEmpty() && !done) {
        Object o = queue.getFirst(false);

        int size = getSize(o);
        // Items are packed in queue order until the next one would push the buffer past
        // bufferSize. An item larger than bufferSize still goes out alone in an empty buffer.
        if (xBuf.isEmpty() || xBuf.size() + size <= bufferSize) {

          if (o instanceof PacketEvent) {
            PacketEvent e = (PacketEvent)o;
            ProtocolBuffer buf = e.getContent();
            int len = buf.getSize();

            // The header written here must match what Recv.processHeader parses: src, dst and
            // group as shorts, then priority and opcode as bytes, then the length as a short. That
            // is 2+2+2+1+1+2 = 10 bytes, which is HEADER_LENGTH.
            DataOutputStream out = buf.addHeader();
            try {
              out.writeShort(e.getSourceAddress());
              out.writeShort(e.getDestinationAddress());
              out.writeShort(e.getGroupID());
              out.writeByte(e.getPriority());
              out.writeByte(OP_USER_DATA);
              out.writeShort(len);
              out.close();

              out = buf.addPayload();
              out.close();
            }
            catch (Exception ex) {
              LogSupport.proxyException(getConferenceName(), getName(), this,
                                        "fillBuffer", ex, true);
              xBuf.dispose();
              return null;
            }
            out = null;

            xBuf.write(buf);
            queue.remove(o);
            e.dispose();
          }
          else if (o instanceof ControlPacket) {
            ControlPacket p = (ControlPacket)o;
            ProtocolBuffer buf = p.getBuffer(getAddress());
            xBuf.write(buf);
            queue.remove(o);
            buf.dispose();
          }
          else if (o instanceof TransmitStatusEvent) {
            TransmitStatusEvent c = (TransmitStatusEvent)o;
            c.setTransmitComplete();
            fireTransmitComplete(c);
            queue.remove(o);
          }
          else {
            LogSupport.proxyError(getConferenceName(), getName(), this,
                                  "fillBuffer", "Unexpected object in transmit "
                                  + "queue: " + o);
            // An unknown item stops packing and is left at the head of the queue.
            done = true;
          }
        }
        else {
          done = true;
        }
      }

      // An empty buffer is disposed and null is returned, so callers send nothing.
      if (xBuf != null && xBuf.isEmpty()) {
        xBuf.dispose();
        xBuf = null;
      }

      return xBuf;
    }

    /**
     * <p>Set the recv speed in bps for the peer of this transceiver.</p>
     *
     * @param spd the new recv speed
     */
    public void setPeerRecvSpeed(int spd) {
      if (spd != hisRecvSpeed) {
        hisRecvSpeed = spd;
        if (DebugFlags.BANDWIDTH.show()) {
          LogSupport.proxyMessage(getConferenceName(), getName(), this,
                                  "setPeerRecvSpeeds", "Setting peer recv speed to "
                                  + spd + "bps, effective speed: "
                                  + Math.min(myXmitSpeed, hisRecvSpeed));
        }

        // For example, a transmit speed of 1,000,000 and a peer receive speed of 256,000 give a
        // link limit of 256,000. The buffer size is then 6,400, clamped to 1,600.
        linkLimit.setLimit(Math.min(myXmitSpeed, hisRecvSpeed));
        updateBufferSize();
      }
    }

    /**
     * <p>Set local recv/xmit speeds in bps.</p>
     *
     * @param xmit the new xmit speed
     * @param recv the new recv speed
     */
    public void setLocalSpeeds(int xmit, int recv) {
      // Speeds passed in are scaled by duplexFactor, so after start() on a half-duplex endpoint
      // they are halved.
      recv = (int)(recv * duplexFactor);
      xmit = (int)(xmit * duplexFactor);

      synchronized (this) {
        if (myRecvSpeed != recv) {
          myRecvSpeed = recv;
          if (DebugFlags.BANDWIDTH.show()) {
            LogSupport.proxyMessage(getConferenceName(), getName(), this,
                                    "setLocalSpeeds", "Setting recv speed to " + recv
                                    + "bps");
          }
          // A changed receive speed is announced to the peer unless shutdown has begun.
          if (!shutdownPending) {
            onControlPacket(new ControlPacket((byte)1,
                                              myRecvSpeed));
          }
        }
        if (myXmitSpeed != xmit) {
          myXmitSpeed = xmit;

          if (DebugFlags.BANDWIDTH.show()) {
            LogSupport.proxyMessage(getConferenceName(), getName(), this,
                                    "setLocalSpeeds", "Setting xmit speed to " + xmit
                                    + "bps, effective speed: "
                                    + Math.min(myXmitSpeed, hisRecvSpeed));
          }
          linkLimit.setLimit(Math.min(myXmitSpeed, hisRecvSpeed));
          updateBufferSize();
        }
      }
    }

    public int getXmitSpeed() {
      // This is the effective link limit, not the local transmit speed alone.
      return (int)(linkLimit.getLimit());
    }

    /*
     * AsyncWriteQueue.WriteQueueListener implementation
     */
    public void writeFailed(AsyncWriteQueue q, IOException iox) {
      logDisconnect("writeFailed", iox, "outputException");
      hangup((byte)3);
    }

    public void writeIdle(AsyncWriteQueue q) {
      if (shutdownPending) {
        // The field is cleared before closing so that only one close is started.
        AsyncEndpoint endpoint = ep;
        ep = null;
        if (endpoint != null) {
          endpoint.beginClose(null);
        }
      }
    }

    private void updateBufferSize() {
      // The limit is in bits per second, so dividing by 8 gives bytes per second and dividing by 5
      // gives one fifth of a second's worth, clamped to 500..1600 bytes. For example, 56,000 bps
      // gives 1,400 bytes, 8,000 bps gives 200 and is raised to 500, and INITIAL_BANDWIDTH gives
      // 2,500,000 and is cut to 1,600.
      int bSize = (int)(linkLimit.getLimit() / 5L / 8L);
      bSize = Math.min(bSize, MAX_BUFFER_SIZE);
      bSize = Math.max(bSize, MIN_BUFFER_SIZE);

      if (DebugFlags.BANDWIDTH.show()) {
        LogSupport.proxyMessage(getConferenceName(), getName(), this,
                                "updateBufferSize", "Buffer size for "
                                + getName() + " set to " + bSize
                                + " bytes.");
      }

      bufferSize = bSize;
    }

    /**
     * The scheduler calls this when an appointment falls due. It sends what it can, then keeps
     * draining like startQueue.
     */
    public void run() {
      AsyncWriteBuffer buf = null;
      boolean more;
      long now = System.currentTimeMillis();

      synchronized (procLock) {
        // An appointment is only expected while waiting for the scheduler.
        if (!waiting) {
          LogSupport.error(this, "run", "I/O appointment when not in waiting state");
        }

        synchronized (queueLock) {
          buf = fillBuffer(now, (byte)4);
        }

        if (buf != null) {
          int nBytes = buf.size();
          stats.write(nBytes);
          transmitQueue.send(buf);
          waiting = false;
        }
      }

        do {
          synchronized (procLock) {
            more = processQueue("appointment");
          }
        } while (more);
    }
  }
}
