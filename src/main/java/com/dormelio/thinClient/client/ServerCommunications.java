package com.dormelio.thinClient.client;

import com.dormelio.mediastream.imageprocessing.ImageUtilities;
import com.dormelio.thinClient.AttendeeIOPacketUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * This class is responsible for handling data transfer between the server and
 * the application, and it processes all incoming packets.
 */
public class ServerCommunications
		extends Thread {
	/**
	 * A flag indicating whether or not to print debugging information about packets that
	 * are unused even though they contain information that the application does care about.
	 */
	private static final boolean DEBUG_UNUSED_PACKETS = false;

	/**
	 * DataInputStream conected to the incoming data socket.
	 */
	private DataInputStream inStream;
	/**
	 * DataOutputStream for writing packet data to the socket.
	 */

	private DataOutputStream outStream;
	/**
	 * Run flag for polling thread.
	 */
	private boolean run = false;
	/**
	 * Current Input socket.
	 */
	private Socket socket;
	/**
	 * The host GUI for the packets managed by this thread.
	 */
	private PacketProcessInterface packetProcess;
	/**
	 * The constant used to notify the server of the client's bandwidth.
	 */
	public static final int DEFAULT_BANDWIDTH = 56000;

	/**
	 * A list of {@link DisconnectListener}s.
	 */
	private Vector disconnectListeners = new Vector();

	/**
	 * Constructor
	 */
	public ServerCommunications(PacketProcessInterface packetProcess) throws Exception {
		// Named so the reader thread can be told apart in thread dumps.
		super("ThinVClass ServerCommunications");
		// Daemon, so a reader blocked on the socket never keeps the JVM alive on its own.
		setDaemon(true);
		this.socket = null;
		this.packetProcess = packetProcess;
		// The loop flag starts set, so run() reads packets without a prior startRun() call.
		run = true;
	}

	/**
	 * Sets the socket and opens buffered streams on it.
	 */
	public void setSocket(Socket socket) throws IOException {
		// Get the socket, and initialize IO streams to handle data from
		// it.
		this.socket = socket;
		// setSocket must be called before start(), since run() both writes and reads through these
		// streams.
		inStream = new DataInputStream(new BufferedInputStream(socket
				.getInputStream()));
		// Output is buffered, so writePacket has to flush after every packet or data would sit in
		// the buffer.
		outStream = new DataOutputStream(new BufferedOutputStream(socket
				.getOutputStream()));
	}

	/**
	 * Starts the polling loop.
	 */
	public void startRun() {
		run = true;
	}

	/**
	 * Ends the polling loop and closes the current socket connection.
	 */
	public void endRun() {
		// The loop only tests this flag between packets, so closing the socket below is what ends
		// a thread blocked in a read.
		run = false;

		try {
			if (this.socket != null)
				this.socket.close();
		} catch (Exception e) {
			// A failing close is only logged; the reference is still cleared.
			e.printStackTrace();
		}

		this.socket = null;
	}

	/**
	 * Returns <code>true</code> if the polling loop is still running.
	 *
	 * @return <code>true</code> if the polling loop is running.
	 */
	public boolean isRunning() {
		return run;
	}

	/**
	 * Adds a {@link DisconnectListener} to this object.
	 *
	 * @param l the listener to add
	 */
	public void addDisconnectListener(DisconnectListener l) {
		// Duplicates are ignored, so each listener is notified once per disconnect.
		if (!disconnectListeners.contains(l)) {
			disconnectListeners.addElement(l);
		}
	}

	/**
	 * Remove a {@link DisconnectListener} from this object.
	 *
	 * @param l the listener to remove
	 */
	public void removeDisconnectListener(DisconnectListener l) {
		disconnectListeners.removeElement(l);
	}

	/**
	 * Writes a packet to the server connection.
	 */
	public void writePacket(byte[] packet) {
		try {
			// Writes before setSocket are silently dropped rather than failing.
			if (outStream != null) {
				outStream.write(packet);
				outStream.flush();
			}
		} catch (IOException ioe) {
			// Write failures are logged, not thrown, so callers never learn that a packet was
			// lost.
			System.out.println("ServerCommunications.writePacket: " + ioe.getMessage());
		}
	}

	/**
	 * Polling loop for server communication.
	 */
	public void run() {
		// The bandwidth notice is always the first packet sent once the thread starts.
		writePacket(AttendeeIOPacketUtils.encodeBandwidthSetting(DEFAULT_BANDWIDTH));
		try {
			while (run) {
				final byte[] packet = AttendeeIOPacketUtils.getPacket(inStream);
				// Dispatch reads the type from byte 0; packets under 2 bytes are skipped without
				// ending the loop.
				if (packet.length < 2) {
					continue;
				}

				// Only queues the handler on the event thread, so reading continues without
				// waiting for it.
				processPacket(packet);
			}
			// Reached only when run was cleared between packets; disconnect listeners are notified
			// only from the exception path below.
			packetProcess.removeAllFeeds();
			if (socket != null) {
				this.socket.close();
				this.socket = null;
			}
		}
		catch (Exception e) {
			try {
				// SocketException and EOFException are the expected result of a closed connection,
				// so they are not printed; the socket is closed in every case.
				if (!(e instanceof SocketException) && !(e instanceof EOFException)) {
					e.printStackTrace();
				}
				if (this.socket != null) {
					this.socket.close();
				}
				packetProcess.removeAllFeeds();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}

			Socket closedSocket = this.socket;
			this.socket = null;
			// Listeners are notified after feeds are removed and the socket field is cleared.
			fireDisconnectListeners(closedSocket);
		}
	}

	/**
	 * Handlers run on the Swing event thread in arrival order, since invokeLater queues them FIFO.
	 * Types without a case are ignored.
	 */
	private void processPacket(final byte[] packet) {
		// processing is run on the event dispatch thread
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {

				// the first byte holds the packet type
				switch (packet[0]) {
					// The acknowledgement reply is written from the event thread, so a slow socket
					// delays later handlers.
					case 4: {
						// answer an acknowledge packet with an acknowledgeAck packet
						int ackNumber = AttendeeIOPacketUtils.getAckNumber(packet);
						writePacket(AttendeeIOPacketUtils.encodeAcknowledgeAck(ackNumber));
						break;
					}
					case 7:
						processTextPacket(packet);
						break;
					case 6:
						processTitlePacket(packet);
						break;
					case 9:
						processAudioDataPacket(packet);
						break;
					case 8:
						processImageDataPacket(packet);
						break;
					case 14:
						processDuplicateTiles(packet);
						break;
					case 0:
						processAddFeed(packet);
						break;
					case 1:
						processRemoveFeed(packet);
						break;
					case 11:
						processSetFeedVisible(packet);
						break;
					case 16:
						processConditionFeed(packet);
						break;
					case 29:
						processSessionName(packet);
						break;
					case 10:
						processImageSize(packet);
						break;
					case 17:
						processFeedActivity(packet);
						break;
					case 13:
						processRepaintFeed(packet);
						break;
					case 28:
						processAddModule(packet);
						break;
					case 21:
						processAudioGrant(packet);
						break;
					case 22:
						processAudioRevoke(packet);
						break;
					case 25:
						processCreateGroup(packet);
						break;
					case 26:
						processDeleteGroup(packet);
						break;
					case 27:
						processRenameGroup(packet);
						break;
					case 23:
						processAddParticipant(packet);
						break;
					case 24:
						processRemoveParticipant(packet);
						break;
				}
			}
		}
		);
	}

	/**
	 * Reads an addFeed packet and adds the feed to the packetProcess.
	 */
	private void processAddFeed(byte[] packet) {
		String feedName = AttendeeIOPacketUtils.getFeedNameFromAdd(packet);
		byte feedType = AttendeeIOPacketUtils.getFeedTypeFromAdd(packet);
		short feedIndex = AttendeeIOPacketUtils.getFeedIndexFromAdd(packet);
		byte panelMode = AttendeeIOPacketUtils.getFeedPanelModeFromAdd(packet);
		byte[] iconBytes = AttendeeIOPacketUtils.getFeedIconFromAdd(packet);
		packetProcess.addFeed(feedName, feedType, feedIndex, iconBytes, panelMode);
	}

	/**
	 * Reads an addModule packet (not used)
	 */
	private void processAddModule(byte[] packet) {
	}

	/**
	 * Reads an addParticipant packet (not used)
	 */
	private void processAddParticipant(byte[] packet) {
	}

	/**
	 * Reads an audioDataPacket and sends the decoded and processed data to the packetProcess.
	 */
	private void processAudioDataPacket(byte[] packet) {
		short feedIndex = AttendeeIOPacketUtils.getAudioFeedIndex(packet);
		packetProcess.setFrameAudio(AttendeeIOPacketUtils.getAudioTime(packet), feedIndex,
			AttendeeIOPacketUtils.getAudioTalker(packet), AttendeeIOPacketUtils.getAudioData(packet));
	}

	/**
	 * Reads an audioGrant packet (not used)
	 */
	private void processAudioGrant(byte[] packet) {
	}

	/**
	 * Reads an audioRevoke packet (not used)
	 */
	private void processAudioRevoke(byte[] packet) {
	}

	/**
	 * Reads a feedCondition packet and sends the state to the packetProcess.
	 */
	private void processConditionFeed(byte[] packet) {
		short feedIndex = AttendeeIOPacketUtils.getFeedIndexFromAdd(packet);
		byte[] data = AttendeeIOPacketUtils.getConditionFeed(packet);
		packetProcess.setConditionData(feedIndex, data);
	}

	/**
	 * Reads a createGroup packet (not used)
	 */
	private void processCreateGroup(byte[] packet) {
	}

	/**
	 * Reads a deleteGroup packet (not used)
	 */
	private void processDeleteGroup(byte[] packet) {
	}

	/**
	 * Reads a duplicateTiles packet and notifies the packetProcess.
	 */
	private void processDuplicateTiles(byte[] packet) {
		short feedIndex = AttendeeIOPacketUtils.getDuplicateTilesFeedIndex(packet);
		short[] tileList = AttendeeIOPacketUtils.getDuplicateTiles(packet);
		packetProcess.setDuplicateImage(AttendeeIOPacketUtils.getDuplicateTilesTime(packet), feedIndex, tileList);
	}

	/**
	 * Reads a feedActivity packet (not used)
	 */
	private void processFeedActivity(byte[] packet) {
	}

	/**
	 * Reads an imageDataPacket and sends the decoded and processed image data to the packetProcess.
	 */
	private void processImageDataPacket(byte[] packet) {
		short feedIndex = AttendeeIOPacketUtils.getImageFeedIndex(packet);
		short tileNumber = AttendeeIOPacketUtils.getImageTileNumber(packet);
		byte[] compressed = AttendeeIOPacketUtils.getImageData(packet);
		// Tiles are decompressed on the event thread before being handed on.
		int[] tileData = ImageUtilities.decompressTileData(compressed);
		long time = AttendeeIOPacketUtils.getImageTime(packet);
		packetProcess.setFrameImage(time, feedIndex, tileNumber, tileData);
	}

	/**
	 * Reads an imageSize packet and notifies the packetProcess.
	 */
	private void processImageSize(byte[] packet) {
		short feedIndex = AttendeeIOPacketUtils.getImageFeedIndex(packet);
		int width = AttendeeIOPacketUtils.getImageWidth(packet);
		int height = AttendeeIOPacketUtils.getImageHeight(packet);
		packetProcess.setImageSize(feedIndex, width, height);
	}

	/**
	 * Reads a removeFeed packet and removes the feed from the packetProcess.
	 */
	private void processRemoveFeed(byte[] packet) {
		String feedName = AttendeeIOPacketUtils.getFeedNameFromAdd(packet);
		AttendeeIOPacketUtils.getFeedTypeFromAdd(packet);
		packetProcess.removeFeed(feedName);
	}

	/**
	 * Reads a removeParticipant packet (not used)
	 */
	private void processRemoveParticipant(byte[] packet) {
	}

	/**
	 * Reads a renameGroup packet (not used)
	 */
	private void processRenameGroup(byte[] packet) {
	}

	/**
	 * Reads a repaintFeed packet and notifies the packetProcess.
	 */
	private void processRepaintFeed(byte[] packet) {
		short feedIndex = AttendeeIOPacketUtils.getRepaintFeedIndex(packet);
		packetProcess.repaintFeed(AttendeeIOPacketUtils.getRepaintTime(packet), feedIndex);
	}

	/**
	 * Reads a sessionName packet and notifies the packetProcess.
	 */
	private void processSessionName(byte[] packet) {
		String sessionName = AttendeeIOPacketUtils.getNameFromSessionName(packet);
		packetProcess.setSessionName(AttendeeIOPacketUtils.getTimeFromSessionName(packet), sessionName);
	}

	/**
	 * Reads a setFeedVisible packet and notifies the packetProcess.
	 */
	private void processSetFeedVisible(byte[] packet) {
		short feedIndex = AttendeeIOPacketUtils.getVisibleFeedIndex(packet);
		boolean visible = AttendeeIOPacketUtils.getVisibleState(packet);
		packetProcess.setPanelVisible(feedIndex, visible);
	}

	/**
	 * Reads a textDataPacket and notifies the packetProcess.
	 */
	private void processTextPacket(byte[] packet) {
		short feedIndex = AttendeeIOPacketUtils.getTextFeedIndex(packet);
		String text = AttendeeIOPacketUtils.getText(packet);
		packetProcess.setFrameText(AttendeeIOPacketUtils.getTextTime(packet), feedIndex, text);
	}

	/**
	 * Reads a titleDataPacket and notifies the packetProcess.
	 */
	private void processTitlePacket(byte[] packet) {
		// Title packets are read with the text-packet accessors, so both share one layout.
		short feedIndex = AttendeeIOPacketUtils.getTextFeedIndex(packet);
		String text = AttendeeIOPacketUtils.getText(packet);
		packetProcess.setFrameTitle(AttendeeIOPacketUtils.getTextTime(packet), feedIndex, text);
	}

	/**
	 * Notify any {@link DisconnectListener}s that the server has disconnected.
	 *
	 * @param socket the socket passed on to the listeners
	 */
	private void fireDisconnectListeners(Socket socket) {
		// A listener that throws is logged and does not stop the others being notified.
		for (Enumeration e = disconnectListeners.elements(); e.hasMoreElements();) {
			DisconnectListener l = (DisconnectListener) e.nextElement();
			try {
				l.onDisconnect(socket);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
}
