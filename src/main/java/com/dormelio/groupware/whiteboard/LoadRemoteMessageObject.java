package com.dormelio.groupware.whiteboard;

import java.io.Serializable;
import java.net.URL;

/**
 * A request, sent to the session, to load a whiteboard file: the file's
 * URL, how the screens are placed (the ActionUtilities modes) and the
 * screen they are placed by, as its sequence and the conference id of the
 * client that made it.
 */
public class LoadRemoteMessageObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	private URL fileURL = null;
	private int action = 0;
	private int sequenceNumber = -1;
	private short clientId = -1;

	public URL getFileURL()
	{
		return fileURL;
	}

	public void setFileURL(URL fileURL)
	{
		this.fileURL = fileURL;
	}

	public int getAction()
	{
		return action;
	}

	public void setAction(int action)
	{
		this.action = action;
	}

	public int getSequenceNumber()
	{
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}

	public short getClientId()
	{
		return clientId;
	}

	public void setClientId(short clientId)
	{
		this.clientId = clientId;
	}

	public String toString()
	{
		return "LoadRemoteMessageObject(" + fileURL + ", action=" + action + ", screen=" +
			clientId + "/" + sequenceNumber + ")";
	}
}
