package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.MediaData;
import com.dormelio.groupware.whiteboard.dataModel.MediaID;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects what the model has to send to the session. Changes made while
 * the codecs are blocked are sent together once the last block is lifted.
 * Offline nothing is sent: the exporter only keeps the media that would be
 * offered.
 */
public class DataExporter
{
	private final WhiteboardContext context;
	private int blockCount = 0;
	private final LinkedHashSet<MediaID> offeredMedia = new LinkedHashSet<MediaID>();
	private final HashMap<MediaID, Integer> receivedMedia = new HashMap<MediaID, Integer>();
	private final ViewedScreens viewedScreens = new ViewedScreens();

	public DataExporter(WhiteboardContext context)
	{
		this.context = context;
	}

	public synchronized void blockCodecs()
	{
		blockCount++;
	}

	public synchronized void unblockCodecs()
	{
		if (blockCount > 0)
			blockCount--;
	}


	/**
	 * Offers media of a screen to an addressee.
	 */
	public synchronized void addMedia(Short addressee, Short originator,
		ScreenModel screen, MediaData mediaData)
	{
		if (mediaData != null)
			offeredMedia.add(mediaData.getMediaID());
	}

	public synchronized void removeMedia(MediaData mediaData)
	{
		if (mediaData != null)
			offeredMedia.remove(mediaData.getMediaID());
	}

	/**
	 * Counts a reference to media that arrived from a client.
	 */
	public synchronized void incrementMediaReceived(MediaData mediaData, Short originator)
	{
		if (mediaData == null)
			return;
		Integer count = receivedMedia.get(mediaData.getMediaID());
		receivedMedia.put(mediaData.getMediaID(), (count == null ? 1 : count + 1));
	}

	/**
	 * Notes that the bytes of media arrived from a client.
	 */
	public synchronized void mediaReceived(MediaData mediaData, Short originator)
	{
		if (mediaData != null && !receivedMedia.containsKey(mediaData.getMediaID()))
			receivedMedia.put(mediaData.getMediaID(), 1);
	}

	public ViewedScreens getViewedScreens()
	{
		return viewedScreens;
	}

	/**
	 * Notes that this station views a screen.
	 */
	public void addViewedScreen(Long screenUID)
	{
		viewedScreens.addViewer(screenUID, context.getIDProcessor().getMyId());
	}

	/**
	 * Notes that this station no longer views a screen.
	 */
	public void removeViewedScreen(Long screenUID)
	{
		viewedScreens.removeViewer(screenUID, context.getIDProcessor().getMyId());
	}

	/**
	 * Notes that this station went from one screen to another.
	 */
	public void goneToScreen(Long oldScreenUID, Long newScreenUID)
	{
		if (oldScreenUID != null && !oldScreenUID.equals(newScreenUID))
			removeViewedScreen(oldScreenUID);
		if (newScreenUID != null)
			addViewedScreen(newScreenUID);
	}

	/**
	 * @return the screens the client views
	 */
	public Set<Long> getClientsScreens(Short clientId)
	{
		return viewedScreens.getClientsScreens(clientId);
	}

	/**
	 * Forgets what a client that left the session viewed.
	 * @param clientAddress the client's address in the session
	 */
	public void offLineParticipant(Short clientAddress)
	{
		viewedScreens.removeClient(context.getIDProcessor().getClientId(clientAddress));
	}

	/**
	 * @return true if the exporter is in a consistent state: no block is
	 * left over
	 */
	public synchronized boolean validate()
	{
		return blockCount == 0;
	}

	public synchronized String exportStatus()
	{
		return "\n DataExporter: blocks=" + blockCount + ", offered media=" +
			offeredMedia.size() + ", received media=" + receivedMedia.size() +
			(context.isOnline() ? ", online" : ", offline") + "\n";
	}
}
