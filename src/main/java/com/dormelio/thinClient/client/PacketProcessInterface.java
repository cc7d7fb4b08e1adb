package com.dormelio.thinClient.client;

/**
 * This is the callback set for decoded packets, with one method per packet kind. Per-feed calls
 * identify the feed by feedIndex, while removeFeed uses the feed name. Timestamps are passed
 * through as given. startTimeDif is a short, so it holds offsets only up to 32767 ms, about 32.7
 * seconds. setConditionData passes the raw bytes with the condition id first, and ImageFeedPanel
 * ignores ids it does not know. In setDuplicateImage, ImagePanel.duplicateTiles treats the first
 * tile number as the source and the rest as destinations. Image tiles arrive as int arrays with a
 * tile number that ImagePanel turns into a pixel position. setImageSize values of zero or below
 * leave an existing image unchanged in ImagePanel. removeAllFeeds removes every feed in one call
 * rather than reporting each removal.
 */
public interface PacketProcessInterface
{
	/**
	 * Called when a new feed packet is received.  This informs the recording environment of a new recording feed.
	 *
	 * @param  feedName                    displayable name of feed used primarily for timeline display device.
	 * @param  feedType                    Type descriptor of the feed.
	 * @param  feedIndex                   Feed identifier for the feed.
	 * @param  properties            byte array indicating the meta data of the feed.
	 * @param  subscriptionsPermitted  flag indicating whether this feed allows subscriptions.
	 */
	public void addFeed(String feedName, byte feedType, short feedIndex,
		byte[] properties, byte subscriptionsPermitted);

	/**
	 * Called to remove a feed.  This will inform the viewer about the closing of a feed which it may have been recording.
	 *
	 * @param  feedName  FeedName used to lookup the localized name of the panel.
	 */
	public void removeFeed(String feedName);

	/*
	 * Called to remove all feeds without notifying the thin client about
	 * each individual feed.
	 */
	public void removeAllFeeds();

	/**
	 * Called to set the name of the packet session
	 *
	 * @param  currentTime  The time of packet arrival.
	 * @param  name         Name of the session.
	 */
	public void setSessionName(long currentTime, String name);

	/**
	 * Informs the process implementor that a subscribe
	 * has been issued.  Can be used to unpause
	 * receiver threads.
	 *
	 * @param feedData input feed data for the feed to subscribe to.
	 */
	public void subscribeFeed(FeedData feedData);

	/**
	 * Informs the process implementor that an unsubscribe
	 * has been issued.  Can be used to pause
	 * receiver threads.
	 *
	 * @param feedData input feed data for the feed to unsubscribe to.
	 */
	public void unsubscribeFeed(FeedData feedData);

	/**
	 * Called to Show or Hide a feed panel within the viewing environment
	 *
	 * @param  feedIndex  Feed identifier to show/hide.
	 * @param  show       True to show panel, False to hide panel.
	 */
	public void setPanelVisible(short feedIndex, boolean show);

	/**
	 * Called to instruct the ImageFeedPanel to repaint now.
	 *
	 * @param  timeNow       this is a timestamp when the packet was received.
	 * @param  feedIndex     Feed identifier for the feed.
	 */
	public void repaintFeed(long timeNow, short feedIndex);

	/**
	 * Called to set condition data for a feed, such as whether or not an
	 * ImageFeedPanel should repaint on each individual image tile arrival.
	 *
	 * @param  feedIndex     Feed identifier for the feed.
	 * @param data byte array containing condition data; the first byte identifies the condition.
	 */
	public void setConditionData(short feedIndex, byte[] data);

	/**
	 * Called to inform the implementor to duplicate an image tile at the destination specified
	 *
	 * @param  sendTime      timestamp when the image tile was sent.  Used to synchronize the image data with accompanying text or audio.
	 * @param  feedIndex     Feed identifier for the feed.
	 * @param  tiles         Destination tiles to duplicate image to.
	 */
	public void setDuplicateImage(long sendTime, short feedIndex, short[] tiles);

	/**
	 * Called when an audio frame packet is received
	 *
	 * @param  timeOfArrival  The time of packet arrival.
	 * @param  feedIndex      Feed identifier for the feed.
	 * @param  startTimeDif   Difference in milliseconds between the beginning of the packet session and the arrival of the raw audio data.
	 * @param  audioFrame     Byte array of the audio frame.
	 */
	public void setFrameAudio(long timeOfArrival, short feedIndex, short startTimeDif,
		byte[] audioFrame);

	/**
	 * Called when an audio floor bar should be used to indicate the audio signal level
	 *
	 * @param  timeOfArrival  The time of packet arrival.
	 * @param  feedIndex      Feed identifier for the feed.
	 * @param  startTimeDif   Difference in milliseconds between the beginning of the packet session and the arrival of the raw audio data.
	 * @param  showAudioFloor flag indicating whether the audio floor is shown.
	 */
	public void setFrameAudioFloor(long timeOfArrival, short feedIndex,
		short startTimeDif, boolean showAudioFloor);

	/**
	 * Called to inform the implementor of an incoming image tile.
	 *
	 * @param  sendTime      timestamp when the image tile was sent.  Used to synchronize the image data with accompanying text or audio.
	 * @param  feedIndex     Feed identifier for the feed.
	 * @param  tileNumber    frame identifier within the packet stream
	 * @param  frameData     int array of an image tile.
	 */
	public void setFrameImage(long sendTime, short feedIndex, int tileNumber,
		int[] frameData);

	/**
	 * Called to inform the implementor of an incoming text segment.
	 *
	 * @param  sendTime      timestamp when the text segment was sent.  Used to synchronize the text segment with accompanying text or audio.
	 * @param  feedIndex     Feed identifier for the feed.
	 * @param  text          text segment to be recorded.
	 */
	public void setFrameText(long sendTime, short feedIndex, String text);

	/**
	 * Called to inform the implementor of an incoming segment of expanded text.
	 *
	 * @param  sendTime      timestamp when the text segment was sent.  Used to synchronize the text segment with accompanying text or audio.
	 * @param  feedIndex     Feed identifier for the feed.
	 * @param  title         title string for the expanded text.
	 */
	public void setFrameTitle(long sendTime, short feedIndex, String title);

	/**
	 * Called to inform the implementor of an incoming packet that specifies the size of the image feed.  Typically received at the beginning of an image feed.
	 *
	 * @param  feedIndex     Feed identifier for the feed.
	 * @param  width         width of the image.
	 * @param  height        height of the image.
	 */
	public void setImageSize(short feedIndex, int width, int height);
}
