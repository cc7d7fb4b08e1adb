package com.dormelio.groupware.module.messaging;

/**
 * The MessageListener is a consumer of Message data that accepts Messages from one or more
 * MessagePublishers (MessageRouter mediated).  It is also notified when new publishers
 * become available.
 */
public interface MessageListener
{
	/**
	 * Called when a new publisher endpoint becomes available.
	 */
	public void newPublisherAvailable(MessagePublisherMetadata publisher);
	/**
	 * ListenerMap catches and logs anything thrown here, then carries on delivering to the other
	 * listeners.
	 */
	public void receiveMessage(Message msg);
}
