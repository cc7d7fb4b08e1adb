package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.comm.AbstractCommContainer;
import com.dormelio.util.log.LogSupport;

/**
 * A client's answer to a request to synchronize: its id, the conference it
 * has and its name. After the container header: short id, long conference,
 * UTF name.
 */
public class ClientSendsScreenSynch extends AbstractCommContainer
{
	private Short clientId = null;
	private long conferenceUID = 0;
	private String displayName = "";

	public ClientSendsScreenSynch(WhiteboardContext context)
	{
		super(context, "_ClientSendsScreenSynch");
	}

	public void setOnline(Short clientId, long conferenceUID, String displayName)
	{
		this.clientId = clientId;
		this.conferenceUID = conferenceUID;
		this.displayName = (displayName == null ? "" : displayName);
	}

	public Short getClientId()
	{
		return clientId;
	}

	public long getConferenceUID()
	{
		return conferenceUID;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	/**
	 * Reads the answer; one from another conference is logged.
	 */
	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		super.streamToObject(istr);
		clientId = Short.valueOf(WBUtils.readShort(istr, "ScreenSynch client"));
		conferenceUID = istr.readLong();
		displayName = WBUtils.readUTF(istr, "ScreenSynch name");
		if (conferenceUID != context.getConferenceUID())
			LogSupport.error(this, "streamToObject", displayName + " is in conference " +
				conferenceUID + ", not " + context.getConferenceUID());
		return null;
	}

	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		super.objectToStream(ostr);
		ostr.writeShort(clientId == null ? 0 : clientId.shortValue());
		ostr.writeLong(conferenceUID);
		ostr.writeUTF(displayName);
	}
}
