package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.comm.AbstractCommContainer;
import com.dormelio.groupware.whiteboard.dataModel.ObjectUID;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;

/**
 * Tells a group whether it follows the instructor, and the screen it
 * follows to. After the container header: the group, the flag and the
 * screen's id.
 */
public class SendFollowInstructor extends AbstractCommContainer
{
	private Short groupId = null;
	private boolean follow = false;
	private Long screenUID = null;

	public SendFollowInstructor(WhiteboardContext context)
	{
		super(context, "_SendFollowInstructor");
	}

	public SendFollowInstructor(WhiteboardContext context, Short groupId, boolean follow,
		Long screenUID)
	{
		this(context);
		this.groupId = groupId;
		this.follow = follow;
		this.screenUID = screenUID;
	}

	/**
	 * Reads the message and records it for the group; the controller of a
	 * station of the group follows or stops following.
	 */
	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		super.streamToObject(istr);
		groupId = Short.valueOf(WBUtils.readShort(istr, "SendFollowInstructor group"));
		follow = WBUtils.readBoolean(istr, "SendFollowInstructor follow");
		screenUID = ObjectUID.objectUIDFromStream(istr);
		if (follow)
			context.getGroupManager().setFollowInstructor(groupId, screenUID);
		else
			context.getGroupManager().clearFollowInstructor(groupId);
		if (context.getController() != null &&
			groupId.equals(context.getIDProcessor().getMyGroupId()))
			context.getController().setFollowInstructor(follow);
		return null;
	}

	public void objectToStream(WBOutputStream ostr) throws Exception
	{
		super.objectToStream(ostr);
		ostr.writeShort(groupId == null ? 0 : groupId.shortValue());
		ostr.writeBoolean(follow);
		ObjectUID.objectUIDToStream(screenUID, ostr);
	}
}
