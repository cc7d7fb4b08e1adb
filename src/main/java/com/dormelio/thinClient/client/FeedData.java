package com.dormelio.thinClient.client;

import com.dormelio.mediastream.imageprocessing.ImageUtilities;
import com.dormelio.thinClient.AttendeeIOPacketUtils;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;

/**
 * Holds the data that defines a &quot;feed&quot; and creates the
 * {@link AbstractFeedPanel} showing it.
 */
class FeedData
{
	public static final boolean EMBED_MESSAGE = true;
	
	public static final Boolean INTERNAL_FRAME_PALETTE = Boolean.FALSE;
	private ThinVClass applet;
	private short feedIndex;
	
	private String feedName;
	private AbstractFeedPanel feedPanel;
	private byte feedType = 0;
	private JComponent host;
	
	private ImageIcon imageIcon;
	private boolean initialized = false;
	private byte panelMode;
	private JInternalFrame parentFrame = null;
	private ServerCommunications serverCommunications;
	
	
	/**
	 * Constructs a new FeedData object.
	 *
	 * @param feedName             the name of the feed
	 * @param feedType             the desired type of feed
	 * @param feedIndex            the feed index
	 * @param imageData            the feed icon image data
	 * @param panelMode            the panel mode
	 * @param serverCommunications the thin client server communications object
	 * @param applet               the applet the panel is embedded in
	 * @param host                 the host component
	 */
	public FeedData(String feedName, byte feedType, short feedIndex, byte[] imageData, byte panelMode, ServerCommunications serverCommunications, ThinVClass applet, JComponent host)
	{
		this.feedName = feedName;
		this.feedType = feedType;
		this.feedIndex = feedIndex;
		imageIcon = new ImageIcon(ImageUtilities.getImageForTile(imageData));
		this.panelMode = panelMode;
		this.serverCommunications = serverCommunications;
		this.applet = applet;
		this.host = host;
		
		// Types 2 and 3 both create text panels and differ only in the boolean flag. Type 4 leaves
		// feedPanel null. Any other type throws before anything is embedded.
		switch (feedType)
		{
			case 0:
				feedPanel = new ImageFeedPanel(feedName, feedType, feedIndex, serverCommunications, panelMode, this, host);
				break;
			case 1:
				feedPanel = new AudioFeedPanel(feedName, feedType, feedIndex, serverCommunications, panelMode, this, host);
				break;
			case 2:
				feedPanel = new TextFeedPanel(feedName, feedType, feedIndex, serverCommunications, panelMode, this, false, host);
				break;
			case 3:
				feedPanel = new TextFeedPanel(feedName, feedType, feedIndex, serverCommunications, panelMode, this, true, host);
				break;
			case 4:
				// no panel is created for this feed type.
				break;
			default:
				throw new RuntimeException("Unknown feed type: " + feedType);
		}
		// The layer is chosen from a case-insensitive name prefix, and the first match wins.
		// Unmatched names use the default layer.
		byte layer = JLayeredPane.DEFAULT_LAYER.byteValue();
		if ((feedName.toLowerCase()).startsWith("video"))
		{
			layer = 70;
		}
		else if ((feedName.toLowerCase()).startsWith("app"))
		{
			layer = 30;
		}
		else if ((feedName.toLowerCase()).startsWith("direct"))
		{
			layer = 60;
		}
		else if ((feedName.toLowerCase()).startsWith("participant"))
		{
			layer = 50;
		}
		
		
		// Modes 2, 3 and 4 embed the panel, and only mode 2 gives it focus. Other modes, and a feed
		// without a panel, leave it unembedded.
		switch (feedPanel == null ? 0 : panelMode)
		{
			case 2:
				applet.embedPanel(feedPanel, layer, true);
				feedPanel.setFocused(true);
				break;
			case 3:
				applet.embedPanel(feedPanel, layer, false);
				break;
			case 4:
				applet.embedPanel(feedPanel, layer, false);
				break;
			default:
				break;
		}
	}
	
	/**
	 * The associated Feed is being unsubscribed.
	 */
	public void dispose()
	{
		// The same modes that embedded the panel unembed it before disposal.
		switch (feedPanel == null ? 0 : panelMode)
		{
			case 2:
			case 3:
			case 4:
				applet.unembedPanel(feedPanel);
				break;
			default:
				break;
		}
		
		// The panel is null for feed type 4.
		if (feedPanel != null)
		{
			feedPanel.setVisible(false);
			feedPanel.dispose();
		}
	}
	
	/**
	 * Set the frame title.
	 * @param title the new title.
	 */
	public void setTitle(String title)
	{
		if (parentFrame != null)
		{
			parentFrame.setTitle(title);
		}
	}
	
	/**
	 * Relay the text data to the feedpanel.
	 * @param time
	 * @param text
	 */
	public void setText(long time, String text)
	{
		if (feedPanel != null)
		{
			feedPanel.setFeedText(time, text);
		}
	}
	
	/** Getter for property feedPanel */
	public AbstractFeedPanel getFeedPanel()
	{
		return feedPanel;
	}
	
	/** Getter for property feedName. @return The feed name. */
	public String getFeedName()
	{
		return feedName;
	}
	
	/** Getter for property feedIndex. @return The feed index. */
	public short getFeedIndex()
	{
		return feedIndex;
	}
	
	/** Getter for property imageIcon. @return The icon. */
	public ImageIcon getIcon()
	{
		return imageIcon;
	}
	
	/**
	 * Sets the feed panel size, allowing for the parent frame insets if there is one.
	 */
	public void setFrameSize(int width, int height)
	{
		int w = width, h = height;
		
		// Add the parent frame insets
		if (parentFrame != null)
		{
			// Insets from both sides are added to each dimension.
			w += parentFrame.getInsets().left + parentFrame.getInsets().right;
			h += parentFrame.getInsets().top + parentFrame.getInsets().bottom;
		}
		
		// Only mode 3 sets the size explicitly. Modes 2 and 4 only revalidate the host.
		switch (panelMode)
		{
			case 2:
			case 4:
				host.validate();
				break;
			case 3:
				feedPanel.setSize(w, h);
				host.validate();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Make the frame visible or invisible.
	 */
	public void setVisible(boolean visible)
	{
		switch (panelMode)
		{
			case 2:
			case 3:
			case 4:
				feedPanel.setVisible(visible);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Indicates whether we have received the initial view for this feed.
	 *
	 * @return <code>true</code> if the FeedData is initialized.
	 */
	public boolean isInitialized()
	{
		return initialized;
	}
	
	/**
	 * Sets whether the initial view for the feed has been received.
	 *
	 * @param initialized <code>true</code>, if initialized.
	 */
	public void setInitialized(boolean initialized)
	{
		this.initialized = initialized;
	}
	
	/** Pass the subscription state on to the feed panel */
	public void setSubscribed(boolean subscribed) { if (feedPanel != null) feedPanel.setSubscribed(subscribed); }
	
	/**
	 * Generates a human-readable representation of the feed.
	 *
	 * @return a string representation of this object.
	 */
	public String toString()
	{
		// FEED_NAMES is indexed by feedType, which the constructor limits to 0 through 4.
		return "FeedData: " + feedName + ", index: " + feedIndex + ", Type: " + AttendeeIOPacketUtils.FEED_NAMES[feedType];
	}
}
