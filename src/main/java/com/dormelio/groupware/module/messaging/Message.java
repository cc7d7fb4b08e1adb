package com.dormelio.groupware.module.messaging;

import com.dormelio.util.StringUtils;

import java.util.Date;
import java.util.UUID;

/**
 * All messages sent through the MessagePublisher are Messages that are processed by messageListeners.
 */
public class Message
{
	public static final String MSG_TYPE_MISSING = "Message type is a required field";
	public static final String ID_MISSING = "Unique ID is a required field";

	//Unique id and system time of the message.
	private final String id;
	private final long sessionTime;
	private final long systemTime;
	private final MessagePublisherMetadata publisherInfo;

	//The type of message this is.
	private final MessageType type;
	private boolean sentByMe = false;

	//The text description of the message.
	private String desc;

	//Optional extra information structure.
	private ExtraInfo info;

	/**
	 * Builds a message with all required fields represented.  The system timestamp is
	 * generated on construction.
	 *
	 * The unique id and the message type must not be null.
	 *
	 * @param uniqueId
	 * @param sessionTime
	 * @param msgType
	 * @param pubInfo
	 */
	public Message(String uniqueId, long sessionTime, MessageType msgType, MessagePublisherMetadata pubInfo)
	{
		// The id and the type are required. Publisher metadata is not checked and may be null.
		if (uniqueId == null)
		{
			throw new IllegalArgumentException(ID_MISSING);
		}

		if (msgType == null)
		{
			throw new IllegalArgumentException(MSG_TYPE_MISSING);
		}

		id = uniqueId;
		this.sessionTime = sessionTime;

		//Generate the system time from the system that this Message was started on.
		systemTime = System.currentTimeMillis();

		type = msgType;

		// do not initialize extra info since it should only be set if needed.
		publisherInfo = pubInfo;
	}

	/**
	 * Builds a message with all required fields and generates a UUID for it.
	 *
	 * @param sessionTime
	 * @param msgType
	 * @param pubInfo
	 */
	public Message(long sessionTime, MessageType msgType, MessagePublisherMetadata pubInfo)
	{
		// Each message built this way gets a fresh random UUID string as its id.
		this(UUID.randomUUID().toString(), sessionTime, msgType, pubInfo);
	}

	/**
	 * Provides a detailed view of the current message.
	 * Combines the id, the system time, the session time, the type and the extra info into a single string.
	 *
	 * @return
	 */
	@Override
	public String toString()
	{
		StringBuilder append;

		append = new StringBuilder();
		append.append(id);
		append.append(" ");
		append.append(new Date(systemTime).toString());
		append.append(" ");
		append.append(StringUtils.formatTimeStamp(sessionTime));
		append.append(" ");
		append.append(type);
		append.append(" ");
		// Missing extra info prints as "null".
		append.append(info);

		return append.toString();
	}

	public String getId()
	{
		return id;
	}

	public long getSessionTime()
	{
		return sessionTime;
	}

	public long getSystemTime()
	{
		return systemTime;
	}

	public MessageType getMessageType()
	{
		return type;
	}

	/**
	 * This methods sets up the messages description as a single line of text.
	 *
	 * No length information is checked at this point.
	 *
	 * @param textDescription the description of the message
	 */
	public void setText(String textDescription)
	{
		// Not checked here, so the description may be null. MessagePublisher rejects null text
		// before calling this.
		desc = textDescription;
	}

	/**
	 * Returns the current message description.
	 *
	 * @return
	 */
	public String getText()
	{
		return desc;
	}

	/**
	 * Provides a mediated store to keep track of extra details and the callback to query for
	 * those details to be included in the message.
	 *
	 * @param info
	 */
	public void setExtraInfo(ExtraInfo info)
	{
		this.info = info;
	}

	public ExtraInfo getExtraInfo()
	{
		return info;
	}

	/**
	 * This method provides the metadata defining which endpoint sent this message
	 *
	 * @return
	 */
	public MessagePublisherMetadata getPublisherInfo()
	{
		return publisherInfo;
	}

	/**
	 * This flag tells whether the message was sent by self.
	 *
	 * @return
	 */
	public boolean isSentByMe()
	{
		return sentByMe;
	}

	public void setSentByMe(boolean sentByMe)
	{
		this.sentByMe = sentByMe;
	}
}
