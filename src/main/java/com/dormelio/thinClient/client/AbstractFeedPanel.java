package com.dormelio.thinClient.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

/**
 * Abstract class for panel to fill a content frame when a window for a feed is
 * displayed.
 */
public abstract class AbstractFeedPanel extends JPanel {
	/** Minimum size in each direction for dragging */
	protected final static int MINIMUM_SIZE = 40;

	/** Minimum distance when dragging mouse before we assume a move */
	protected final static int MOVE_PIXEL_RANGE = 10;

	/** Minimum time when holding a drag mouse before we assume a move */
	protected final static long MOUSE_DELAY = 750;

	/** Size (in pixels) of an area from the edge that acts as a drag handle */
	protected final static int DRAG_HANDLE_SIZE = 10;

	protected final static boolean TRANSPARENT_PANELS = false;

	/**
	 * These codes are array indexes into DRAG_NAMES and CURSORS, so their values must stay 0 to 9
	 * in this order.
	 */
	protected final static byte NO_DRAG = 0;
	protected final static byte DRAG_NW = 1;
	protected final static byte DRAG_N = 2;
	protected final static byte DRAG_NE = 3;
	protected final static byte DRAG_E = 4;
	protected final static byte DRAG_SE = 5;
	protected final static byte DRAG_S = 6;
	protected final static byte DRAG_SW = 7;
	protected final static byte DRAG_W = 8;
	protected final static byte DRAG_CENTER = 9;

	protected final static String[] DRAG_NAMES = { "No Drag", "Drag NW",
			"Drag N", "Drag NE", "Drag E", "Drag SE", "Drag S", "Drag SW",
			"Drag W", "Drag Center"
	};
	
	/**
	 * Entry i belongs to drag code i, because setLocalCursor indexes this array by drag type. A
	 * new drag code needs an entry here and in DRAG_NAMES.
	 */
	static final Cursor[] CURSORS = {
		Cursor.getDefaultCursor(),
		new Cursor(Cursor.NW_RESIZE_CURSOR),        //DRAG_NW
		new Cursor(Cursor.N_RESIZE_CURSOR),         //DRAG_N
		new Cursor(Cursor.NE_RESIZE_CURSOR),        //DRAG_NE
		new Cursor(Cursor.E_RESIZE_CURSOR),         //DRAG_E
		new Cursor(Cursor.SE_RESIZE_CURSOR),        //DRAG_SE
		new Cursor(Cursor.S_RESIZE_CURSOR),         //DRAG_S
		new Cursor(Cursor.SW_RESIZE_CURSOR),        //DRAG_SW
		new Cursor(Cursor.W_RESIZE_CURSOR),         //DRAG_W 
		new Cursor(Cursor.MOVE_CURSOR)              //DRAG_CENTER
	};
	
	/**
	 * This is static and shared by every panel. After one setCursor failure, cursor changes stay
	 * off for all panels for the rest of the run.
	 */
	protected static boolean canSetCursor = true;
	

	/** Cursor to set once the mouse delay has passed. */
	protected byte deferredCursor = NO_DRAG;
	/**
	 * This lock guards deferredCursor and deferTimer, which are touched both from mouse handlers
	 * and from the timer thread.
	 */
	protected Object deferLock = new Object() {};
	protected java.util.Timer deferTimer = null;
	
	/** Name of the feed */
	protected String feedName;

	/** Type of the data for the feed */
	protected byte feedType;

	/** Index of the feed */
	protected short feedIndex;

	/** Active server communications */
	protected ServerCommunications serverCommunications;

	/** Mode of the feed panel */
	protected byte panelMode;

	/** Feed data for this panel */
	protected FeedData feedData;
	
	 /** Listener for the auto scale button in this panel */
    protected ActionListener autoActionListener = null;
    
  /** Whether applying an "Auto Scale" to panel */
    protected boolean autoScale = false;
    
    /** alpha value, translucent or opaque */
    protected int alpha = 255;

    /** Whether panel is opaque */
    protected boolean opaque = true;

    /** Can be focused (i.e. it's an active feed) and the alpha 255 */
    protected boolean focused = false;

	/** Remember alpha since we will have to opaque it temporarily. */
	protected int oldAlpha;

	/** Whether opaquePanel has forced the alpha to 255. */
	private boolean forcedOpaque = false;

	/** Listener registered on the host to keep the panel inside it. */
	private ComponentAdapter hostResizeListener;
	
	/** Position of a mouse press */
	protected Point mousePressed = null;
	
	/**
	 * The panel location and size at press time are the base for the resize arithmetic.
	 */
	protected Point mousePressedLocation = null;
	protected Dimension mousePressedSize = null;

	/** Whether mouse is hovering over panel */
	protected boolean hover = false;

	/** Whether mouse is pressed in */
	protected boolean pressed = false;

	/** Last mouse drag position size type type */
	protected byte dragType = NO_DRAG;

	/** Display tiles in a panel that can be scrolled. */
	protected JScrollPane scroller;

	/** Host container */
	protected JComponent host;

	/** Toggle button for this feed */
	private GhostToggleButton feedButton;

	private boolean fullScreen = false;

	/**
	 * Listeners (e.g. scroller watchers)
	 */
	protected Vector scrollerListeners = new Vector();

	/**
	 * Border for the panel.
	 */
	protected EtchedBorder border = new EtchedBorder(EtchedBorder.RAISED);
	
	/**
	 * Mouse adapter used by this panel.
	 */
	protected PanelMouseAdapter mouseAdapter = new PanelMouseAdapter();
	
	/**
	 * Animated drag information
	 */
	protected long pressedTime = 0;
	/**
	 * This becomes true when the pointer moves past MOVE_PIXEL_RANGE before the delay; it stops
	 * resizing until release.
	 */
	protected boolean dragging = false;
	
	/**
	 * Adjustment listener to catch scroller size changes.
	 */
	protected AdjustmentListener adjustmentListener = new AdjustmentListener() {
		// This fires on value changes of both the horizontal and the vertical scroll bar.
		public void adjustmentValueChanged(AdjustmentEvent oldE) {
			fireScrollerListeners(scroller);
		}
	};

	/**
	 * Create the feed panel that matches the feed type.
	 * 
	 * @param feedName
	 *                feed name
	 * @param feedType
	 *                feed type
	 * @param feedIndex
	 *                feed index
	 * @param serverCommunications
	 *                server communications
	 * @param panelMode
	 *                panel mode
	 * @param feedData
	 *                information about this feed
	 * @param host
	 *                feed panel host container
	 * @return new feed panel
	 */
	public static AbstractFeedPanel createPanel(String feedName, byte feedType,
			short feedIndex, ServerCommunications serverCommunications,
			byte panelMode, FeedData feedData, JComponent host) {
		// Type 0 gives an image panel and type 1 an audio panel. Types 2 and 3 both give a text
		// panel, differing only in its boolean flag. Any other value throws.
		switch (feedType) {
		case 0:
			return new ImageFeedPanel(feedName, feedType, feedIndex,
					serverCommunications, panelMode, feedData, host);
		case 1:
			return new AudioFeedPanel(feedName, feedType, feedIndex,
					serverCommunications, panelMode, feedData, host);
		case 2:
			return new TextFeedPanel(feedName, feedType, feedIndex,
					serverCommunications, panelMode, feedData, false, host);
		case 3:
			return new TextFeedPanel(feedName, feedType, feedIndex,
					serverCommunications, panelMode, feedData, true, host);
		default:
			throw (new RuntimeException("Unknown feed type: " + feedType));
		}
	}

	/**
	 * Create an abstract feed panel.
	 * 
	 * @param feedName
	 *                feed name
	 * @param feedType
	 *                feed type
	 * @param feedIndex
	 *                feed index
	 * @param serverCommunications
	 *                server communications
	 * @param panelMode
	 *                panel mode
	 * @param feedData
	 *                information about this feed
	 * @param host
	 *                feed panel host container
	 */
	public AbstractFeedPanel(String feedName, byte feedType, short feedIndex,
			ServerCommunications serverCommunications, byte panelMode,
			FeedData feedData, JComponent host) {
	
		setOpaque(false);
		setLayout(new BorderLayout());
		setBorder(border);
		
		this.feedName = feedName;
		this.feedType = feedType;
		this.feedIndex = feedIndex;
		this.serverCommunications = serverCommunications;
		this.panelMode = panelMode;
		this.feedData = feedData;
		this.host = host;
	
		// feedData must be non-null here. The button shows the icon when there is one and the feed
		// name otherwise.
		if (feedData.getIcon() == null)
			feedButton = new GhostToggleButton(feedData.getFeedName());
		else
			feedButton = new GhostToggleButton(feedData.getIcon());
	
		scroller = new JScrollPane();
		scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		add(scroller, BorderLayout.CENTER);
		
		scroller.getHorizontalScrollBar().addAdjustmentListener(adjustmentListener);
		scroller.getVerticalScrollBar().addAdjustmentListener(adjustmentListener);

		// These listeners must be added after the scroller is added. The overrides walk only the
		// children present now, so components added later do not receive them.
		addMouseListener(mouseAdapter);
		addMouseMotionListener(mouseAdapter);
		
		// This listener stays on the host until dispose removes it. It keeps the panel
		// inside the host. For example, with a host of 800x600 and a panel at x=700 that is 200
		// wide, x becomes 600. A panel 1000 wide gets x=0 and width 800.
		host.addComponentListener(hostResizeListener = new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// Keep the panel on screen
				int x = Math.max(0, getLocation().x);
				int y = Math.max(0, getLocation().y);
				int width = getSize().width;
				int height = getSize().height;
				if (x + width > host.getWidth()) x = Math.max(0, host.getWidth()
						- width);
				if (y + height > host.getHeight()) y = Math.max(0, host
						.getHeight()
						- height);
				// Width shrinks only when the panel is wider than the host, because x has already
				// been pushed to 0 in that case.
				if (x + width > host.getWidth()) width = host.getWidth();
				if (y + height > host.getHeight()) height = host.getHeight();
				setBounds(x, y, width, height);
				host.validate();
				validate();
			}
		});
	}

	/**
	 * Add a scroller listener. The listener will be notified whenever the
	 * scroller input changes.
	 * 
	 * @param l
	 *                listener to be notified
	 */
	public void addScrollerListener(ScrollerListener l) {
		// Duplicates are ignored, so a listener is notified once per change.
		if (!scrollerListeners.contains(l)) {
			scrollerListeners.addElement(l);
		}
	}

	/**
	 * Remove a scroller listener.
	 * 
	 * @param l
	 *                listener to be removed
	 */
	public void removeScrollerListener(ScrollerListener l) {
		scrollerListeners.removeElement(l);
	}

	/**
	 * Fire the scroller listeners to note a change in the scroller.
	 * 
	 * @param scroller
	 *                scroller that was changed
	 */
	protected void fireScrollerListeners(JScrollPane scroller) {
		for (int i = 0; i < scrollerListeners.size(); i++) {
			((ScrollerListener) scrollerListeners.elementAt(i))
					.scrollerChanged(scroller);
		}
	}

	/**
	 * Add a mouse listener to this panel.
	 * 
	 * @param l
	 *                listener to be registered
	 */
	@Override
	public void addMouseListener(MouseListener l) {
		super.addMouseListener(l);
		Component[] comps = getComponents();
		// Only JComponent children are visited; a plain AWT child and its subtree get no listener.
		for (int i = 0; i < getComponentCount(); i++) {
			if (comps[i] instanceof JComponent) {
				addMouseListener((JComponent) comps[i], l);
			}
		}
	}

	/**
	 * Add a mouse listener to a component. This is a recursive function that
	 * adds listeners to components inside this component, so that mouse events
	 * are caught by this panel in all components that collect events.
	 * 
	 * @param comp
	 *                component to register on
	 * @param l
	 *                listener to be registered
	 */
	private void addMouseListener(JComponent comp, MouseListener l) {
		comp.addMouseListener(l);
		Component[] comps = comp.getComponents();
		for (int i = 0; i < comp.getComponentCount(); i++) {
			if (comps[i] instanceof JComponent) {
				addMouseListener((JComponent) comps[i], l);
			}
		}
	}

	/**
	 * Remove a mouse listener from this component.
	 * 
	 * @param l
	 *                listener to be removed
	 */
	@Override
	public void removeMouseListener(MouseListener l) {
		super.removeMouseListener(l);
		Component[] comps = getComponents();
		for (int i = 0; i < getComponentCount(); i++) {
			if (comps[i] instanceof JComponent) {
				removeMouseListener((JComponent) comps[i], l);
			}
		}
	}

	/**
	 * Remove a mouse listener from a component. This is a recursive function
	 * that removes listeners from components inside this component.
	 * 
	 * @param comp
	 *                component to register on
	 * @param l
	 *                listener to be removed
	 */
	private void removeMouseListener(JComponent comp, MouseListener l) {
		comp.removeMouseListener(l);
		Component[] comps = comp.getComponents();
		for (int i = 0; i < comp.getComponentCount(); i++) {
			if (comps[i] instanceof JComponent) {
				removeMouseListener((JComponent) comps[i], l);
			}
		}
	}

	/**
	 * Add a mouse motion listener to this panel.
	 * 
	 * @param l
	 *                listener to be registered
	 */
	@Override
	public void addMouseMotionListener(MouseMotionListener l) {
		super.addMouseMotionListener(l);
		Component[] comps = getComponents();
		for (int i = 0; i < getComponentCount(); i++) {
			if (comps[i] instanceof JComponent) {
				addMouseMotionListener((JComponent) comps[i], l);
			}
		}
	}

	/**
	 * Add a mouse motion listener to a component. This is a recursive function
	 * that adds listeners to components inside this component, so that mouse
	 * motion events are caught by this panel in all components that collect
	 * events.
	 * 
	 * @param comp
	 *                component to register on
	 * @param l
	 *                listener to be registered
	 */
	private void addMouseMotionListener(JComponent comp, MouseMotionListener l) {
		comp.addMouseMotionListener(l);
		Component[] comps = comp.getComponents();
		for (int i = 0; i < comp.getComponentCount(); i++) {
			if (comps[i] instanceof JComponent) {
				addMouseMotionListener((JComponent) comps[i], l);
			}
		}
	}

	/**
	 * Remove a mouse motion listener from this component.
	 * 
	 * @param l
	 *                listener to be removed
	 */
	@Override
	public void removeMouseMotionListener(MouseMotionListener l) {
		super.removeMouseMotionListener(l);
		Component[] comps = getComponents();
		for (int i = 0; i < getComponentCount(); i++) {
			if (comps[i] instanceof JComponent) {
				removeMouseMotionListener((JComponent) comps[i], l);
			}
		}
	}

	/**
	 * Remove a mouse motion listener from a component. This is a recursive
	 * function that removes listeners from components inside this component.
	 * 
	 * @param comp
	 *                component to register on
	 * @param l
	 *                listener to be removed
	 */
	private void removeMouseMotionListener(JComponent comp,
			MouseMotionListener l) {
		comp.removeMouseMotionListener(l);
		Component[] comps = comp.getComponents();
		for (int i = 0; i < comp.getComponentCount(); i++) {
			if (comps[i] instanceof JComponent) {
				removeMouseMotionListener((JComponent) comps[i], l);
			}
		}
	}

	/**
	 * Return the feed name
	 * 
	 * @return feed name
	 */
	public String getFeedName() {
		return (feedName);
	}

	/**
	 * Return the feed type
	 * 
	 * @return feed type
	 */
	public byte getFeedType() {
		return (feedType);
	}

	/**
	 * Return the feed index
	 * 
	 * @return feed index
	 */
	public short getFeedIndex() {
		return (feedIndex);
	}

	/**
	 * Get the panel mode.
	 *  
	 * @return panel mode value
	 */
	public byte getPanelMode() {
		return (panelMode);
	}

	/**
	 * Get the feed data for this panel.
	 *  
	 * @return feed data for panel
	 */
	public FeedData getFeedData() {
		return (feedData);
	}
    
    /** Retrieve option button associated with the frame */
    public AbstractButton getFeedButton() {
    	return feedButton;
    }
    
    public boolean isFullScreen() {
    	return(fullScreen);
    }
    
    /**
     * Full screen drops the border, and processMouseMoved then offers no resize handles.
     */
    public void setFullScreen(boolean isFullScreen) {
    	fullScreen = isFullScreen;
    	if( !isFullScreen )
    		setBorder(border);
    	else
    		setBorder(null);
    }

	/**
	 * Set audio for a feed panel.
	 * 
	 * @param now
	 *                current time in ms since 1970
	 * @param talker
	 *                talker id
	 * @param audioPacket
	 *                audio packet contents
	 */
	public void setFeedAudio(long now, short talker, byte[] audioPacket) {
		// Panels that do not handle this kind of feed data throw; subclasses override the setters
		// their feed supports.
		throw (new RuntimeException("Cannot process an audio packet in a "
				+ getClass().getName()));
	}

	/**
	 * Update the audio floor for a talker.
	 * 
	 * @param now
	 *                current time
	 * @param userId
	 *                The user id of the talker
	 * @param granted
	 *                Flag indicates if the floor is granted.
	 */
	public void setFeedAudioFloor(long now, short userId, boolean granted) {
		throw (new RuntimeException("Cannot process an audio packet in a "
				+ getClass().getName()));
	}

	/**
	 * Set image tile for a feed panel.
	 * 
	 * @param now
	 *                current time in ms since 1970
	 * @param tileNumber
	 *                tile number
	 * @param imageTileData
	 *                image tile data
	 */
	public void setFeedImage(long now, int tileNumber, int[] imageTileData) {
		throw (new RuntimeException("Cannot process image tiles in a "
				+ getClass().getName()));
	}

	/**
	 * Update condition data for this panel
	 *
	 * @param condData
	 *			Data for the condition panel
	 */
	public void setConditionData(byte[] condData) {
		throw (new RuntimeException("Cannot process Condition Data for "
				+ getClass().getName()));
	}
	
	/**
	 * Process duplicate tile indexes
	 *
	 * @param now
	 *			Current time
	 * @param duplicateTiles
	 *			Array of duplicate tile indexes
	 */
	public void setDuplicateTiles(long now,short duplicateTiles[]) {
		throw (new RuntimeException("Cannot process duplicate tiles in a "
				+ getClass().getName()));
	}

	/**
	 * Set the image (screen share) size for a feed panel.
	 * 
	 * @param w
	 *                image width
	 * @param h
	 *                image height
	 */
	public void setImageSize(int w, int h) {
		throw (new RuntimeException("Cannot set image size in a "
				+ getClass().getName()));
	}

	/**
	 * Set text for a feed panel.
	 * 
	 * @param now
	 *                current time in ms since 1970
	 * @param text
	 *                feed text
	 */
	public void setFeedText(long now, String text) {
		throw (new RuntimeException("Cannot process text in a "
				+ getClass().getName()));
	}

	/**
	 * Set the frame title for a feed panel.
	 * 
	 * @param now
	 *                current time in ms since 1970
	 * @param title
	 *                frame title
	 */
	public void setFrameTitle(long now, String title) {
		if (feedData != null) {
			feedData.setTitle(title);
		}
	}

	/**
	 * Set the feed as visible or not. Does nothing when there is no feed
	 * data.
	 * 
	 * @param visibility
	 *                true if visible
	 */
	public void setFeedVisible(boolean visibility) {
		if (feedData != null) {
			feedData.setVisible(visibility);
		}
	}

	/**
	 * Repaint the feed.
	 */
	public void setRepaintFeed() {
		repaint();
	}

	/**
	 * Change the subscribe state to true or false for this feed.
	 * 
	 * @param subscribe
	 *                true if the feed should be subscribed, false if it should
	 *                be unsubscribed
	 */
	public abstract void setSubscribed(boolean subscribe);

	/**
	 * Returns a string representation of an abstract feed panel.
	 * 
	 * @return a string representation of the object
	 */
	@Override
	public String toString() {
		return (feedName + ", type: " + feedType + ", index: " + feedIndex);
	}

	/**
	 * Get the listener used to autoscale feed tiles in the panel
	 *
	 * @return	ActionListener for this panel
	 */
	public ActionListener getAutoScaleActionListener() {
		return(autoActionListener);
	}

	public void dispose() {
		// A panel only hidden (TextFeedPanel disposes on hide) is still in the host and is shown
		// again later, so it keeps the listener.
		if (getParent() != host)
			host.removeComponentListener(hostResizeListener);
	}

	public void setAutoScale(boolean autoScale) {
		this.autoScale = autoScale;
	}
	
	public boolean getAutoScale() {
		return(autoScale);
	}
	
    /** Set the alpha value for drawing */
    public void setAlpha(int a) {
        alpha = a;
        // Only exactly 255 counts as opaque; the panel and the scroller follow it together.
        opaque = (a == 255);

        scroller.setOpaque(opaque);
        setOpaque(opaque);

        repaint();
    }

	/** Does panel have focus? */
    public boolean getFocused() {
        return focused;
    }
    
    /** Set the focus */
    public void setFocused(boolean f) {
        // Reapplying the current alpha refreshes opacity and triggers a repaint.
        focused = f;

        // Translucent/opaque logic
        setAlpha(alpha);
    }

	public void setRepaintEachTile(boolean repaintEachTile) {
	
	}
	
	/**
	 * Paint the panel.
	 * 
	 * @param oldG graphics context to draw in
	 */
	@Override
	public void paint(Graphics oldG) {
		super.paint(oldG);
	}
	
	
	/**
	 * Process mouse moved event. Test to see the panel might be getting
	 * resized. If so, then set the drag type to indicate where the drag is
	 * coming from and set the cursor appropriately.
	 * 
	 * @param oldE
	 *                event to be processed
	 */
	private void processMouseMoved(MouseEvent oldE) {
		// The listener is also attached to child components, so the event is converted into this
		// panel's coordinates before the edge tests.
		final MouseEvent e = SwingUtilities.convertMouseEvent((Component)oldE.getSource(), oldE, this);
		// The drag type stays NO_DRAG in full screen, which makes a later drag return without
		// moving anything.
		dragType = 0;
	
		if( isFullScreen() ) return;
	
		// The edge zones are DRAG_HANDLE_SIZE wide. For a panel 300 px wide, x<10 gives DRAG_W and
		// x>290 gives DRAG_E; the vertical test below turns these into corners.
		if (e.getPoint().x < DRAG_HANDLE_SIZE) {
			dragType = DRAG_W;
		} else if (e.getPoint().x > getSize().width - DRAG_HANDLE_SIZE) {
			dragType = DRAG_E;
		} else {
			dragType = DRAG_CENTER;
		}
	
		if (e.getPoint().y < DRAG_HANDLE_SIZE) {
			switch (dragType) {
			case DRAG_E:
				dragType = DRAG_NE;
				break;
			case DRAG_W:
				dragType = DRAG_NW;
				break;
			default:
				dragType = DRAG_N;
				break;
			}
		} else if (e.getPoint().y > getSize().height - DRAG_HANDLE_SIZE) {
			switch (dragType) {
			case DRAG_E:
				dragType = DRAG_SE;
				break;
			case DRAG_W:
				dragType = DRAG_SW;
				break;
			default:
				dragType = DRAG_S;
				break;
			}
		}
	
		// deferredCursor is written under the lock because the timer thread reads it.
		synchronized (deferLock) {
			deferredCursor = dragType;
			setLocalCursor(dragType, (Component)oldE.getSource());
		}
	}

	/**
	 * Set the cursor on a component.
	 * 
	 * @param type local cursor type
	 * @param component component to set the cursor on
	 */
	private void setLocalCursor(final byte type, final Component component) {
		
		if (!canSetCursor) {
			return;
		}
		
		try {
            // The type must be 0 to 9. An out-of-range index throws, is caught below, and disables
            // cursors globally.
            final Cursor newCursor = CURSORS[type];
            
            if (newCursor == null) {
                return;
            }

            // Skipping an unchanged cursor avoids needless setCursor calls on every mouse move.
            if (!component.getCursor().equals(newCursor)) {
                component.setCursor(newCursor);
            }
		
		} catch (Exception e) {
			canSetCursor = false;
		}
	}

	/**
	 * Process mouse pressed event. Remember where the press started and
	 * defer the drag cursor until the mouse delay has passed.
	 * 
	 * @param oldE
	 *                event to be processed
	 */
	private void processMousePressed(MouseEvent oldE) {
		
		// Press and drag positions are taken in host coordinates, unlike mouse moves, which use
		// panel coordinates. The press point then stays fixed while the panel moves under the
		// pointer.
		final MouseEvent e = SwingUtilities.convertMouseEvent((Component)oldE.getSource(), oldE, host);
		
		// Keep initial position of the mouse
		mousePressed = e.getPoint();
		mousePressedLocation = getLocation();
		mousePressedSize = getSize();
	
		pressed = true;
		dragging = false;
		pressedTime = System.currentTimeMillis();
		
		// The cursor is reset on press; a resize cursor returns only after the delay.
		setLocalCursor(NO_DRAG, oldE.getComponent());
		
		synchronized(deferLock) {
			// The earlier timer is cancelled so that at most one deferred cursor change is
			// pending.
			if (deferTimer != null ) {
				deferTimer.cancel();
				deferTimer = null;
			}
			
			// We may drag, then defer cursor until it returns
			deferTimer = new java.util.Timer(true);
			deferTimer.schedule(new TimerTask() {
				public void run() {
					// This uses whatever deferredCursor holds when the delay expires, so mouse
					// moves after the press decide the cursor shown.
					setLocalCursor(deferredCursor, oldE.getComponent());
				}
			}, MOUSE_DELAY);
		}
	
	}

	/**
	 * Process mouse drag event. Resize the panel based on the handle that was
	 * picked.
	 * 
	 * @param oldE
	 *                event to be processed
	 */
	private void processMouseDragged(MouseEvent oldE) {
		final MouseEvent e = SwingUtilities.convertMouseEvent((Component)oldE.getSource(), oldE, host);
		
		final long time = System.currentTimeMillis() - pressedTime;
		
		// A panel is moved or resized only after the button is held for MOUSE_DELAY (750 ms)
		// without first moving more than MOVE_PIXEL_RANGE. Once here, dragging stays false, so
		// every later drag event takes this branch until release.
		if ( time >= MOUSE_DELAY && !dragging ) {

			// The drag type is recomputed on every drag event from the pointer's position inside
			// the panel. The active handle can therefore change mid-drag as the pointer crosses an
			// edge zone.
			processMouseMoved(oldE);
			
			int deltaWidth = 0;
			int deltaHeight = 0;
			int deltaX = 0;
			int deltaY = 0;
			
			// Work out the size and position changes for the picked handle
			switch (dragType) {
			// North and west handles grow the size by how far the pointer moved up or left, and
			// shift the origin by the opposite amount, so the opposite edge stays put. For
			// example, press at y=100 and drag to y=80: deltaHeight=20 and deltaY=-20.
			case DRAG_NW:
				deltaHeight = mousePressed.y - e.getPoint().y;
				deltaY = -deltaHeight;
				deltaWidth = mousePressed.x - e.getPoint().x;
				deltaX = -deltaWidth;
				break;
			case DRAG_N:
				deltaHeight = mousePressed.y - e.getPoint().y;
				deltaY = -deltaHeight;
				break;
			case DRAG_NE:
				deltaHeight = mousePressed.y - e.getPoint().y;
				deltaY = -deltaHeight;
				deltaWidth = -(mousePressed.x - e.getPoint().x);
				break;
			case DRAG_W:
				deltaWidth = mousePressed.x - e.getPoint().x;
				deltaX = -deltaWidth;
				break;
			// The centre handle moves the panel without resizing it.
			case DRAG_CENTER:
				deltaY = -(mousePressed.y - e.getPoint().y);
				deltaX = -(mousePressed.x - e.getPoint().x);
				break;
			case DRAG_E:
				deltaWidth = -(mousePressed.x - e.getPoint().x);
				break;
			case DRAG_SW:
				deltaHeight = -(mousePressed.y - e.getPoint().y);
				deltaWidth = mousePressed.x - e.getPoint().x;
				deltaX = -deltaWidth;
				break;
			case DRAG_S:
				deltaHeight = -(mousePressed.y - e.getPoint().y);
				break;
			case DRAG_SE:
				deltaHeight = -(mousePressed.y - e.getPoint().y);
				deltaWidth = -(mousePressed.x - e.getPoint().x);
				break;
			// With NO_DRAG (for example in full screen) nothing is moved and validate is skipped.
			default:
				return;
			}
			
			// Bounds are computed from the press-time location and size, not from the previous
			// event, so successive drag events do not compound.
			int x = mousePressedLocation.x + deltaX;
			int y = mousePressedLocation.y + deltaY;
			int width = mousePressedSize.width + deltaWidth;
			int height = mousePressedSize.height + deltaHeight;
			
			// Limit to the host Rectangle's bounds
			Rectangle hostBounds = new Rectangle (
				DRAG_HANDLE_SIZE, 
				DRAG_HANDLE_SIZE, 
				host.getWidth() - DRAG_HANDLE_SIZE * 2, 
				host.getHeight() - DRAG_HANDLE_SIZE * 2);
			
			Rectangle newBounds = new Rectangle (x, y, width, height);
			
			// New bounds apply only if they overlap the inset rectangle at all and both sides
			// exceed 40 px. A side of exactly 40 is rejected, and a rejected event leaves the
			// panel where it was.
			if( hostBounds.intersects(newBounds) && width > MINIMUM_SIZE && height > MINIMUM_SIZE )
				setBounds(newBounds);
				
			validate();
			return;
		}
		
		final int dX = Math.abs(e.getPoint().x - mousePressed.x); 
		final int dY = Math.abs(e.getPoint().y - mousePressed.y); 
		
		// This flag is sticky until mouseReleased clears it. One early move past 10 px in either
		// direction blocks resizing for the rest of that press.
		dragging |= dX > MOVE_PIXEL_RANGE || dY > MOVE_PIXEL_RANGE;
		
		// An early drag cancels the pending timer and clears the deferred cursor, so a quick drag
		// never shows a resize cursor.
		setLocalCursor(NO_DRAG, (Component)oldE.getSource());
		
		synchronized (deferLock) {
			deferredCursor = NO_DRAG;
			if (deferTimer != null ) {
				deferTimer.cancel();
				deferTimer = null;
			}
		}
	}
	
	/**
	 * Set the panel to be opaque if it has focus or the mouse is over it.
	 */
	protected void opaquePanel() {

		// The opaque branch acts only while the panel is not already opaque. It records the
		// previous alpha in oldAlpha before forcing 255.
		if ((focused || hover || pressed) && !isOpaque()) {
			oldAlpha = alpha;
			setAlpha(255);
			setOpaque(true);
			forcedOpaque = true;
		} else if (!(focused || hover || pressed) && forcedOpaque) {
			forcedOpaque = false;
			setAlpha(oldAlpha);
		}
	}

	/**
	 * Mouse adapter for layout panel.
	 */
	class PanelMouseAdapter implements MouseListener, MouseMotionListener {

		/** Process mouse pressed events. */
		public void mousePressed(MouseEvent e) {
			processMousePressed(e);
		}

		/** Process mouse released events. */
		public void mouseReleased(MouseEvent e) {
			// This clears the press state; pressedTime restarts at the release time.
			mousePressed = null;
			pressed = false;
			dragging = false;
			pressedTime = System.currentTimeMillis();
		}

		/** Process mouse enter events. */
		public void mouseEntered(MouseEvent e) {
			// Only count as hovering when the first button is not held down
			if( (e.getModifiers() & InputEvent.BUTTON1_MASK) == 0 ) {
				hover = true;
				opaquePanel();
			}
		}
		
		/** Process mouse clicked event. */
		public void mouseClicked(MouseEvent e) {
		}	

		/** Process mouse exited events. */
		public void mouseExited(MouseEvent e) {
			// Exiting clears hover; opaquePanel restores the old alpha unless the panel is focused
			// or pressed, in which case it stays opaque.
			hover = false;
			opaquePanel();
		}

		/** Process mouse dragged events. */
		public void mouseDragged(MouseEvent e) {
			processMouseDragged(e);
		}

		/** Process mouse moved events. */
		public void mouseMoved(MouseEvent e) {
			processMouseMoved(e);
		}
	}

}
