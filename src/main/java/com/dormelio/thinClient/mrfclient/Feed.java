/*
 * Holds the fixed description of one feed (its name, type, panel mode, index and icon bytes) as
 * given to the constructor, plus an initialized flag that starts false and changes only through
 * setInitialized.
 */
package com.dormelio.thinClient.mrfclient;

import com.dormelio.util.ShortList;

public class Feed
{
    private String feedName;                //!< human readable feed name
    private byte feedType;
    private byte panelMode;
    private Short shortFeedIndex;           //!< boxed feed index
    private byte[] iconBytes;               //!< image bytes for this feed's icon
    private boolean initialized = false;    //!< keeps track of whether or not this feed has been initialized


    public Feed(String feedName, byte feedType, short feedIndex, byte[] iconBytes, byte panelMode)
    {
        this.feedName = feedName;
        this.feedType = feedType;
        // The index is kept as the Short returned by ShortList.get; getFeedIndex unboxes it again.
        this.shortFeedIndex = ShortList.get(feedIndex);
        this.iconBytes = iconBytes;
        this.panelMode = panelMode;
    }

    public String getFeedName()
    {
        return feedName;
    }

    public short getFeedIndex()
    {
        return shortFeedIndex.shortValue();
    }

    public byte getFeedType()
    {
        return feedType;
    }

    public byte getPanelMode()
    {
        return panelMode;
    }

    public byte[] getIconBytes()
    {
        // Returns the array passed to the constructor itself, so changes made through it are seen
        // by this feed.
        return iconBytes;
    }

    public Short getShortFeedIndex()
    {
        return shortFeedIndex;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    public void setInitialized(boolean initialized)
    {
        this.initialized = initialized;
    }
}
