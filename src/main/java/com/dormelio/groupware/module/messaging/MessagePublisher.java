package com.dormelio.groupware.module.messaging;

import com.dormelio.groupware.imps.SessionTimeAPI;
import com.dormelio.imps.Impls;
import com.google.inject.Inject;

/**
 * Helper that builds Messages for a publisher endpoint and sends them through the MessageRouter.
 */
public class MessagePublisher
{
	private static final String MISSING_PUB_INFO = MessagePublisherMetadata.class.getName() + " has not been initialized";
	private static final String EMPTY_MSG = "Message text is a required field";

	private MessagePublisherMetadata publisherInfo;
	private final MessageRouter router;
	private Impls impls;


	/**
	 * The router is supplied by constructor injection. Impls arrives later through initImpls.
	 */
	@Inject
	public MessagePublisher(MessageRouter providedRouter)
	{
		router = providedRouter;
	}

	@Inject
	public void initImpls(Impls i)
	{
		impls = i;
	}

	public void setPublisherMetadata(MessagePublisherMetadata data)
	{
		publisherInfo = data;
	}

	public MessagePublisherMetadata getMessagePublisherMetadata()
	{
		return publisherInfo;
	}

	/**
	 * sendTextMessage is a method for sending messages that do not have any extra details that must be
	 * appended.  The current session time is used if available.
	 * @param msg the message text, null not permitted!
	 * @param type the type of message
	 * @param isMe whether the message is sent by self
	 */
	public void sendTextMessage(String msg, MessageType type, boolean isMe)
	{

		// Use the current session time if it is valid.

		long time = 1000;
		// The session time falls back to 1000 when no SessionTimeAPI is found, when its time is
		// invalid, or when the lookup throws. That includes impls never having been injected,
		// since the exception is swallowed.
		try
		{
			SessionTimeAPI sessionTime = (SessionTimeAPI)impls.findBest(SessionTimeAPI.class);
			if (sessionTime != null && sessionTime.isSessionTimeValid())
			{
				time = sessionTime.getSessionTime();
			}
		}
		catch (Exception e)
		{
		}
		sendTextMessage(msg, type, time, isMe);
	}

	public void sendTextMessage(String msg, MessageType type)
	{
		sendTextMessage(msg, type, false);
	}

	/**
	 * Sends a text message with the given session time.
	 *
	 * @param msg the message text, null not permitted!
	 * @param type the type of message
	 * @param sessionTime the session time of the message
	 * @param isMe whether the message is sent by self
	 */
	public void sendTextMessage(String msg, MessageType type, long sessionTime, boolean isMe)
	{
		Message message;

		// Publisher metadata must be set before any send. It is checked before the text.
		if (publisherInfo == null)
		{
			throw new IllegalStateException(MISSING_PUB_INFO);
		}

		if (msg == null)
		{
			throw new IllegalArgumentException(EMPTY_MSG);
		}

		// A null type is rejected here by the Message constructor with IllegalArgumentException.
		message = new Message(sessionTime, type, publisherInfo);
		message.setText(msg);
		message.setSentByMe(isMe);

		router.send(message);
	}

	public void sendTextMessage(String msg, MessageType type, long sessionTime)
	{
		sendTextMessage(msg, type, sessionTime, false);
	}

	/**
	 * Use this method of sending the message when the message carries extra details.
	 * The current session time is used if available.
	 *
	 * @param text
	 * @param info
	 * @param type
	 * @param isMe
	 */
	public void sendMessageWithExtraInfo(String text, ExtraInfo info, MessageType type, boolean isMe)
	{

		// Use the current session time if it is valid.

		long time = 1000;
		// Uses the same 1000 fallback and silent exception handling as sendTextMessage.
		try
		{
			SessionTimeAPI sessionTime = (SessionTimeAPI)impls.findBest(SessionTimeAPI.class);
			if (sessionTime != null && sessionTime.isSessionTimeValid())
			{
				time = sessionTime.getSessionTime();
			}
		}
		catch (Exception e)
		{
		}
		sendMessageWithExtraInfo(text, info, type, time, isMe);
	}

	public void sendMessageWithExtraInfo(String text, ExtraInfo info, MessageType type)
	{
		sendMessageWithExtraInfo(text, info, type, false);
	}

	/**
	 * Use this method of sending the message when the message carries extra details.
	 *
	 * @param text
	 * @param info
	 * @param type
	 * @param sessionTime
	 * @param isMe
	 */
	public void sendMessageWithExtraInfo(String text, ExtraInfo info, MessageType type, long sessionTime, boolean isMe)
	{
		Message theMessage;

		if (publisherInfo == null)
		{
			throw new IllegalStateException(MISSING_PUB_INFO);
		}

		if (text == null)
		{
			throw new IllegalArgumentException(EMPTY_MSG);
		}

		theMessage = new Message(sessionTime, type, publisherInfo);
		theMessage.setText(text);
		// Extra info is optional and may be null.
		theMessage.setExtraInfo(info);
		theMessage.setSentByMe(isMe);

		router.send(theMessage);
	}

	public void sendMessageWithExtraInfo(String text, ExtraInfo info, MessageType type, long sessionTime)
	{
		sendMessageWithExtraInfo(text, info, type, sessionTime, false);
	}
}
