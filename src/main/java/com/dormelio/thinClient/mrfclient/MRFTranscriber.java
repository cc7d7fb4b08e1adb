/*
 * Records a live media session into an MRFile by connecting to a server, parsing the
 * length-prefixed packets it sends and writing one matching record per packet into the file. start
 * runs the whole session on the calling thread: it retries the connection, then loops over a
 * selector that drives readChannel and writeChannel. Incoming bytes go from readChannel through
 * fireBufferListener into onBuffer, which picks a process method by command byte. Those methods
 * decode fields and call mrFile.writePacket. Replies to the server go through writeKey, which
 * queues buffers on the key attachment for writeChannel. queueOp hands tasks from other threads to
 * the loop, and stop closes the selector, which ends the loop, and the file.
 */
package com.dormelio.thinClient.mrfclient;

import com.dormelio.mediastream.MRFAudioControl;
import com.dormelio.mediastream.MRFAudioData;
import com.dormelio.mediastream.MRFClient;
import com.dormelio.mediastream.MRFConditionFeed;
import com.dormelio.mediastream.MRFDuplicateTiles;
import com.dormelio.mediastream.MRFFeed;
import com.dormelio.mediastream.MRFGroup;
import com.dormelio.mediastream.MRFImageControl;
import com.dormelio.mediastream.MRFImageData;
import com.dormelio.mediastream.MRFIndexMark;
import com.dormelio.mediastream.MRFModule;
import com.dormelio.mediastream.MRFRecordingControl;
import com.dormelio.mediastream.MRFSessionName;
import com.dormelio.mediastream.MRFShow;
import com.dormelio.mediastream.MRFTextData;
import com.dormelio.mediastream.MRFile;
import com.dormelio.thinClient.AttendeeIOPacketUtils;
import com.dormelio.util.ShortList;

import java.awt.Dimension;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * The class acts as its own BufferListener: start registers this instance, so onBuffer parses
 * every read unless addBufferListener later replaces it.
 */
public class MRFTranscriber implements BufferListener {
    public static final boolean DEBUG_IO = false;
    private Selector selector;
    private SocketChannel socketChannel;
    public static final int DEFAULT_BANDWIDTH = 56000;
    private ByteBuffer readBuffer;
    /**
     * Maps a feed's short index to its Feed. It is written only together with feedNameMap and
     * under the lock on feedNameMap.
     */
    private HashMap feedIndexMap;
    /**
     * Maps a feed name to its Feed. Every access synchronizes on this map, because removeFeed and
     * subscribeToFeed both read and write it.
     */
    private HashMap feedNameMap;
    /**
     * Maps a module name to its boxed index. A module added twice under the same name keeps only
     * the later index.
     */
    private HashMap moduleNameMap;
    /**
     * Tasks handed in through queueOp. The field is guarded by this, and start swaps it for a
     * fresh list on each loop pass.
     */
    private LinkedList deferQueue;
    private BufferListener bufferListener;
    private boolean running;
    private MRFile mrFile;
    private int sequence;
    private Dimension forcedOutputSize;
    private DataOutputStream mrOutStr;
    private String path;
    private String host;
    private int port;
    /**
     * Names of the feeds to record. Null or an empty array means every announced feed is
     * subscribed.
     */
    private String[] feeds;
    /**
     * 128 KiB (131072 bytes). The length prefix is a signed short, so any packet onBuffer accepts
     * fits in the buffer with room to spare.
     */
    private static final int READ_BUFFER_SIZE = 0x20000;

    /**
     * Creates the output MRFile at once, so the file exists before any connection is made. The
     * port goes through Integer.parseInt, so a non-numeric port throws NumberFormatException
     * before the file or selector is created. Nothing is connected until start.
     */
    public MRFTranscriber(String host, String port, String path, String sessionName, long dt, String[] feeds, int width, int height)
            throws Exception {
        this.bufferListener = null;
        this.readBuffer = ByteBuffer.allocate(READ_BUFFER_SIZE);
        this.running = false;
        this.mrFile = null;
        this.sequence = 0;
        this.feedIndexMap = new HashMap();
        this.feedNameMap = new HashMap();
        this.moduleNameMap = new HashMap();
        this.deferQueue = new LinkedList();
        this.forcedOutputSize = new Dimension(0, 0);
        this.host = host;
        this.port = Integer.parseInt(port);
        this.path = path;
        this.feeds = feeds;
        this.forcedOutputSize.setSize(width, height);
        this.mrFile = new MRFile(new File(path), sessionName, dt, width, height);
        this.selector = Selector.open();
    }

    /**
     * Holds a single listener, so each call replaces the previous one.
     */
    public void addBufferListener(BufferListener bl) {
        this.bufferListener = bl;
    }

    private void addFeed(String feedName, byte feedType, short feedIndex,
                         byte[] iconData, byte panelMode, short moduleIndex, SelectionKey key)
            throws IOException {
        Feed feed = new Feed(feedName, feedType, feedIndex, iconData, panelMode);
        // With a filter, a feed that matches no entry is skipped entirely: nothing is sent to the
        // server and nothing is written to the file.
        if ((this.feeds != null) && (this.feeds.length > 0)) {
            for (int j = 0; j < this.feeds.length; j++)
                if (this.feeds[j].equals(MRFFeed.getFeedsName(feedName.toLowerCase()))) {
                    subscribeToFeed(true, feed, feedIndex, moduleIndex, feedType, key);

                    return;
                }
        } else {
            subscribeToFeed(true, feed, feedIndex, moduleIndex, feedType, key);
        }
    }

    private void addModule(String moduleName, short moduleIndex, SelectionKey key)
            throws IOException {
        // The name-to-index entry is stored before the MRFModule record is written. The record
        // itself carries only the name.
        this.moduleNameMap.put(moduleName, ShortList.get(moduleIndex));
        MRFModule mrfModule = new MRFModule(moduleName);
        this.mrFile.writePacket(mrfModule);
    }

    /**
     * The mark is set before each call so that onBuffer can reset to the start of a packet that
     * has not fully arrived. Without the mark, reset would throw InvalidMarkException. The loop
     * repeats while onBuffer reports that it consumed a whole packet. With no listener, clear
     * discards everything read.
     */
    private void fireBufferListener(ByteBuffer buffer, SelectionKey key) {
        if (this.bufferListener != null) {
            do
                buffer.mark();
            while (this.bufferListener.onBuffer(buffer, key));
        } else {
            buffer.clear();
        }
    }

    /**
     * Consumes at most one packet per call and returns true only after consuming it. Example: the
     * bytes 00 0A are followed by 5 more bytes. getShort gives 10, so packetLength is 8; only 5 of
     * the 8 bytes are present, so the buffer is reset to the mark and false is returned. compact
     * then keeps the partial packet for the next read.
     */
    public boolean onBuffer(ByteBuffer buffer, SelectionKey key) {
        // Fewer than 3 bytes cannot hold the 2-byte length plus a command byte, so the buffer
        // waits for more data.
        if (buffer.remaining() < 3) {
            buffer.reset();

            return false;
        }
        // The length field counts its own 2 bytes and is read in the buffer's default big-endian
        // order.
        int packetLength = buffer.getShort() - 2;
        // A length field of 0, 1 or 2, or one above 32767 (read as negative), leaves no packet
        // body. All remaining bytes are then skipped rather than parsed, and false is returned.
        if (packetLength < 1) {
            buffer.position(buffer.limit());

            return false;
        }
        if (buffer.remaining() < packetLength) {
            buffer.reset();

            return false;
        }

        byte[] packet = new byte[packetLength];
        buffer.get(packet);

        // The first body byte selects the handler. An unknown command is ignored, but its bytes
        // have already been consumed.
        byte command = packet[0];
        // An exception from one handler is printed and true is still returned, so parsing goes on
        // with the next packet and the session keeps recording.
        try {
            switch (command) {
                case 0:
                    processAddFeed(packet, key);
                    break;
                case 1:
                    processRemoveFeed(packet, key);
                    break;
                case 21:
                    processAudioGrantPacket(packet, key);
                    break;
                case 22:
                    processAudioRevokePacket(packet, key);
                    break;
                case 16:
                    processConditionFeed(packet, key);
                    break;
                case 11:
                    processSetFeedVisible(packet, key);
                    break;
                case 14:
                    processDuplicateTiles(packet, key);
                    break;
                case 10:
                    processImageSize(packet, key);
                    break;
                case 8:
                    processImageDataPacket(packet, key);
                    break;
                case 7:
                    processTextPacket(packet, key);
                    break;
                case 13:
                    processRequestRepaint(packet, key);
                    break;
                case 9:
                    processAudioDataPacket(packet, key);
                    break;
                case 23:
                    processAddParticipant(packet, key);
                    break;
                case 24:
                    processRemoveParticipantPacket(packet, key);
                    break;
                case 28:
                    processAddModule(packet, key);
                    break;
                case 30:
                    processSessionRecord(packet, key);
                    break;
                case 29:
                    processSessionName(packet, key);
                    break;
                case 27:
                    processRenameGroupPacket(packet, key);
                    break;
                case 25:
                    processCreateGroupPacket(packet, key);
                    break;
                case 26:
                    processDeleteGroupPacket(packet, key);
                    break;
                case 31:
                    processIndexMark(packet, key);
                    break;
                case 4: {
                    // Answered at once with an acknowledgement that carries the same number,
                    // queued through writeKey for the next writable event.
                    int AckNumber = AttendeeIOPacketUtils.getAckNumber(packet);
                    byte[] message = AttendeeIOPacketUtils.encodeAcknowledgeAck(AckNumber);
                    writeKey(message, key);
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    private void processAddFeed(byte[] packet, SelectionKey key)
            throws IOException {
        String feedName = AttendeeIOPacketUtils.getFeedNameFromAdd(packet);
        byte feedType = AttendeeIOPacketUtils.getFeedTypeFromAdd(packet);
        short feedIndex = AttendeeIOPacketUtils.getFeedIndexFromAdd(packet);
        byte panelMode = AttendeeIOPacketUtils.getFeedPanelModeFromAdd(packet);
        byte[] iconData = AttendeeIOPacketUtils.getFeedIconFromAdd(packet);
        short moduleIndex = AttendeeIOPacketUtils.getModuleIndexFromFeedAdd(packet);
        // The module index read here reaches only the MRFFeed record that subscribeToFeed writes
        // for a newly registered feed.
        addFeed(feedName, feedType, feedIndex, iconData, panelMode, moduleIndex, key);
    }

    private void processAddModule(byte[] packet, SelectionKey key)
            throws IOException {
        String moduleName = AttendeeIOPacketUtils.getModuleNameFromAdd(packet);
        short moduleIndex = AttendeeIOPacketUtils.getModuleIndexFromAdd(packet);
        addModule(moduleName, moduleIndex, key);
    }

    private void processAddParticipant(byte[] packet, SelectionKey key)
            throws IOException {
        String name = AttendeeIOPacketUtils.getParticipantName(packet);
        short address = AttendeeIOPacketUtils.getParticipantAddress(packet);
        String displayName = AttendeeIOPacketUtils.getParticipantDisplayName(packet);
        short groupId = AttendeeIOPacketUtils.getParticipantGroup(packet);
        long dt = AttendeeIOPacketUtils.getParticipantTime(packet);

        // true marks a joining participant. processRemoveParticipantPacket writes the same record
        // type with false and empty name fields.
        MRFClient mrfClient = new MRFClient(name, address, displayName, groupId, true, dt);
        this.mrFile.writePacket(mrfClient);
    }

    private void processAudioDataPacket(byte[] packet, SelectionKey key)
            throws IOException {
        short feedIndex = AttendeeIOPacketUtils.getAudioFeedIndex(packet);
        setFrameAudio(feedIndex, packet);
    }

    private void processAudioGrantPacket(byte[] packet, SelectionKey key)
            throws IOException {
        short feedIndex = AttendeeIOPacketUtils.getAudioFeedIndex(packet);
        setAudioGrant(feedIndex, packet);
    }

    private void processAudioRevokePacket(byte[] packet, SelectionKey key)
            throws IOException {
        short feedIndex = AttendeeIOPacketUtils.getAudioFeedIndex(packet);
        setAudioRevoke(feedIndex, packet);
    }

    private void processConditionFeed(byte[] packet, SelectionKey key)
            throws IOException {
        short feedIndex = AttendeeIOPacketUtils.getFeedIndexFromConditionFeed(packet);
        byte[] condData = AttendeeIOPacketUtils.getConditionFeed(packet);

        MRFConditionFeed mrfCond = new MRFConditionFeed(feedIndex, condData);
        this.mrFile.writePacket(mrfCond);
    }

    private void processCreateGroupPacket(byte[] packet, SelectionKey key)
            throws IOException {
        String groupName = AttendeeIOPacketUtils.getGroupName(packet);
        short groupId = AttendeeIOPacketUtils.getGroupId(packet);
        long dt = AttendeeIOPacketUtils.getGroupTime(packet);

        // The action byte is 1 here, 2 for delete and 3 for rename, and this is all that tells the
        // three group records apart. A create has no previous name or id, so those are "" and 0.
        MRFGroup mrfGroup = new MRFGroup(groupName, groupId, "", (short) 0, (byte) 1, dt);
        this.mrFile.writePacket(mrfGroup);
    }

    private void processDeleteGroupPacket(byte[] packet, SelectionKey key)
            throws IOException {
        short groupId = AttendeeIOPacketUtils.getGroupId(packet);
        long dt = AttendeeIOPacketUtils.getGroupTime(packet);

        // A delete carries only the group id and time. Name fields are empty and the action byte
        // is 2.
        MRFGroup mrfGroup = new MRFGroup("", groupId, "", (short) 0, (byte) 2, dt);
        this.mrFile.writePacket(mrfGroup);
    }

    private void processDuplicateTiles(byte[] packet, SelectionKey key)
            throws IOException {
        short feedIndex = AttendeeIOPacketUtils.getDuplicateTilesFeedIndex(packet);
        short[] duplicateTiles = AttendeeIOPacketUtils.getDuplicateTiles(packet);
        long dt = AttendeeIOPacketUtils.getDuplicateTilesTime(packet);
        setDuplicateImage(feedIndex, duplicateTiles, dt);
    }

    private void processImageDataPacket(byte[] packet, SelectionKey key)
            throws IOException {
        short feedIndex = AttendeeIOPacketUtils.getImageFeedIndex(packet);
        short tileNumber = AttendeeIOPacketUtils.getImageTileNumber(packet);
        byte[] imageData = AttendeeIOPacketUtils.getImageData(packet);
        long dt = AttendeeIOPacketUtils.getImageTime(packet);
        setFrameImage(feedIndex, tileNumber, imageData, dt, key);
    }

    private void processImageSize(byte[] packet, SelectionKey key)
            throws IOException {
        short feedIndex = AttendeeIOPacketUtils.getImageFeedIndex(packet);
        short width = AttendeeIOPacketUtils.getImageWidth(packet);
        short height = AttendeeIOPacketUtils.getImageHeight(packet);
        long dt = AttendeeIOPacketUtils.getImageSizeTime(packet);
        setImageSize(feedIndex, width, height, dt);
    }

    private void processIndexMark(byte[] packet, SelectionKey key)
            throws IOException {
        String modName = AttendeeIOPacketUtils.getIndexModName(packet);
        String kind = AttendeeIOPacketUtils.getIndexKind(packet);
        String detail = AttendeeIOPacketUtils.getIndexDetail(packet);
        long dt = AttendeeIOPacketUtils.getIndexTime(packet);

        MRFIndexMark mim = new MRFIndexMark(modName, kind, detail, dt);
        this.mrFile.writePacket(mim);
    }

    private void processRemoveFeed(byte[] bs, SelectionKey key)
            throws IOException {
        String feedName = AttendeeIOPacketUtils.getFeedNameFromAdd(bs);
        AttendeeIOPacketUtils.getFeedTypeFromAdd(bs);
        removeFeed(feedName, key);
    }

    private void processRemoveParticipantPacket(byte[] packet, SelectionKey key)
            throws IOException {
        short address = AttendeeIOPacketUtils.getParticipantAddress(packet);
        long dt = AttendeeIOPacketUtils.getParticipantTime(packet);

        MRFClient mrfClient = new MRFClient("", address, "", (short) 0, false, dt);
        this.mrFile.writePacket(mrfClient);
    }

    private void processRenameGroupPacket(byte[] packet, SelectionKey key)
            throws IOException {
        String groupName = AttendeeIOPacketUtils.getGroupName(packet);
        short groupId = AttendeeIOPacketUtils.getGroupId(packet);
        String oldGroupName = AttendeeIOPacketUtils.getPrevGroupName(packet);
        short oldGroupId = AttendeeIOPacketUtils.getPrevGroupId(packet);
        long dt = AttendeeIOPacketUtils.getGroupTime(packet);

        // A rename records both the new and the previous name and id, with action byte 3.
        MRFGroup mrfGroup = new MRFGroup(groupName, groupId, oldGroupName, oldGroupId, (byte) 3, dt);
        this.mrFile.writePacket(mrfGroup);
    }

    private void processRequestRepaint(byte[] packet, SelectionKey key)
            throws IOException {
        long dt = AttendeeIOPacketUtils.getRepaintTime(packet);
        short feedIndex = AttendeeIOPacketUtils.getRepaintFeedIndex(packet);

        // A repaint request is stored as an image-control record with a zero size and action byte
        // 2. setImageSize uses action 1 with the real size.
        MRFImageControl mrfc = new MRFImageControl(feedIndex, (short) 0, (short) 0, (byte) 2, dt);
        this.mrFile.writePacket(mrfc);
    }

    private void processSessionName(byte[] packet, SelectionKey key)
            throws IOException {
        long dt = AttendeeIOPacketUtils.getTimeFromSessionName(packet);
        String name = AttendeeIOPacketUtils.getNameFromSessionName(packet);
        setSessionName(name, dt);
    }

    private void processSessionRecord(byte[] packet, SelectionKey key)
            throws IOException {
        long dt = AttendeeIOPacketUtils.getTimeFromSessionRecord(packet);
        short flag = (short) AttendeeIOPacketUtils.getSessionRecordType(packet);
        // A record type of 0 gives true, and any other value gives false.
        MRFRecordingControl mfcrc = new MRFRecordingControl(flag == 0, dt);
        this.mrFile.writePacket(mfcrc);
    }

    private void processSetFeedVisible(byte[] packet, SelectionKey key)
            throws IOException {
        short feedIndex = AttendeeIOPacketUtils.getVisibleFeedIndex(packet);
        boolean visible = AttendeeIOPacketUtils.getVisibleState(packet);
        long dt = AttendeeIOPacketUtils.getVisibleTime(packet);
        setFeedVisible(feedIndex, visible, dt);
    }

    private void processTextPacket(byte[] packet, SelectionKey key)
            throws IOException {
        short feedIndex = AttendeeIOPacketUtils.getTextFeedIndex(packet);
        String text = AttendeeIOPacketUtils.getText(packet);
        long dt = AttendeeIOPacketUtils.getTextTime(packet);
        short author = AttendeeIOPacketUtils.getAuthor(packet);
        short auth = author;
        if (author == -1) {
            auth = -1;
        } else if (author == -2) {
            auth = -2;
        }

        MRFTextData mrft = new MRFTextData(feedIndex, auth, dt, text);
        this.mrFile.writePacket(mrft);
    }

    /**
     * Tasks run on the thread inside start, at the top of the next loop pass. wakeup makes a
     * blocked select return so the task runs without waiting for network traffic. The lock on this
     * matches the swap in start.
     */
    public void queueOp(Runnable runnable) {
        synchronized (this) {
            this.deferQueue.add(runnable);
            this.selector.wakeup();
        }

    }

    private void readChannel(SelectionKey key)
            throws IOException {
        SocketChannel channel = (SocketChannel) key.channel();

        int count = channel.read(this.readBuffer);
        // Only reads that returned data are parsed. A result of 0 leaves the buffer untouched;
        // -1 means the server closed the connection, and the recording is then stopped before
        // the next select.
        if (count < 0) {
            queueOp(new Runnable() {
                public void run() {
                    stop();
                }
            });
        }
        if (count > 0) {
            // This is a flip done by hand. The limit is set to the end of the data read so far and
            // the position to 0, so the parser also sees bytes left over from the previous read.
            this.readBuffer.limit(this.readBuffer.position());
            this.readBuffer.position(0);
            fireBufferListener(this.readBuffer, key);
            // compact moves the unparsed tail of a partial packet to the front. Setting the limit
            // back to capacity lets the next read append after it.
            this.readBuffer.compact();
            this.readBuffer.limit(this.readBuffer.capacity());
        }

    }

    public void removeBufferListener() {
        this.bufferListener = null;
    }

    /**
     * A name with no registered feed sends nothing.
     */
    private void removeFeed(String feedName, SelectionKey key)
            throws IOException {
        Feed feed;
        synchronized (this.feedNameMap) {
            feed = (Feed) this.feedNameMap.get(feedName);
        }
        if (feed != null) {
            // Unsubscribing uses only the feed name, so module index and type are passed as 0.
            subscribeToFeed(false, feed, feed.getFeedIndex(), (short) 0, (byte) 0, key);
        }
    }

    /**
     * Shared by grant and revoke. The talker and time come from the same packet, and only the
     * grant flag differs.
     */
    private void sendAudioEvent(short feedIndex, byte[] packet, boolean isGranted)
            throws IOException {
        short talker = AttendeeIOPacketUtils.getAudioTalker(packet);
        long dt = AttendeeIOPacketUtils.getAudioTime(packet);

        MRFAudioControl mrfa = new MRFAudioControl(feedIndex, isGranted, talker, dt);
        this.mrFile.writePacket(mrfa);
    }

    private void setAudioGrant(short feedIndex, byte[] packet)
            throws IOException {
        sendAudioEvent(feedIndex, packet, true);
    }

    private void setAudioRevoke(short feedIndex, byte[] packet)
            throws IOException {
        sendAudioEvent(feedIndex, packet, false);
    }

    private void setDuplicateImage(short feedIndex, short[] tileIndicies, long dt)
            throws IOException {
        MRFDuplicateTiles mrfTD = new MRFDuplicateTiles(feedIndex, tileIndicies, dt);
        this.mrFile.writePacket(mrfTD);
    }

    private void setFeedVisible(short feedIndex, boolean isVisible, long dt)
            throws IOException {
        MRFShow mrfs = new MRFShow(feedIndex, isVisible, dt);
        this.mrFile.writePacket(mrfs);
    }

    private void setFrameAudio(short feedIndex, byte[] packet)
            throws IOException {
        // The audio payload is copied into the record as received, without decoding.
        byte[] ecelpPacket = AttendeeIOPacketUtils.getAudioData(packet);
        short talker = AttendeeIOPacketUtils.getAudioTalker(packet);

        long dt = AttendeeIOPacketUtils.getAudioTime(packet);


        MRFAudioData audio = new MRFAudioData(feedIndex, ecelpPacket, talker, dt);
        this.mrFile.writePacket(audio);
    }

    private void setFrameImage(short feedIndex, short tileNumber, byte[] compressedData, long dt, SelectionKey key)
            throws IOException {

        // The tile is stored still compressed. Each image packet becomes one record keyed by feed
        // index and tile number.
        MRFImageData mrfID = new MRFImageData(feedIndex, tileNumber, compressedData, dt);
        this.mrFile.writePacket(mrfID);
    }

    private void setImageSize(short feedIndex, short width, short height, long dt)
            throws IOException {
        MRFImageControl mrfc = new MRFImageControl(feedIndex, width, height, (byte) 1, dt);
        this.mrFile.writePacket(mrfc);
    }

    private void setSessionName(String name, long dt)
            throws IOException {
        MRFSessionName sessionName = new MRFSessionName(dt, name);
        this.mrFile.writePacket(sessionName);

    }

    /**
     * Blocks the caller for the whole session. It returns early if the connection wait is
     * interrupted or registration fails. An IOException while reading stops the recording and is
     * rethrown.
     */
    public void start()
            throws IOException {
        addBufferListener(this);
        try {
            // Connecting has no overall timeout, so while the server is unreachable this loops
            // once a second. wait returns early if another thread calls notify on this instance.
            SocketAddress address = new InetSocketAddress(this.host, this.port);
            // Connecting is retried every second until it succeeds. An interrupt during the wait
            // stops the recording and returns at once.
            do {
                try {
                    this.socketChannel = SocketChannel.open(address);
                } catch (IOException ioe) {

                    synchronized (this) {
                        try {
                            wait(1000L);
                        } catch (InterruptedException e) {
                            stop();

                            return;
                        }
                    }
                }
            }
            while ((this.socketChannel == null) || (!this.socketChannel.isConnected()));

            // This list becomes the key attachment shared by writeKey and writeChannel. The
            // bandwidth setting is placed first, so it is the first packet the server receives.
            LinkedList bufferList = new LinkedList();

            byte[] bandwidthPacket = AttendeeIOPacketUtils.encodeBandwidthSetting(DEFAULT_BANDWIDTH);
            ByteBuffer buf = ByteBuffer.allocate(bandwidthPacket.length);
            buf.put(bandwidthPacket);
            buf.flip();
            bufferList.addLast(buf);
            try {
                this.socketChannel.configureBlocking(false);
                // 5 is OP_READ plus OP_WRITE, so the first writable event sends the queued
                // bandwidth packet.
                this.socketChannel.register(this.selector, 5, bufferList);
            } catch (ClosedChannelException ex) {
                ex.printStackTrace();
                try {
                    this.socketChannel.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                stop();

                return;
            }
        } catch (IOException ioe) {

            ioe.printStackTrace();
            try {
                this.socketChannel.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            stop();

            return;
        }

        int keys = 0;
        this.mrOutStr = this.mrFile.getOutputStream();
        do {
            LinkedList queue;
            // The queue is swapped under the lock so tasks run without holding it. A task queued
            // during this pass waits for the next one.
            synchronized (this) {
                queue = this.deferQueue;
                this.deferQueue = new LinkedList();
            }
            Iterator queueIter = queue.iterator();
            while (queueIter.hasNext()) {
                try {
                    ((Runnable) queueIter.next()).run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A task such as stop may have closed the selector, and select on a closed selector
            // would throw ClosedSelectorException.
            if (!this.selector.isOpen()) {
                break;
            }
            try {
                // Blocks until a channel is ready or wakeup is called. After a bare wakeup it
                // returns 0 and the loop goes straight back to the task queue.
                keys = this.selector.select();
            } catch (IOException ioe1) {
                ioe1.printStackTrace();

                break;
            }
            if (keys > 0) {
                Set keySet = this.selector.selectedKeys();
                Iterator keysIter = keySet.iterator();
                while (keysIter.hasNext()) {
                    SelectionKey key = (SelectionKey) keysIter.next();
                    // Reading comes before writing, so a reply that onBuffer queues can be flushed
                    // in the same pass when the key is also ready for writing.
                    if (key.isReadable()) {
                        try {
                            readChannel(key);
                        } catch (IOException ioe) {
                            stop();
                            throw ioe;
                        }
                    }
                    if (key.isWritable()) {
                        writeChannel(key);
                    }

                    // The selector never removes keys from its selected set by itself. Without
                    // this removal the same key would be handled again on the next pass.
                    keysIter.remove();
                }
            }
        } while (this.selector.isOpen());
        // Reached once the selector is closed. Calling stop again here is harmless: closing a
        // closed selector has no effect, and mrFile is null after the first close.
        stop();
    }

    /**
     * May run more than once, from a queued task, from start or from another thread. The close
     * error is ignored so that the file is still closed.
     */
    public void stop() {
        try {
            this.selector.close();
        } catch (IOException ex) {
        }
        if (this.mrFile != null) {
            this.mrFile.close();
            this.mrFile = null;
        }
    }

    /**
     * For a feed that is not yet initialized, the feed is registered in both maps under the
     * feedNameMap lock. A subscribe is then queued, the MRFFeed record written and a repaint of
     * the feed index requested, in that order. Both requests go onto the same attachment list, so
     * the server receives them in that order. An initialized feed only gets a resubscribe.
     */
    private void subscribeToFeed(boolean subscribe, Feed feed, short feedIdx, short moduleIndex, byte feedType, SelectionKey key)
            throws IOException {
        if (subscribe) {
            if (feed.isInitialized()) {

                byte[] resubscribePacket = AttendeeIOPacketUtils.encodeReSubscribeFeed(feed.getFeedName());
                writeKey(resubscribePacket, key);
            } else {
                synchronized (this.feedNameMap) {
                    this.feedNameMap.put(feed.getFeedName(), feed);
                    this.feedIndexMap.put(feed.getShortFeedIndex(), feed);
                }
                byte[] subscribePacket1 = AttendeeIOPacketUtils.encodeSubscribeFeed(feed.getFeedName());
                writeKey(subscribePacket1, key);

                MRFFeed mrfFeed = new MRFFeed(feed.getFeedName(), feedIdx, moduleIndex, feedType);
                this.mrFile.writePacket(mrfFeed);

                byte[] subscribePacket2 = AttendeeIOPacketUtils.encodeRequestRepaint(feedIdx, 1L);
                writeKey(subscribePacket2, key);
            }
        } else {
            byte[] subscribePacket0 = AttendeeIOPacketUtils.encodeUnsubscribeFeed(feed.getFeedName());
            writeKey(subscribePacket0, key);
            // Unsubscribing removes only the name mapping. The entry in feedIndexMap stays.
            synchronized (this.feedNameMap) {
                this.feedNameMap.remove(feed.getFeedName());
            }
        }
    }

    /**
     * Takes the whole pending list and attaches a fresh empty one, so writeKey calls made later
     * fill the new list. Buffers are written in order, and each is dropped once fully sent. When
     * the taken list is empty, interest returns to OP_READ (1) alone.
     */
    private void writeChannel(SelectionKey key) {
        LinkedList bufferList = (LinkedList) key.attachment();
        key.attach(new LinkedList());
        SocketChannel channel = (SocketChannel) key.channel();
        if (bufferList != null) {
            while (bufferList.size() > 0) {
                ByteBuffer buffer = (ByteBuffer) bufferList.getFirst();
                if (buffer.hasRemaining()) {
                    try {
                        channel.write(buffer);
                        // On the non-blocking channel that start configures, the loop goes back
                        // and writes the same buffer again until it has nothing left.
                        if (!channel.isBlocking()) {
                            continue;
                        }
                        key.interestOps(5);
                        return;
                    } catch (IOException ioe) {

                        // A failed write leaves the connection unusable, so the channel is closed.
                        try {
                            key.channel().close();
                        } catch (IOException ioe3) {
                        }
                        // Closing the selector makes the loop in start end at its next isOpen
                        // check, and start then calls stop.
                        if (!key.channel().isOpen()) {
                            try {
                                this.selector.close();
                            } catch (IOException ioe2) {
                            }

                            return;
                        }
                    }
                } else {
                    bufferList.removeFirst();
                }
            }
        }
        key.interestOps(1);
    }

    /**
     * Bytes are copied into a new buffer, so the caller's array does not share state with the
     * queue. If the key is no longer valid, the message is dropped without any error.
     */
    public void writeKey(byte[] bufBytes, SelectionKey key) {
        if (key.isValid()) {
            ByteBuffer buf = ByteBuffer.allocate(bufBytes.length);

            buf.put(bufBytes);
            buf.flip();
            ((LinkedList) key.attachment()).addLast(buf);

            // 4 is OP_WRITE. Write interest is added only if it is not already set, and reading
            // stays enabled alongside it.
            if ((key.interestOps() & 4) == 0) {

                key.interestOps(5);
            }
        }
    }
}
