package com.dormelio.thinClient.client;

import com.dormelio.thinClient.AttendeeIOPacketUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Preferences pop-up menu appears when user presses the preferences button.
 */
public class PreferencesMenu extends JPopupMenu
	implements PacketProcessInterface
{
	private ImageIcon preferencesIcon= null;			// Preferences icon
	private GhostButton preferencesButton;				// Button that causes preferences menu to appear
	private Vector feedButtons= new Vector();			// Vector of feed buttons
	private Vector feedDataVector= new Vector();        // Vector of all feed data
	private Hashtable feedDataMap= new Hashtable();		// Map of feed data indexed by feed index
	private Hashtable feedNameMap= new Hashtable();		// Map of feed data indexed by feed name
	private Hashtable buttonToFeedMap= new Hashtable();	// Map of feed buttons to feed data items
	private boolean buttonState= false;					// Current highlight state of flashing buttons
	private Vector flashButtons= new Vector();			// Vector of buttons that need to flash
	private Hashtable autoScaleMenuItems= new Hashtable();  // AutoScaleClick Menu Items
	private ServerCommunications serverCommunications;	// Receive thread for server communications
	private ThinVClass applet;							// Parent applet
	private JMenu autoScaleMenu= new JMenu("AutoScale Images...");
	private JMenuItem lineSpeedMenu= new JMenuItem("Set Line Speed...");
	private JMenuItem connectMenuItem= new JMenuItem("Connect");
	private JMenuItem disconnectMenuItem= new JMenuItem("Disconnect");
	private JCheckBoxMenuItem frameMenuItem= new JCheckBoxMenuItem("Use external frame");
	private JMenuItem exitMenuItem= new JMenuItem("Exit");
	private JLayeredPane layeredPane;   				// Layered pane


	// *************************************************************************
	// Constructors
	// ************************************************************************/

	/**
	 * Constructor.
	 * @param applet The applet to which this menu belongs.
	 * @param layeredPane The pane on which the preferences menu button appears.
	 */
	public PreferencesMenu(final ThinVClass applet, JLayeredPane layeredPane)
	{
		super("Preferences");
		this.layeredPane= layeredPane;
		serverCommunications= null;
		this.applet= applet;

		// Create the preferences button
		try {
			// A missing image makes the icon or button constructor throw, and the text button is
			// used instead. If the icon itself failed, preferencesIcon stays null and the fixed
			// size below applies.
			preferencesIcon= new ImageIcon(getClass().getResource("/com/dormelio/thinClient/client/images/Preferences.gif"));
			preferencesButton= new GhostButton(preferencesIcon);
		}
		catch (Exception exc) {
			preferencesButton= new GhostButton("prefs");
		}
		preferencesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				// Shows the menu 20 pixels right of and 10 pixels below the button's top-left
				// corner.
				show(preferencesButton, 20, 10);
			}
		});
		preferencesButton.setToolTipText("Preferences");
		// Adds 3 pixels of padding around the icon, so a 20x20 icon gives a 23x23 button.
		if (preferencesIcon != null)
			preferencesButton.setSize(preferencesIcon.getIconWidth()+3,
					preferencesIcon.getIconHeight()+3);
		else
			preferencesButton.setSize(50, 23);

		lineSpeedMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				applet.postBandwidthDialog();
			}
		});

		connectMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				PreferencesMenu.this.applet.start();
			}
		});

		disconnectMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				PreferencesMenu.this.applet.stopping();
			}
		});

		frameMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				applet.useFrame(frameMenuItem.getState());
			}
		});

		exitMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				applet.exit(0);
			}
		});

		add(autoScaleMenu);
		add(frameMenuItem);
		addSeparator();
		add(connectMenuItem);
		add(disconnectMenuItem);
		addSeparator();
		add(lineSpeedMenu);
		addSeparator();
		add(exitMenuItem);

		// Hidden until the first feed with an auto-scale item is added.
		autoScaleMenu.setVisible(false);

		preferencesButton.setLocation(0, 0);
		layeredPane.add(preferencesButton, null);
		// Puts the button on the drag layer so it is drawn above the normal content of the pane.
		layeredPane.setLayer(preferencesButton, JLayeredPane.DRAG_LAYER.intValue());
	}


	// *************************************************************************
	// Public methods
	// ************************************************************************/

	/**
	 * Controls whether this applet should be in an external frame or not.
	 *
	 * @param state the state of the menu item
	 */
	public void useFrame(boolean state)
	{
		// Setting the check state does not fire the item's action listener, so the applet is told
		// directly.
		frameMenuItem.setSelected(state);
		applet.useFrame(state);
	}

	/**
	 * Enable/disable both the connect and disconnect menu items.
	 *
	 * @param connected true if connected, false otherwise
	 */
	public void enableConnectMenuItems(boolean connected)
	{
		// Exactly one of the two items is enabled at any time.
		this.connectMenuItem.setEnabled(!connected);
		this.disconnectMenuItem.setEnabled(connected);
	}

	/**
	 * Sets the receive thread that receives data from the server.
	 * @param serverCommunications The receive thread.
	 */
	public void setReceiveThread(ServerCommunications serverCommunications)
	{
		this.serverCommunications= serverCommunications;
	}

	/**
	 * Sets the session name.
	 * @param time Time in milliseconds when the message was received.
	 * @param name The session name.
	 */
	public void setSessionName(long time, String name)
	{
		applet.setSessionName(time, name);
	}

	/**
	 * Packet handlers lock this object, the same monitor that guards the three feed maps in
	 * addFeed and removeFeed. A lookup by feed index therefore never sees a feed that is only
	 * partly added or removed.
	 */
	public Object feedLock()
	{
		return feedDataVector;
	}

	private void setupImageFeedPanel(ImageFeedPanel feedPanel)
	{
		// Items are keyed by feed name. An existing item is reused as it is, so its listener is
		// not added a second time.
		JCheckBoxMenuItem autoScaleMenuItem= (JCheckBoxMenuItem)autoScaleMenuItems.get(feedPanel.getFeedName());
		if (autoScaleMenuItem == null) {
			autoScaleMenuItem= new JCheckBoxMenuItem();
			autoScaleMenuItem.setToolTipText("Automatically Scale according to the windows size.");
			autoScaleMenuItem.setText("Auto Scale "+feedPanel.getFeedName());
			autoScaleMenuItem.setSelected(false);
			ActionListener embeddedAutoActionListener= feedPanel.getAutoScaleActionListener();
			// The item is added to the menu only when the panel has its own auto-scale listener;
			// otherwise it is stored but kept hidden.
			if (embeddedAutoActionListener != null) {
				autoScaleMenu.add(autoScaleMenuItem);
				autoScaleMenuItem.addActionListener(embeddedAutoActionListener);
				feedPanel.setAutoScale(autoScaleMenuItem.isSelected());
				autoScaleMenuItem.setVisible(true);
			}
			else {
				autoScaleMenuItem.setVisible(false);
			}
			// Starts disabled; subscribeToFeed enables it only while the feed is subscribed.
			autoScaleMenuItem.setEnabled(false);
			autoScaleMenuItems.put(feedPanel.getFeedName(), autoScaleMenuItem);
		}
	}

	public void unregisterEmbeddedPanel(AbstractFeedPanel feedPanel)
	{
		// The item is hidden and detached but stays in the map and the menu; only removeFeed takes
		// it out.
		JCheckBoxMenuItem autoScaleMenuItem= (JCheckBoxMenuItem)autoScaleMenuItems.get(feedPanel.getFeedName());
		if (autoScaleMenuItem != null) {
			autoScaleMenuItem.setVisible(false);
			if (feedPanel.getAutoScaleActionListener() != null)
				autoScaleMenuItem.removeActionListener(feedPanel.getAutoScaleActionListener());
		}
	}

	/**
	 * Returns the feed panel associated with the feed index.
	 * @param feedIndex The feed index.
	 * @return The feed panel.
	 */
	public AbstractFeedPanel getFeedPanel(int feedIndex)
	{
		// The short index is widened to int, so this Integer key matches the one stored by
		// addFeed.
		FeedData feedData= (FeedData)feedDataMap.get(new Integer(feedIndex));
		return feedData != null ? feedData.getFeedPanel() : null;
	}

	/**
	 * Removes all the feeds.
	 */
	public void removeAllFeeds()
	{
		// Runs on the event thread, where addFeed and removeFeed also run. Names are copied first
		// because each removeFeed call only queues its work; each queued removal looks its feed up
		// by name after this task has finished.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				synchronized (feedDataVector) {
					// Copy out the feed names first
					String[] feedDataNames= new String[feedDataVector.size()];
					Enumeration e= feedDataVector.elements();
					int i= 0;
					while (e.hasMoreElements())
						feedDataNames[i++]= ((FeedData)e.nextElement()).getFeedName();

					// Now remove all the feeds
					for (i= 0; i < feedDataNames.length; ++i)
						removeFeed(feedDataNames[i]);
				}
			}
		});
	}

	/**
	 * Add the feed and create a feed panel.
	 * @param feedName The name of the feed.
	 * @param clientType The type of the feed.
	 * @param feedIndex The feed index.
	 * @param branding The icon bytes for the feed.
	 * @param mode The panel mode.
	 */
	public void addFeed(final String feedName, final byte clientType, final short feedIndex, final byte[] branding, final byte mode)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				// The feed data is built outside the lock; only the three map updates need to
				// happen together.
				FeedData feedData= new FeedData(feedName, clientType, feedIndex,
						branding, mode, serverCommunications, applet, layeredPane);
				synchronized (feedDataVector) {
					feedDataVector.addElement(feedData);
					feedDataMap.put(new Integer(feedIndex), feedData);
					feedNameMap.put(feedName, feedData);
				}

				// Setup the auto scale menu item
				if (feedData.getFeedPanel() instanceof ImageFeedPanel) {
					setupImageFeedPanel((ImageFeedPanel)feedData.getFeedPanel());
				}

				// Add the feed button
				AbstractButton feedButton= (feedData.getFeedPanel() == null) ? null : feedData.getFeedPanel().getFeedButton();
				if (feedButton != null) {
					feedButton.setSize(feedButton.getIcon().getIconWidth()+3,
							feedButton.getIcon().getIconHeight()+3);
					feedButtons.addElement(feedButton);
					// Buttons sit 30 pixels apart to the right of the preferences button at x 0,
					// so the first feed button goes to x 30 and the second to x 60.
					feedButton.setLocation(30 *feedButtons.size(), 0);
					buttonToFeedMap.put(feedButton, feedData);
					layeredPane.add(feedButton, null);
					layeredPane.setLayer(feedButton, JLayeredPane.DRAG_LAYER.intValue());
					feedButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt)
						{
							AbstractButton feedButton= (AbstractButton)evt.getSource();
							if (feedButton != null) {
								FeedData feedData= (FeedData)buttonToFeedMap.get(feedButton);
								if (feedData != null)
									subscribeToFeed(feedButton.isSelected(), feedData);
							}
						}
					});
				}

				// Shown only once at least one auto-scale item is stored. An item kept hidden for
				// a panel without a listener still counts.
				autoScaleMenu.setVisible(autoScaleMenuItems.size() > 0);

				// Auto subscribe, if necessary.
				for (int i= 0; i < ThinVClass.AUTO_SUBSCRIBE.length; ++i) {
					if (mode == ThinVClass.AUTO_SUBSCRIBE[i])
						subscribeToFeed(true, feedData);
				}
			}
		});
	}

	/**
	 * Remove the feed and its associated feed panel.
	 * @param feedName The name of the feed.
	 */
	public void removeFeed(String feedName)
	{
		// Only the first feed with a matching name is removed. If no feed matches, only the
		// repaint happens.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				synchronized (feedDataVector) {
					Enumeration e= feedDataVector.elements();
					while (e.hasMoreElements()) {
						FeedData feedData= (FeedData)e.nextElement();
						if (feedData.getFeedName().equals(feedName)) {
							// Unsubscribe before we ditch the button
							subscribeToFeed(false, feedData);

							AbstractButton feedButton= (feedData.getFeedPanel() == null) ? null : feedData.getFeedPanel().getFeedButton();
							if (feedButton != null) {
								buttonToFeedMap.remove(feedButton);
								feedButtons.removeElement(feedButton);
								layeredPane.remove(feedButton);
								for (int i= 0; i < feedButtons.size(); ++i)
									((AbstractButton)feedButtons.elementAt(i)).setLocation(30 *(i+1), 0);
							}

							feedDataVector.removeElement(feedData);
							feedDataMap.remove(new Integer(feedData.getFeedIndex()));
							feedNameMap.remove(feedName);
							feedData.dispose();

							JCheckBoxMenuItem autoScaleMenuItem= (JCheckBoxMenuItem)autoScaleMenuItems.remove(feedName);
							if (autoScaleMenuItem != null) {
								autoScaleMenu.remove(autoScaleMenuItem);
								autoScaleMenu.setVisible(autoScaleMenuItems.size() > 0);
							}
							// Stops the enumeration straight after the vector has been changed
							// under it, so no further elements are read from it.
							break;
						}
					}
				}
				// Clears the area of any button removed above; this runs even when no feed
				// matched.
				layeredPane.repaint();
			}
		});
	}


	public void subscribeFeed(final FeedData feedData)
	{
	    // Swing state is changed only on the event thread; a call from any other thread is queued
	    // to it.
	    if (SwingUtilities.isEventDispatchThread())
            subscribeToFeed(true, feedData);
        else
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    subscribeToFeed(true, feedData);
                }
            });
	}

	public void unsubscribeFeed(final FeedData feedData)
	{
        if (SwingUtilities.isEventDispatchThread())
            subscribeToFeed(false, feedData);
        else
	        SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    subscribeToFeed(false, feedData);
                }
            });
	}

	/**
	 * Subscribes to the specified feed.
	 *
	 * @param subscribe
	 *            true to subscribe, false to unsubscribe
	 * @param feedData
	 *            the feed data for the feed
	 */
	private void subscribeToFeed(boolean subscribe, FeedData feedData)
	{
		// A feed without a panel or button gets no panel change and no packet; only its subscribed
		// flag below is updated.
		if (feedData.getFeedPanel() != null && feedData.getFeedPanel().getFeedButton() != null) {

			feedData.getFeedPanel().setFeedVisible(subscribe);

			feedData.getFeedPanel().getFeedButton().getModel().setSelected(subscribe);
			JCheckBoxMenuItem autoScaleMenuItem= (JCheckBoxMenuItem)autoScaleMenuItems.get(feedData.getFeedName());
			if (autoScaleMenuItem != null)
				autoScaleMenuItem.setEnabled(subscribe);

			byte[] packet;
			if (subscribe) {
				// A feed that is already initialized is resubscribed rather than subscribed
				// afresh.
				if (feedData.isInitialized())
					packet= AttendeeIOPacketUtils.encodeReSubscribeFeed(feedData.getFeedName());
				else
					packet= AttendeeIOPacketUtils.encodeSubscribeFeed(feedData.getFeedName());
			}
			else
				packet= AttendeeIOPacketUtils.encodeUnsubscribeFeed(feedData.getFeedName());

			// Without a receive thread the packet is dropped, but the panel, button and flag still
			// change.
			if (serverCommunications != null)
				serverCommunications.writePacket(packet);
		}

		feedData.setSubscribed(subscribe);
	}

	/**
	 * Sets audio data.
	 *
	 * @param time
	 *            time in milliseconds when the message was received.
	 * @param feedIndex
	 *            the feed index
	 * @param talkerAddress
	 *            the talker address
	 * @param data
	 *            raw audio data
	 */
	public void setFrameAudio(long time, short feedIndex, short talkerAddress, byte[] data)
	{
		synchronized(feedLock()) {

			// Distribute packet to appropriate feed panel
			AbstractFeedPanel feedPanel= getFeedPanel(feedIndex);
			if (feedPanel != null)
				feedPanel.setFeedAudio(time, talkerAddress, data);
		}
	}

	/**
	 * Sets audio floor.
	 *
	 * @param time
	 *            time in milliseconds when the message was received.
	 * @param feedIndex
	 *            the feed index
	 * @param talkerAddress
	 *            the talker address
	 * @param floor
	 *            true if floor is granted, otherwise false
	 */
	public void setFrameAudioFloor(long time, short feedIndex, short talkerAddress, boolean floor)
	{
		synchronized (feedLock()) {
			// Distribute packet to appropriate feed panel
			AbstractFeedPanel feedPanel= getFeedPanel(feedIndex);
			if (feedPanel != null)
				feedPanel.setFeedAudioFloor(time, talkerAddress, floor);
		}
	}

	/**
	 * Sets image data.
	 *
	 * @param time
	 *            time in milliseconds when the message was received.
	 * @param feedIndex
	 *            the feed index
	 * @param tileIndex
	 *            the tile index
	 * @param data
	 *            the image data
	 */
	public void setFrameImage(long time, short feedIndex, int tileIndex, int[] data)
	{
		synchronized(feedLock()) {

			// Distribute packet to appropriate feed panel
			AbstractFeedPanel feedPanel= getFeedPanel(feedIndex);
			if (feedPanel != null)
				feedPanel.setFeedImage(time, tileIndex, data);
		}
	}

	/**
	 * Sets condition data.
	 *
	 * @param feedIndex
	 *            the feed index
	 * @param conditionData
	 *            the condition data
	 */
	public void setConditionData(short feedIndex, byte[] conditionData)
	{
		synchronized(feedLock()) {

			// Distribute packet to appropriate feed panel
			AbstractFeedPanel feedPanel= getFeedPanel(feedIndex);
			if (feedPanel != null)
				feedPanel.setConditionData(conditionData);
		}
	}

	/**
	 * Sets duplicate image data.
	 *
	 * @param time
	 *            time in milliseconds when the message was received.
	 * @param feedIndex
	 *            the feed index
	 * @param tileNums
	 *            the tile numbers array
	 */
	public void setDuplicateImage(long time, short feedIndex, short[] tileNums)
	{
		synchronized(feedLock()) {

			// Distribute packet to appropriate feed panel
			AbstractFeedPanel feedPanel= getFeedPanel(feedIndex);
			if (feedPanel != null)
				feedPanel.setDuplicateTiles(time, tileNums);
		}
	}

	/**
	 * Sets image size.
	 *
	 * @param feedIndex
	 *            the feed index
	 * @param width
	 *            the image width in pixels
	 * @param height
	 *            the image height in pixels
	 */
	public void setImageSize(short feedIndex, int width, int height)
	{
		synchronized(feedLock()) {

			// Distribute packet to appropriate feed panel
			AbstractFeedPanel feedPanel= getFeedPanel(feedIndex);
			if (feedPanel != null)
				feedPanel.setImageSize(width, height);
		}
	}

	/**
	 * Set text.
	 *
	 * @param time
	 *            time in milliseconds when the message was received.
	 * @param feedIndex
	 *            the feed index
	 * @param text
	 *            the text
	 */
	public void setFrameText(long time, short feedIndex, String text)
	{
		synchronized(feedLock()) {

			// Distribute packet to appropriate feed panel
			AbstractFeedPanel feedPanel= getFeedPanel(feedIndex);
			if (feedPanel != null)
				feedPanel.setFeedText(time, text);
		}
	}

	/**
	 * Handles a title packet.
	 *
	 * @param time
	 *            time in milliseconds when the message was received.
	 * @param feedIndex
	 *            the feed index
	 * @param title
	 *            the panel title
	 */
	public void setFrameTitle(long time, short feedIndex, String title)
	{
		synchronized(feedLock()) {

			// Distribute packet to appropriate feed panel
			AbstractFeedPanel feedPanel= getFeedPanel(feedIndex);
			if (feedPanel != null)
				feedPanel.setFrameTitle(time, title);
		}
	}

	/**
	 * Set the visibility of the panel.
	 * @param feedIndex The feed index.
	 * @param visible Visibility.
	 */
	public void setPanelVisible(short feedIndex, boolean visible)
	{
		synchronized(feedLock()) {
			// Distribute packet to appropriate feed panel
			AbstractFeedPanel feedPanel= getFeedPanel(feedIndex);
			if (feedPanel != null)
				feedPanel.setFeedVisible(visible);
		}
	}

	/**
	 * Repaint the feed.
	 *
	 * @param time
	 *            time in milliseconds when the message was received.
	 * @param feedIndex
	 *            the feed index
	 */
	public void repaintFeed(long time, short feedIndex)
	{
		synchronized(feedLock()) {
			AbstractFeedPanel feedPanel= getFeedPanel(feedIndex);
			if (feedPanel != null)
				feedPanel.setRepaintFeed();
		}
	}

	/**
	 * Add an button to be flashed.
	 * @param feedPanel The feed panel.
	 */
	public void addFlashButton(AbstractFeedPanel feedPanel)
	{
		synchronized (flashButtons) {
			// The contains check keeps a button from being listed twice. A new button takes the
			// current blink phase so it flashes in step with the others.
			if (!flashButtons.contains(feedPanel.getFeedButton())) {
				flashButtons.add(feedPanel.getFeedButton());
				setButtonBackground(feedPanel.getFeedButton(), buttonState);
			}
		}
	}

	/**
	 * Remove an button from being flashed.
	 * @param feedPanel The feed panel.
	 */
	public void removeFlashButton(AbstractFeedPanel feedPanel)
	{
		synchronized (flashButtons) {
			// Borders are cleared only for buttons that were actually flashing, leaving a button
			// that stops flashing unbordered.
			if (flashButtons.remove(feedPanel.getFeedButton()))
				setButtonBackground(feedPanel.getFeedButton(), false);
		}
	}

	/**
	 * Sets whether the button's border is painted.
	 *
	 * @param button
	 *            the button
	 * @param state
	 *            true to paint the border
	 */
	private void setButtonBackground(AbstractButton button, boolean state)
	{
		button.setBorderPainted(state);
	}

	/**
	 * Runs the button flasher for the flash buttons.
	 */
	public void runButtonFlasher()
	{
		// The phase is flipped outside the lock; each call alternates the border of every flashing
		// button between painted and unpainted.
		buttonState= !buttonState;
		synchronized (flashButtons) {
			Iterator iter= flashButtons.iterator();
			while (iter.hasNext()) {
				AbstractButton button= (AbstractButton)iter.next();
				setButtonBackground(button, buttonState);
			}
		}
	}
}
