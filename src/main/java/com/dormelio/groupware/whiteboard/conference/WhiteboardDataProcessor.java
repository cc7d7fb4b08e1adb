package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.util.log.LogSupport;

import java.io.DataOutputStream;

/**
 * Sends the whiteboard's directives on its channel of the session and reads
 * what arrives on it. A directive is a command byte with, for most, an
 * object: its template id, then the object's stream. With no channel up
 * (offline) nothing is sent.
 */
public class WhiteboardDataProcessor
{
	/** The address that reaches every client. */
	private static final short BROADCAST = (short)-1;

	private final WhiteboardContext context;
	private Channel channel = null;

	public WhiteboardDataProcessor(WhiteboardContext context)
	{
		this.context = context;
	}

	/**
	 * @param channel the whiteboard's channel, or null when offline
	 */
	public void setChannel(Channel channel)
	{
		this.channel = channel;
	}

	public Channel getChannel()
	{
		return channel;
	}

	public boolean areChannelsUp()
	{
		return channel != null && channel.isUp();
	}

	/**
	 * Sends a directive without an object.
	 * @return true if it was sent
	 */
	public boolean sendDirective(byte command)
	{
		return sendDirective(command, null);
	}

	/**
	 * Sends a directive with an object.
	 * @param command the command byte
	 * @param object the object, or null
	 * @return true if it was sent
	 */
	public boolean sendDirective(byte command, RegisteredTemplate object)
	{
		if (!areChannelsUp())
			return false;
		try
		{
			ChannelDataEvent e = ChannelDataEvent.getInstance(this, BROADCAST, command);
			if (object != null)
			{
				Short id = context.getTemplateRegistry().getTemplateId(object.getName());
				if (id == null)
				{
					LogSupport.error(this, "sendDirective", "Not a registered template: " +
						object.getName());
					return false;
				}
				DataOutputStream out = e.write();
				WBOutputStream ostr = new WBOutputStream(context, out);
				ostr.writeShort(id.shortValue());
				object.objectToStream(ostr);
				ostr.flush();
			}
			return channel.send(e, (byte)0);
		}
		catch (Exception ex)
		{
			LogSupport.exception(this, "sendDirective", ex, true);
			return false;
		}
	}

	/**
	 * Reads an object that arrived: the template of its id is cloned and
	 * filled from the stream, which carries out what the object asks.
	 */
	public void onChannelData(ChannelDataEvent e)
	{
		try
		{
			Short address = Short.valueOf(e.getSourceAddress());
			WBInputStream istr = WBInputStream.inputStreamFactory(e.read(), context, address);
			if (istr.available() <= 0)
				return;
			RegisteredTemplate template = context.getTemplateRegistry().templateLocator(istr);
			if (template == null)
			{
				LogSupport.error(this, "onChannelData", "Unknown template in command " +
					e.getCommand());
				return;
			}
			((RegisteredTemplate)template.clone()).streamToObject(istr);
		}
		catch (Exception ex)
		{
			LogSupport.exception(this, "onChannelData", ex, true);
		}
	}
}
