/*
 * Starts the attendee service once on a free local port for all tests, with one red 100 x 60 panel
 * registered as an image feed. The three tests then check three different consumers. A thin client
 * connected over a socket must receive the feed list and the panel's tiles. The recorder must
 * write an .mrf file whose header and records parse back. A text FeedData must keep text that is
 * set before its panel is shown. The frame and port are static, shared by every test, and released
 * in close().
 */
package com.dormelio.thinClient.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dormelio.mediastream.MRFile;
import com.dormelio.mediastream.imageprocessing.ImageUtilities;
import com.dormelio.thinClient.AttendeeIOPacketUtils;
import com.dormelio.groupware.module.contentcapture.AttendeeIO;
import com.dormelio.groupware.module.contentcapture.AttendeeService;

import java.awt.Color;
import java.awt.Dimension;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The attendee feed service and the session recorder: a Swing panel registered with the attendee service is served on the attendee port
 * (a free port on this machine). The thin client's packet reader receives the feed list and the
 * panel's image tiles; the recorder writes them into an .mrf file. Needs a display (Xvfb).
 */
public class AttendeeFeedTest
{
	/**
	 * A distinctive colour, so the first pixel of any tile can be compared with the panel.
	 */
	private static final Color PANEL_COLOR = new Color(200, 30, 40);
	private static JFrame frame;
	private static int port;

	@BeforeClass
	public static void serve() throws Exception
	{
		// Binding port 0 gets a free port from the system; the probe is closed so the service can
		// bind that port instead.
		ServerSocket probe = new ServerSocket(0);
		port = probe.getLocalPort();
		probe.close();
		// Set before registerImageModule, and the end of serve checks that the running service
		// really listens on this port.
		System.setProperty(AttendeeService.PORT_PROPERTY, "" + port);

		// The frame is built, packed and made visible on the event thread, so the panel has its
		// 100 x 60 size and can be painted.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				frame = new JFrame("captured");
				JPanel panel = new JPanel();
				panel.setBackground(PANEL_COLOR);
				panel.setPreferredSize(new Dimension(100, 60));
				frame.getContentPane().add(panel);
				frame.pack();
				frame.setVisible(true);
				AttendeeService.registerImageModule("Test", "Test Panel", panel, new ImageIcon(),
					(byte)2, (byte)20);
			}
		});
		// The service starts asynchronously, so this polls up to 100 times at 50 ms, about 5
		// seconds, before asserting.
		for (int i = 0; i < 100 && !AttendeeIO.isRunning(); i++)
			Thread.sleep(50);
		assertTrue(AttendeeIO.isRunning());
		assertEquals(port, AttendeeIO.getAttendeePort());
	}

	@AfterClass
	public static void close() throws Exception
	{
		// Stops any recording still running, for example when the recorder test failed between its
		// start and stop.
		AttendeeService.stopRecording();
		// Cleared so later tests in the same JVM do not inherit this port.
		System.clearProperty(AttendeeService.PORT_PROPERTY);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				frame.dispose();
			}
		});
	}

	/** Records what the thin client's packet reader hands on, and subscribes to each feed. */
	static class Client implements PacketProcessInterface
	{
		/**
		 * Must be assigned before the connection starts, because addFeed replies through it.
		 */
		ServerCommunications comm;
		/**
		 * Feed names in the order they arrived; the test expects exactly one.
		 */
		List feeds = new ArrayList();
		Dimension size = null;
		List tiles = new ArrayList();

		/**
		 * The callbacks come from the communications thread, so they are synchronized on the
		 * client, the same lock the test thread takes to read.
		 */
		public synchronized void addFeed(String feedName, byte feedType, short feedIndex,
			byte[] properties, byte subscriptionsPermitted)
		{
			feeds.add(feedName);
			// The test only gets tiles after this subscription is sent back for the announced
			// feed.
			comm.writePacket(AttendeeIOPacketUtils.encodeSubscribeFeed(feedName));
		}

		public synchronized void setImageSize(short feedIndex, int width, int height)
		{
			size = new Dimension(width, height);
		}

		public synchronized void setFrameImage(long sendTime, short feedIndex, int tileNumber,
			int[] frameData)
		{
			// Each tile's pixel array is kept; the test checks the first pixel of the first tile.
			tiles.add(frameData);
		}

		/**
		 * The remaining callbacks are not needed by the test and do nothing.
		 */
		public void removeFeed(String feedName) {}
		public void removeAllFeeds() {}
		public void setSessionName(long currentTime, String name) {}
		public void subscribeFeed(FeedData feedData) {}
		public void unsubscribeFeed(FeedData feedData) {}
		public void setPanelVisible(short feedIndex, boolean show) {}
		public void repaintFeed(long timeNow, short feedIndex) {}
		public void setConditionData(short feedIndex, byte[] data) {}
		public void setDuplicateImage(long sendTime, short feedIndex, short[] tiles) {}
		public void setFrameAudio(long t, short feedIndex, short startTimeDif, byte[] audio) {}
		public void setFrameAudioFloor(long t, short feedIndex, short dif, boolean floor) {}
		public void setFrameText(long sendTime, short feedIndex, String text) {}
		public void setFrameTitle(long sendTime, short feedIndex, String title) {}
	}

	@Test
	public void thinClientReceivesFeedListAndPanelTiles() throws Exception
	{
		Client client = new Client();
		// The client and comm refer to each other: comm delivers packets to the client, and the
		// client writes its subscriptions through comm.
		client.comm = new ServerCommunications(client);
		client.comm.setSocket(new Socket("127.0.0.1", port));
		client.comm.start();
		try
		{
			// Waits up to 10 s, checking under the client's lock every 50 ms, until the size and
			// enough tiles have arrived.
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end)
			{
				synchronized (client)
				{
					if (client.size != null && client.tiles.size() >= 28)
						break;
				}
				Thread.sleep(50);
			}
			// Assertions are made under the lock, so the reader thread cannot change the lists
			// while they are read.
			synchronized (client)
			{
				// The feed is listed by its display name "Test Panel", not by the module name
				// "Test".
				assertEquals("[Test Panel]", client.feeds.toString());
				assertEquals(new Dimension(100, 60), client.size);
				// 100 x 60 pixels is 7 x 4 tiles of 16, all of the panel's colour
				assertTrue("tiles: " + client.tiles.size(), client.tiles.size() >= 28);
				int[] tile = (int[])client.tiles.get(0);
				assertEquals(PANEL_COLOR.getRGB(), tile[0]);
			}
		}
		finally
		{
			// Stops the reader even when an assertion fails.
			client.comm.endRun();
		}
	}

	@Test
	public void recorderWritesFeedAndTilesToMrf() throws Exception
	{
		File file = File.createTempFile("attendee", ".mrf");
		file.deleteOnExit();
		// the feed is chosen by its -feeds name: lower case, letters and digits only
		AttendeeService.startRecording(file, "Recorded session", "testpanel");
		// Records for 3 s, then waits 0.5 s after stopping to give the file time to be complete
		// before it is read.
		Thread.sleep(3000);
		AttendeeService.stopRecording();
		Thread.sleep(500);

		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try
		{
			// Header: a 4-byte magic, the session name as UTF, then a long and two ints that are
			// skipped.
			byte[] magic = new byte[4];
			in.readFully(magic);
			assertEquals(new String(MRFile.MAGIC), new String(magic));
			assertEquals("Recorded session", in.readUTF());
			in.readLong();
			in.readInt();
			in.readInt();
			Set types = new HashSet();
			int tiles = 0;
			String feedName = null;
			// Each record is one type byte and an int length followed by that many bytes, read
			// until the file is used up.
			while (in.available() > 0)
			{
				byte type = in.readByte();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				types.add(new Byte(type));
				// A type 2 record starts with the feed name in UTF, which must be the panel's
				// display name.
				if (type == 2)
					feedName = new DataInputStream(new java.io.ByteArrayInputStream(data))
						.readUTF();
				if (type == 3)
				{
					tiles++;
					// feed index, tile number, length-prefixed compressed tile, time
					DataInputStream d = new DataInputStream(new java.io.ByteArrayInputStream(data));
					d.readShort();
					d.readShort();
					byte[] compressed = new byte[d.readInt()];
					d.readFully(compressed);
					// The first pixel of every decompressed tile must be the panel colour, so each
					// recorded tile comes from the panel.
					assertEquals(PANEL_COLOR.getRGB(),
						ImageUtilities.decompressTileData(compressed)[0]);
				}
			}
			assertEquals("Test Panel", feedName);
			// Records of types 1 and 4 must both appear besides the feed and tile records.
			assertTrue("module, feed and size records: " + types, types.contains(new Byte((byte)1))
				&& types.contains(new Byte((byte)4)));
			// At least 28 tiles, the same 7 x 4 grid the thin-client test expects for a 100 x 60
			// panel.
			assertTrue("tiles: " + tiles, tiles >= 28);
		}
		finally
		{
			in.close();
		}
	}

	@Test
	public void textFeedKeepsTextThatArrivesBeforeItIsShown() throws Exception
	{
		// One-element array that carries the text out of the event thread.
		final String[] shown = new String[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// The feed is built on the event thread with a compressed tile of 1024 zero bytes,
				// and its panel is never shown.
				FeedData feed = new FeedData("Chat", (byte)2, (short)1,
					ImageUtilities.compressTileData(new byte[1024]).getCompressedTile(), (byte)0,
					null, null, new JPanel());
				// Text set before anything displays the feed must already be in the text area
				// inside the panel's scroller.
				feed.setText(0L, "hello");
				shown[0] = ((JTextArea)feed.getFeedPanel().scroller.getViewport().getView())
					.getText();
			}
		});
		assertEquals("hello", shown[0]);
	}
}
