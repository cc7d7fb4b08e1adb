package com.dormelio.thinClient.client;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Abstract base class for a frame that displays feed data.
 */
abstract class AbstractFeedFrame extends JFrame {
    /**
     * Feed type for the feed data.
     */
    private byte feedType;

    /**
     * Name for the feed data.
     */
    private String feedName;

    /**
     * Feed index for the feed data.
     */
    private int feedIndex;

    /**
     * Panel that displays the feed data.
     */
    private AbstractFeedPanel feedPanel;

    /**
     * Handler for server communications.
     */
    private ServerCommunications serverCommunications;

    /**
     * Create an abstract feed frame.
     * 
     * @param feedName
     *            feed name
     * @param feedType
     *            feed type
     * @param feedIndex
     *            feed index
     * @param serverCommunications
     *            server communications
     * @param panelMode
     *            feed panel mode
     * @param feedData
     *            feed information
     * @param host
     *            feed panel host container
     */
    public AbstractFeedFrame(
        String feedName,
        byte feedType,
        short feedIndex,
        ServerCommunications serverCommunications,
        byte panelMode,
        FeedData feedData, JComponent host) {
        super(feedName);
        this.feedName = feedName;
        this.feedType = feedType;
        // The short index is widened and stored as an int.
        this.feedIndex = feedIndex;
        this.serverCommunications = serverCommunications;
        // The panel is built here but not added to the content pane; addFeedPanel does that.
        // createPanel throws for an unknown feed type, so construction fails with it. feedData and
        // host must be non-null because the panel constructor dereferences both.
        feedPanel =
            AbstractFeedPanel.createPanel(
                feedName,
                feedType,
                feedIndex,
                serverCommunications,
                panelMode,
                feedData,
                host);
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
    public int getFeedIndex() {
        return (feedIndex);
    }

    /**
     * Return the feed panel
     * 
     * @return feed panel
     */
    public AbstractFeedPanel getFeedPanel() {
        return (feedPanel);
    }

    /**
     * Add a feed panel to this frame.
     * 
     * @param feedPanel
     *            feed panel to be added
     */
    public void addFeedPanel(AbstractFeedPanel feedPanel) {
        // Removing first means repeated calls leave exactly one copy of the panel in the content
        // pane.
        removeFeedPanel(feedPanel);
        getContentPane().add(feedPanel);
        validate();
    }

    /**
     * Remove a feed panel from this frame.
     * 
     * @param feedPanel
     *            feed panel to be removed
     */
    public void removeFeedPanel(AbstractFeedPanel feedPanel) {
        // Removing a panel that is not in the content pane changes nothing, but validate still
        // runs.
        getContentPane().remove(feedPanel);
        validate();
    }
}
