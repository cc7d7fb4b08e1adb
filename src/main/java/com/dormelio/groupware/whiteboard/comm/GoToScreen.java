package com.dormelio.groupware.whiteboard.comm;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.dataModel.ObjectUID;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;

/**
 * Tells a group to go to a screen. After the container header: the
 * screen's id, then the group.
 */
public class GoToScreen extends AbstractCommContainer
{
	private Long screenUID = null;
	private Short groupId = null;

	public GoToScreen(WhiteboardContext context)
	{
		super(context, "_GoToScreen");
	}

	public GoToScreen(WhiteboardContext context, Long screenUID, Short groupId)
	{
		this(context);
		this.screenUID = screenUID;
		this.groupId = groupId;
	}

	public Long getScreenUID()
	{
		return screenUID;
	}

	public Short getGroupId()
	{
		return groupId;
	}

	/**
	 * Reads the message and goes there: the group's screen is recorded and,
	 * when the group is this station's, the controller goes to the screen.
	 */
	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		super.streamToObject(istr);
		screenUID = ObjectUID.objectUIDFromStream(istr);
		groupId = Short.valueOf(WBUtils.readShort(istr, "GoToScreen group"));
		context.getGroupManager().setScreenUID(groupId, screenUID);
		if (context.getController() != null &&
			groupId.equals(context.getIDProcessor().getMyGroupId()))
			context.getController().gotoConferenceScreen(screenUID);
		return null;
	}

	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		super.objectToStream(ostr);
		ObjectUID.objectUIDToStream(screenUID, ostr);
		ostr.writeShort(groupId == null ? 0 : groupId.shortValue());
	}

	public String streamToString(WBInputStream istr)
	{
		StringBuffer buf = new StringBuffer(super.streamToString(istr));
		try
		{
			Long uid = ObjectUID.objectUIDFromStream(istr);
			buf.append("GoToScreen " + WBUtils.objectName(uid, context) + ", group " +
				WBUtils.readShort(istr, "GoToScreen group"));
		}
		catch (Exception ex)
		{
			buf.append(" Exception: " + ex.getMessage());
		}
		return buf.toString();
	}
}
