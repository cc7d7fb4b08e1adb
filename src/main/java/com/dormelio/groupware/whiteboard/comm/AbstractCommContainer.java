/*
 * Reads and writes the header that every session message carrying data starts with, which is only
 * the container's name as a UTF string. Subclasses call these methods first and then handle their
 * own fields, so the header always comes first in the stream. If reading the header fails,
 * streamToString reports the exception after the container's own name.
 */
package com.dormelio.groupware.whiteboard.comm;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;

/**
 * A message of the session that carries data rather than a whiteboard
 * object. Its header is its name.
 */
public abstract class AbstractCommContainer extends RegisteredTemplate
{
	public AbstractCommContainer(WhiteboardContext context, String name)
	{
		super(context, name);
	}

	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		setName(WBUtils.readUTF(istr, "Comm container name"));
		// Returns null because the message acts while it is read rather than yielding an object.
		return null;
	}

	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		ostr.writeUTF(getName());
	}

	public String streamToString(WBInputStream istr)
	{
		try
		{
			return WBUtils.readUTF(istr, "Comm container name") + ": ";
		}
		catch (Exception ex)
		{
			return getName() + " Exception: " + ex.getMessage();
		}
	}
}
