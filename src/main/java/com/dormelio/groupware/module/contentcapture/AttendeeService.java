package com.dormelio.groupware.module.contentcapture;

import com.dormelio.mediastream.MRFile;

import java.awt.Container;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.ImageIcon;

/**
 * The attendee feed service. Modules register a window (image feed) or a text stream (text
 * feed); AttendeeIO accepts thin clients on the attendee port, and each client is told of the
 * modules and feeds and may subscribe to them.
 * <p>
 * The service is switched on by the system property {@value #PORT_PROPERTY}: when it names a
 * port, data is captured and AttendeeIO listens on that port from the first registration (0
 * stands for AttendeeIO.DEFAULT_ATTENDEE_PORT). With
 * {@value #ECHO_PROPERTY} set to false the captured windows are not painted locally.
 * <p>
 * An instance is one feed.
 */
public class AttendeeService
{
	/** The attendee port; the service is enabled when it is set. */
	public static final String PORT_PROPERTY = "dormelio.attendee.port";
	/** Whether captured windows are painted locally as well (default true). */
	public static final String ECHO_PROPERTY = "dormelio.attendee.echo";

	public static final byte IMAGE_FEED = 0;
	public static final byte TEXT_FEED = 2;
	public static final byte TEXT_INPUT_FEED = 3;

	/**
	 * Milliseconds that dirty regions are collected before they are captured and sent; 0 sends
	 * them from the event thread at once.
	 */
	public static long sendDelay = 100;

	private static final long sessionStart = System.currentTimeMillis();
	/** Largest image sent; null sends images at their own size. */
	private static Dimension imageSize = null;

	private static final Object lock = new Object();
	private static LinkedHashMap modules = new LinkedHashMap();
	private static ArrayList feeds = new ArrayList();
	private static ArrayList clients = new ArrayList();
	private static MRFClientThread recorder = null;

	private String moduleName;
	private String feedName;
	private byte feedType;
	private short feedIndex;
	private short moduleIndex;
	private ImageIcon icon;
	private byte panelMode;
	private byte layer;
	private Container container;
	private BacklogCallback backlogCallback;
	private AttendeeTextInput textInput;
	private String title = null;
	private ArrayList subscriptions = new ArrayList();

	private AttendeeService(String moduleName, String feedName, byte feedType, ImageIcon icon,
		byte panelMode, byte layer)
	{
		this.moduleName = moduleName;
		this.feedName = feedName;
		this.feedType = feedType;
		this.icon = (icon != null) ? icon : new ImageIcon();
		this.panelMode = panelMode;
		this.layer = layer;
	}

	// ------------------------------------------------------------------ switch

	/**
	 * @return the attendee port set by {@value #PORT_PROPERTY}, or -1 when none is set
	 */
	static int getConfiguredPort()
	{
		String port = System.getProperty(PORT_PROPERTY);
		if (port == null || port.trim().length() == 0)
			return -1;
		try
		{
			return Integer.parseInt(port.trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	public static boolean IsAttendeeServiceEnabled()
	{
		return getConfiguredPort() >= 0;
	}

	public static boolean isCapturingData()
	{
		return IsAttendeeServiceEnabled();
	}

	public static boolean isEchoingData()
	{
		return !"false".equalsIgnoreCase(System.getProperty(ECHO_PROPERTY, "true"));
	}

	/**
	 * Starts AttendeeIO on the configured port, once.
	 */
	private static void startService()
	{
		int port = getConfiguredPort();
		if (port >= 0 && !AttendeeIO.isRunning())
		{
			AttendeeIO.setAttendeePort(port, 1);
		}
	}

	public static long sessionTime()
	{
		return System.currentTimeMillis() - sessionStart;
	}

	public static boolean isImageSizeSet()
	{
		return imageSize != null;
	}

	public static Dimension getImageSize()
	{
		return imageSize;
	}

	// ------------------------------------------------------------ registration

	/**
	 * Registers a window whose contents are sent as image tiles.
	 *
	 * @return the feed, or null when the service is not enabled
	 */
	public static AttendeeService registerImageModule(String moduleName, String feedName,
		Container container, ImageIcon icon, byte panelMode, byte layer)
	{
		if (!isCapturingData())
			return null;
		AttendeeService feed = new AttendeeService(moduleName, feedName, IMAGE_FEED, icon,
			panelMode, layer);
		feed.container = container;
		// installs the capturing repaint manager
		SwingCaptureRepaintManager.getRepaintManager();
		ComponentRepaintManager.getInstance().registerContainer(container, feed);
		register(feed);
		container.repaint();
		return feed;
	}

	/**
	 * Registers a text (chat type) content stream.
	 *
	 * @return the feed, or null when the service is not enabled
	 */
	public static AttendeeService registerTextModule(String moduleName, String feedName,
		BacklogCallback callback, AttendeeTextInput textInput, ImageIcon icon, byte panelMode,
		byte layer)
	{
		if (!isCapturingData())
			return null;
		AttendeeService feed = new AttendeeService(moduleName, feedName,
			(textInput != null) ? TEXT_INPUT_FEED : TEXT_FEED, icon, panelMode, layer);
		feed.backlogCallback = callback;
		feed.textInput = textInput;
		register(feed);
		return feed;
	}

	private static void register(AttendeeService feed)
	{
		ClientConnection[] current;
		boolean newModule;
		synchronized (lock)
		{
			newModule = !modules.containsKey(feed.moduleName);
			if (newModule)
				modules.put(feed.moduleName, new Short((short)modules.size()));
			feed.moduleIndex = ((Short)modules.get(feed.moduleName)).shortValue();
			feed.feedIndex = (short)feeds.size();
			feeds.add(feed);
			// A client whose channel has closed has gone; it is dropped instead of told.
			for (int i = clients.size() - 1; i >= 0; i--)
				if (!((ClientConnection)clients.get(i)).getChannel().isOpen())
					clients.remove(i);
			current = (ClientConnection[])clients.toArray(new ClientConnection[0]);
		}
		for (int i = 0; i < current.length; i++)
		{
			try
			{
				if (newModule)
					current[i].addModule(feed.moduleName, feed.moduleIndex);
				feed.announce(current[i]);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		startService();
	}

	private void announce(ClientConnection connection) throws IOException
	{
		connection.addFeed(feedName, feedType, icon, moduleIndex, panelMode, layer);
	}

	// ----------------------------------------------------------------- clients

	/**
	 * A client has connected: it is told of every module and feed.
	 */
	public static void addClient(ClientConnection connection)
	{
		String[] moduleNames;
		AttendeeService[] current;
		synchronized (lock)
		{
			clients.add(connection);
			moduleNames = (String[])modules.keySet().toArray(new String[0]);
			current = (AttendeeService[])feeds.toArray(new AttendeeService[0]);
		}
		try
		{
			for (int i = 0; i < moduleNames.length; i++)
			{
				connection.addModule(moduleNames[i], (short)i);
			}
			for (int i = 0; i < current.length; i++)
			{
				current[i].announce(connection);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static short getFeedIndex(String feedName)
	{
		AttendeeService feed = getFeed(feedName);
		return (feed != null) ? feed.feedIndex : -1;
	}

	private static AttendeeService getFeed(String feedName)
	{
		synchronized (lock)
		{
			for (int i = 0; i < feeds.size(); i++)
			{
				AttendeeService feed = (AttendeeService)feeds.get(i);
				if (feed.feedName.equals(feedName))
					return feed;
			}
		}
		return null;
	}

	public static AttendeeService getFeed(short feedIndex)
	{
		synchronized (lock)
		{
			return (feedIndex >= 0 && feedIndex < feeds.size()) ?
				(AttendeeService)feeds.get(feedIndex) : null;
		}
	}

	/**
	 * Subscribes a client to a feed and replays the feed's current state to it. A second
	 * subscription of the same client only replays.
	 */
	public static void subscribeFeed(String feedName, ClientConnection connection,
		boolean monitor)
	{
		AttendeeService feed = getFeed(feedName);
		if (feed == null)
			return;
		FeedSubscription subscription = feed.getSubscription(connection);
		if (subscription == null)
		{
			subscription = new FeedSubscription(feed, connection, monitor);
			synchronized (feed.subscriptions)
			{
				feed.subscriptions.add(subscription);
			}
			connection.addFeedSubscription(subscription);
		}
		if (!monitor)
			feed.replay(subscription);
	}

	public static void unsubscribeFromFeed(String feedName, ClientConnection connection)
	{
		AttendeeService feed = getFeed(feedName);
		if (feed == null)
			return;
		FeedSubscription subscription = feed.getSubscription(connection);
		if (subscription != null)
		{
			synchronized (feed.subscriptions)
			{
				feed.subscriptions.remove(subscription);
			}
			connection.removeFeedSubscription(subscription);
		}
	}

	private FeedSubscription getSubscription(ClientConnection connection)
	{
		synchronized (subscriptions)
		{
			for (int i = 0; i < subscriptions.size(); i++)
			{
				FeedSubscription subscription = (FeedSubscription)subscriptions.get(i);
				if (subscription.getConnection() == connection)
					return subscription;
			}
		}
		return null;
	}

	private FeedSubscription[] getSubscriptions()
	{
		synchronized (subscriptions)
		{
			return (FeedSubscription[])subscriptions.toArray(new FeedSubscription[0]);
		}
	}

	/**
	 * Sends a subscriber the feed's current state: the cached image tiles, or the text backlog,
	 * and the title.
	 */
	void replay(FeedSubscription subscription)
	{
		if (title != null)
			subscription.setTitle(title);
		if (container != null)
		{
			LogicalImageRoot root = ComponentRepaintManager.getInstance().getImageRoot(container);
			if (root != null)
				root.replayTiles(subscription);
			// captures the window afresh, for a subscriber that came before its first capture
			container.repaint();
		}
		if (backlogCallback != null)
			backlogCallback.backlogCallback(subscription);
		subscription.startOutput();
	}

	// -------------------------------------------------------------- feed output

	public String getFeedName()
	{
		return feedName;
	}

	public short getFeedIndex()
	{
		return feedIndex;
	}

	public byte getFeedType()
	{
		return feedType;
	}

	/**
	 * Images are never scaled up beyond the window's own size.
	 */
	public boolean allowUpscale()
	{
		return false;
	}

	public void sendImageTiles(Tile[] tiles) throws IOException
	{
		FeedSubscription[] current = getSubscriptions();
		for (int i = 0; i < current.length; i++)
		{
			for (int j = 0; j < tiles.length; j++)
			{
				current[i].setTile(tiles[j]);
			}
			current[i].startOutput();
		}
	}

	public void setSizeChanged(Dimension size)
	{
		FeedSubscription[] current = getSubscriptions();
		for (int i = 0; i < current.length; i++)
		{
			current[i].setSizeChanged(size);
			current[i].startOutput();
		}
	}

	public void setTitle(String title)
	{
		this.title = title;
		FeedSubscription[] current = getSubscriptions();
		for (int i = 0; i < current.length; i++)
		{
			current[i].setTitle(title);
		}
	}

	/**
	 * Text typed by a subscriber goes to the module's text input, if it has one.
	 */
	public void acceptSubscriberTextInput(String text)
	{
		if (textInput != null)
			textInput.textInput(text);
	}

	// -------------------------------------------------------------- recording

	/**
	 * Starts recording the feeds into an .mrf file: the recorder connects to the attendee port
	 * like a thin client.
	 *
	 * @param file the recording
	 * @param sessionName the name stored in the recording
	 * @param feedNames comma separated feeds to record, or "" for all
	 */
	public static void startRecording(File file, String sessionName, String feedNames)
		throws IOException
	{
		stopRecording();
		MRFile mrFile = new MRFile(file, sessionName, System.currentTimeMillis(), 0, 0);
		// the recorder writes the file itself; this one only carries the header
		mrFile.close();
		synchronized (lock)
		{
			recorder = new MRFClientThread(mrFile, feedNames, 0, 0);
			recorder.start();
		}
	}

	public static void stopRecording()
	{
		synchronized (lock)
		{
			if (recorder != null)
			{
				recorder.shutdown();
				recorder = null;
			}
		}
	}

	public String toString()
	{
		return "AttendeeService: " + moduleName + "/" + feedName + ", index: " + feedIndex
			+ ", subscriptions: " + subscriptions.size();
	}
}
