package com.dormelio.gui.event;

import java.awt.Component;

/**
 * A message dialog that has been asked for without waiting for it: what it
 * shows, where, and for how long. {@link com.dormelio.gui.ModalDialog}
 * makes one for each asynchronous dialog and shows it on the event thread.
 */
public class ModalDialogAsyncRequest
{
	private final Component parent;
	private final Object message;
	private final String title;
	private final int messageType;
	private final int timeout;

	/**
	 * @param parent      the component the dialog is centred on, or null
	 * @param message     the message
	 * @param title       the title
	 * @param messageType the JOptionPane message type
	 * @param timeout     seconds after which the dialog closes itself, or -1 for none
	 */
	public ModalDialogAsyncRequest(Component parent, Object message, String title,
		int messageType, int timeout)
	{
		this.parent = parent;
		this.message = message;
		this.title = title;
		this.messageType = messageType;
		this.timeout = timeout;
	}

	public Component getParent()
	{
		return parent;
	}

	public Object getMessage()
	{
		return message;
	}

	public String getTitle()
	{
		return title;
	}

	public int getMessageType()
	{
		return messageType;
	}

	public int getTimeout()
	{
		return timeout;
	}
}
