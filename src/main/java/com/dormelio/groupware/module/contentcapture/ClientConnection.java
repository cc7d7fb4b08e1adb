/*
 * Holds the server-side state for one attendee's socket channel: queued command packets, the feed
 * subscriptions it carries, and a byte-counting acknowledgement window that paces output to the
 * reported bandwidth. processChannelInput dispatches each incoming packet to a subscription
 * change, an ack, a bandwidth change or a per-feed state update. getData supplies outgoing
 * packets: queued commands come first, then audio, then text, size, activity, tile or repaint
 * packets, taken from the subscriptions in round-robin order. bytesWritten, needsAck, setAckPoint
 * and ackWindowClosed let a writer throttle itself, and bandwidthAck trims the window and restarts
 * output.
 */
package com.dormelio.groupware.module.contentcapture;

import com.dormelio.mediastream.imageprocessing.CompressedTile;
import com.dormelio.mediastream.imageprocessing.ImageUtilities;
import com.dormelio.thinClient.AttendeeIOPacketUtils;
import com.dormelio.util.ShortList;

import java.awt.Dimension;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.ImageIcon;

public class ClientConnection
{
  public final int DEFAULT_BANDWIDTH = 56000;
  /**
   * Span of output, in milliseconds, that one ack point covers; bps scales bytes per second by it.
   */
  private static final long ACK_PIPE_TIME = 250; // milliseconds
  private static final int ACK_RANGE = 20;
  /**
   * Bandwidth arrives in bits per second and is divided by this to get bytes.
   */
  private static final int BITS_PER_PACKET_BYTE = 8;
  /**
   * The window counts as closed once more than this many ack points are outstanding, that is three
   * or more.
   */
  private static final int MAX_ACK_COUNT = 2;
  /**
   * accountBlockData adds this to bytesWritten for each block, as an allowance for per-packet
   * header overhead.
   */
  private static final int TCIP_IP_PACKET_HEADER_LENGTH = 40;

  /**
   * bytesWritten value at the last acknowledged ack point; needsAck measures against it when no
   * ack point is outstanding.
   */
  private long ackedBytes = 0;
  /**
   * Outstanding AckElements, appended with rising ack numbers and guarded by the list's own
   * monitor.
   */
  private LinkedList ackList = new LinkedList();
  private int ackNumber = 0;

  private long bytesWritten = 0;
  private int bytesPerSecond = 7000;
  /**
   * With the initial 7000 bytes per second this is 7000 * 250 / 1000 = 1750 bytes between ack
   * points.
   */
  private long bytesPerAck = bps(bytesPerSecond);

  private LinkedList commandQueue = new LinkedList();
  /**
   * Keys are ShortList.get(feedIndex) values; kept in step with subscriptions under the
   * subscriptions lock.
   */
  private HashMap feedSubscriptionByIndex = new HashMap();
  /**
   * Round-robin cursor shared by addFeedActivity and getData, so each call resumes after the
   * subscription served last.
   */
  private int feedSubscriptionIndex = 0;
  private ByteBuffer inputBuffer;
  private ByteBuffer outputBuffer;
  private SocketChannel sc;
  private ArrayList subscriptions = new ArrayList();

  public ClientConnection(SocketChannel sc)
  {
    this.sc = sc;
    inputBuffer = ByteBuffer.allocate(4096);
    inputBuffer.clear();
    outputBuffer = ByteBuffer.allocate(65536);
    outputBuffer.clear();
    // Flipping the cleared buffer sets its limit to zero, so it starts in read mode with nothing
    // pending to write.
    outputBuffer.flip();
  }

  public ClientConnection()
  {
    this(null);
  }

  public boolean ackWindowClosed()
  {
    synchronized (ackList)
    {
      return (ackList.size() > MAX_ACK_COUNT);
    }
  }

  public void addFeed(String feedName, byte feedType, ImageIcon icon,
    short moduleIndex, byte panelMode, byte layer) throws IOException
  {
    // The icon is compressed into tile bytes that travel inside the add-feed packet, and the feed
    // index is looked up by name.
    CompressedTile tile =
      ImageUtilities.compressTileData(icon.getImage());
    sendCommand(AttendeeIOPacketUtils.encodeAddFeed(feedName, feedType,
      AttendeeService.getFeedIndex(feedName), moduleIndex,
      tile.getCompressedTile(), panelMode, layer));
  }

  public void addFeedSubscription(FeedSubscription subscription)
  {
    synchronized (subscriptions)
    {
      // Duplicates by equals are ignored, so the index map keeps the first subscription registered
      // for that feed.
      if (!subscriptions.contains(subscription))
      {
        subscriptions.add(subscription);
        feedSubscriptionByIndex.put(
          ShortList.get(subscription.getFeedIndex()), subscription);
      }
    }
  }

  public void addModule(String moduleName, short moduleIndex)
    throws IOException
  {
    sendCommand(AttendeeIOPacketUtils.encodeAddModule(moduleName,
      moduleIndex));
  }

  public SocketChannel getChannel()
  {
    return sc;
  }

  public ByteBuffer getInputBuffer()
  {
    return inputBuffer;
  }

  public ByteBuffer getOutputBuffer()
  {
    return outputBuffer;
  }

  public void removeFeedSubscription(FeedSubscription subscription)
  {
    synchronized (subscriptions)
    {
      subscriptions.remove(subscription);
      subscription.endSubscription();
      // Removal is by feed index, so the map entry for that index goes even if it belongs to
      // another subscription object.
      feedSubscriptionByIndex.remove(
        ShortList.get(subscription.getFeedIndex()));
    }
  }

  public void removeFeed(String feedName, byte feedType, byte panelMode,
    byte layer) throws IOException
  {
    sendCommand(AttendeeIOPacketUtils.encodeRemoveFeed(feedName, feedType,
      AttendeeService.getFeedIndex(feedName), panelMode, layer));
  }

  /**
   * Expects at least two bytes; it flags "bad packet" when the first two are zero and then prints
   * every byte in hex.
   */
  private void logBytes(byte[] bytes)
  {
    if ((bytes[0] == 0) && (bytes[1] == 0))
      System.err.println("bad packet");
    System.err.print(System.currentTimeMillis() + ": ");
    for (int i = 0; i < bytes.length; i++)
    {
      System.err.print(Integer.toHexString(0xff & bytes[i]) + " ");
    }
    System.err.println();
  }

  /**
   * Adds one header allowance per block so ack pacing counts overhead as well as payload.
   */
  public void accountBlockData()
  {
    synchronized (this)
    {
      // count the TCP/IP packet header of the block
      bytesWritten += TCIP_IP_PACKET_HEADER_LENGTH;
    }
  }

  private void close()
  {
    try
    {
      if (sc != null)
        sc.close();
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
  }

  /**
   * Visits each subscription once, starting at the shared cursor, and appends an activity packet
   * for each one with pending activity; the buffer must have room for them.
   */
  void addFeedActivity(ByteBuffer buffer)
  {
    for (int i = 0; i < subscriptions.size(); i++)
    {
      // Wraps the cursor, since the list may have shrunk since the cursor last moved.
      if (feedSubscriptionIndex >= subscriptions.size())
        feedSubscriptionIndex = 0;
      FeedSubscription subscription =
        (FeedSubscription) subscriptions.get(feedSubscriptionIndex++);
      if ((subscription != null) && subscription.hasActivity())
      {
        buffer.put(AttendeeIOPacketUtils.encodeFeedActivity(
          subscription.getFeedIndex()));
        subscription.activityNoted();
      }
    }
  }

  /**
   * Dispatches on the command byte; per-feed commands for an index with no subscription are
   * ignored, and unknown commands are only logged.
   */
  public void processChannelInput(byte[] packet)
  {
    byte command = AttendeeIOPacketUtils.getPacketCommand(packet);
    String text;
    short feedIndex;
    long ms;
    FeedSubscription subscription;
    switch (command)
    {
      case 2: // subscribe
        AttendeeService.subscribeFeed(
          AttendeeIOPacketUtils.getFeedNameFromSubscription(packet),
          this, false);
        break;
      case 3: // unsubscribe
        AttendeeService.unsubscribeFromFeed(
          AttendeeIOPacketUtils.getFeedNameFromSubscription(packet), this);
        break;
      case 5: // bandwidth ack
        bandwidthAck(AttendeeIOPacketUtils.getAckNumber(packet));
        break;
      case 7: // text input
        feedIndex = AttendeeIOPacketUtils.getTextFeedIndex(packet);
        text = AttendeeIOPacketUtils.getText(packet);
        AttendeeService.getFeed(feedIndex).acceptSubscriberTextInput(text);
        break;
      case 12: // bandwidth
        // The value is in bits per second; setBandwidth turns it into bytes per second and a new
        // ack step.
        setBandwidth(AttendeeIOPacketUtils.getBandwidth(packet));
        break;
      case 13: // end of frame
        feedIndex = AttendeeIOPacketUtils.getRepaintFeedIndex(packet);
        ms = AttendeeIOPacketUtils.getRepaintTime(packet);
        subscription = (FeedSubscription) feedSubscriptionByIndex.get(
          ShortList.get(feedIndex));
        if (subscription != null)
          subscription.setNotifyEndOfFrame(ms);
        break;
      case 15: // subscribe in monitor mode
        AttendeeService.subscribeFeed(
          AttendeeIOPacketUtils.getFeedNameFromSubscription(packet),
          this, true);
        break;
      case 18: // activity ack
        feedIndex = AttendeeIOPacketUtils.getActivityFeedIndex(packet);
        subscription = (FeedSubscription) feedSubscriptionByIndex.get(
          ShortList.get(feedIndex));
        if (subscription != null)
          subscription.activityAcknowledged();
        break;
      case 19: // monitor mode
        feedIndex = AttendeeIOPacketUtils.getActivityFeedIndex(packet);
        subscription = (FeedSubscription) feedSubscriptionByIndex.get(
          ShortList.get(feedIndex));
        if (subscription != null)
          subscription.monitorFeedMode();
        break;
      case 20: // receive mode
        feedIndex = AttendeeIOPacketUtils.getActivityFeedIndex(packet);
        subscription = (FeedSubscription) feedSubscriptionByIndex.get(
          ShortList.get(feedIndex));
        if (subscription != null)
          subscription.receiveFeedMode();
        break;
      default:
        System.err.println("ClientConnection: received unknown command: " +
          command);
    }
  }

  public void setFeedVisible(short feedIndex, boolean visible)
  {
    sendCommand(
      AttendeeIOPacketUtils.encodeVisibleSetting(feedIndex, visible,
        AttendeeService.sessionTime()));
  }

  public void conditionFeed(short feedIndex, byte[] conditionData)
  {
    sendCommand(AttendeeIOPacketUtils.encodeConditionFeed(
      feedIndex, conditionData));
  }

  /**
   * Commands leave in FIFO order and ahead of any feed data, because getData drains this queue
   * first.
   */
  public void sendCommand(byte[] packet)
  {
    synchronized (commandQueue)
    {
      commandQueue.addLast(packet);
    }
    startOutput();
  }

  /**
   * Without a connected channel the packet just stays queued.
   */
  public void startOutput()
  {
    if ((sc != null) && sc.isConnected())
      AttendeeIO.startOutput(sc);
  }

  /**
   * Can report true for a pending repaint while getData still returns null, because getData also
   * requires notifyEndOfFrame before sending one.
   */
  public boolean hasData()
  {
    synchronized (commandQueue)
    {
      if (!commandQueue.isEmpty())
        return true;
    }

    synchronized (subscriptions)
    {
      for (int i = 0; i < subscriptions.size(); i++)
      {
        FeedSubscription subscription =
          (FeedSubscription) subscriptions.get(i);
        if (subscription.hasAudio() ||
            subscription.hasText() ||
            subscription.hasTile() ||
            subscription.hasSizeChanged() ||
            subscription.requestRepaint() ||
            subscription.hasActivity())
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * A negative limit yields null. Example: with cursor 0, subscription A holding text and B
   * holding audio, the audio pass checks A and then B, returns B's audio and leaves the cursor at
   * 2.
   */
  public byte[] getData(long limit)
  {
    // Captured once at entry and used for the size packet; the repaint packet reads a fresh
    // session time.
    long frameTime = AttendeeService.sessionTime();
    if (limit < 0)
      return null;
    synchronized (commandQueue)
    {
      if (!commandQueue.isEmpty())
      {
        return (byte[]) commandQueue.removeFirst();
      }
    }

    synchronized (subscriptions)
    {
      for (int i = 0; i < subscriptions.size(); i++)
      {
        if (feedSubscriptionIndex >= subscriptions.size())
          feedSubscriptionIndex = 0;
        FeedSubscription subscription =
          (FeedSubscription) subscriptions.get(feedSubscriptionIndex++);
        if (subscription.hasAudio())
        {
          return subscription.getAudio();
        }
      }

      for (int i = 0; i < subscriptions.size(); i++)
      {
        if (feedSubscriptionIndex >= subscriptions.size())
          feedSubscriptionIndex = 0;
        FeedSubscription subscription =
          (FeedSubscription) subscriptions.get(feedSubscriptionIndex++);
        // Only one packet is returned per subscription visited, chosen in the order text, size
        // change, activity, tile.
        if (subscription.hasText())
        {
          return subscription.getText();
        }
        else if (subscription.hasSizeChanged())
        {
          Dimension imageSize = subscription.getImageSize();
          subscription.clearSizeChanged();
          return AttendeeIOPacketUtils.encodeSetImageSize(imageSize.width,
            imageSize.height, subscription.getFeedIndex(), frameTime);
        }
        else if (subscription.hasActivity())
        {
          byte[] packet =
            AttendeeIOPacketUtils.encodeFeedActivity(subscription.
            getFeedIndex());
          subscription.activityNoted();
          return packet;
        }
        else if (subscription.hasTile())
        {
          // A tile failure is printed, and the method falls through to the repaint check and then
          // to the next subscription.
          try
          {
            return subscription.getTileBytes(limit);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        // A repaint is requested only after the client has reported end of frame, and the request
        // flag is cleared so it is sent once.
        if (subscription.requestRepaint() &&
          subscription.notifyEndOfFrame())
        {
          subscription.requestRepaint(false);
          return AttendeeIOPacketUtils.encodeRequestRepaint(
            subscription.getFeedIndex(), AttendeeService.sessionTime());
        }
      }
    }
    return null;
  }

  public long bytesWritten()
  {
    return bytesWritten;
  }

  /**
   * Adds to the running total rather than replacing it.
   */
  public void bytesWritten(long bytesWritten)
  {
    this.bytesWritten += bytesWritten;
  }

  /**
   * Example: with bytesPerAck 1750 and the newest ack point at 10000 bytes, 11800 bytes written
   * gives 1800 > 1750, so an ack is needed.
   */
  public boolean needsAck()
  {
    synchronized (ackList)
    {
      if (ackList.isEmpty())
      {
        return (bytesWritten - ackedBytes > bytesPerAck);
      }
      AckElement element = (AckElement) ackList.getLast();
      return (bytesWritten - element.bytesWritten > bytesPerAck);
    }
  }

  /**
   * Copies the list under the lock, then calls AttendeeService without holding it.
   */
  private void removeSubscriptions()
  {
    FeedSubscription[] subscriptions = null;
    synchronized (this.subscriptions)
    {
      subscriptions = new FeedSubscription[
      this.subscriptions.size()];
      subscriptions =
        (FeedSubscription[])
        this.subscriptions.toArray(subscriptions);
    }
    for (int i = 0; i < subscriptions.length; i++)
    {
      AttendeeService.unsubscribeFromFeed(subscriptions[i].getFeedName(),
        this);
    }
  }

  /**
   * Records the current byte count under the next ack number; bandwidthAck later matches against
   * the number returned.
   */
  public int setAckPoint()
  {
    synchronized (ackList)
    {
      ackList.add(new AckElement(bytesWritten, ++ackNumber));
      return ackNumber;
    }
  }

  /**
   * Example: 56000 bits gives 7000 bytes per second and 1750 bytes per ack point.
   */
  private void setBandwidth(int bandwidth)
  {
    bytesPerSecond = bandwidth / BITS_PER_PACKET_BYTE;
    bytesPerAck = bps(bytesPerSecond);
    startOutput();
  }

  private static long bps(int bytesPerSecond)
  {
    // ACK_PIPE_TIME is a long, so the product is computed in long arithmetic before dividing.
    return bytesPerSecond * ACK_PIPE_TIME / 1000;
  }

  /**
   * Drops every ack point numbered at or below the given number and sets ackedBytes from the last
   * element examined; nothing happens without a connected channel and selection key.
   */
  private void bandwidthAck(int ackNumber)
  {
    if ((sc == null) || !sc.isConnected())
    {
      return;
    }
    SelectionKey key = AttendeeIO.getSelectionKey(sc);
    if (key != null)
    {
      AckElement element = null;
      synchronized (ackList)
      {
        while (!ackList.isEmpty())
        {
          element = (AckElement) ackList.getFirst();
          if (element.ackNumber > ackNumber)
          {
            break;
          }
          ackList.removeFirst();
        }
      }
      if (element != null)
        ackedBytes = element.bytesWritten;
      startOutput();
    }
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    if (sc != null)
    {
      buf.append("ClientConnection, channel: " + sc.hashCode() +
        ", isConnected: " +
        sc.isConnected());
    }
    else
    {
      buf.append("ClientConnection, no channel");
    }
    buf.append(", InputBuffer: " + inputBuffer);
    buf.append(", bytesWritten: " + bytesWritten);
    buf.append(", bandwidth: " + bytesPerSecond);
    buf.append(", ack #: " + ackNumber);
    buf.append(", subscriptions: " + subscriptions.size());
    return buf.toString();
  }

  /**
   * Snapshot of bytesWritten taken when an ack point was set, paired with its number.
   */
  class AckElement
  {
    long bytesWritten;
    int ackNumber;

    public AckElement(long bytesWritten, int ackNumber)
    {
      this.bytesWritten = bytesWritten;
      this.ackNumber = ackNumber;
    }
  }
}
