package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

import java.util.HashMap;

/**
 * What the whiteboard knows of each group of the session: the screen the
 * group is on and whether it follows the instructor.
 */
public class GroupManager
{
	/** The main group of the session. */
	public static final Short MAIN_GROUP_ID = Short.valueOf((short)0);

	/**
	 * The state of one group.
	 */
	public static class GroupInfo
	{
		private final Short groupId;
		private Long screenUID = null;
		private boolean followInstructor = false;

		public GroupInfo(Short groupId)
		{
			this.groupId = groupId;
		}

		public Short getGroupId()
		{
			return groupId;
		}

		public Long getScreenUID()
		{
			return screenUID;
		}

		public boolean isFollowInstructor()
		{
			return followInstructor;
		}
	}

	private final WhiteboardContext context;
	private final HashMap<Short, GroupInfo> groups = new HashMap<Short, GroupInfo>();

	public GroupManager(WhiteboardContext context)
	{
		this.context = context;
	}

	/**
	 * @return the state of the group, made empty on the first request
	 */
	public synchronized GroupInfo getGroupInfo(Short groupId)
	{
		GroupInfo info = groups.get(groupId);
		if (info == null)
		{
			info = new GroupInfo(groupId);
			groups.put(groupId, info);
		}
		return info;
	}

	public synchronized void setScreenUID(Short groupId, Long screenUID)
	{
		getGroupInfo(groupId).screenUID = screenUID;
	}

	/**
	 * The group follows the instructor to the screen.
	 */
	public synchronized void setFollowInstructor(Short groupId, Long screenUID)
	{
		GroupInfo info = getGroupInfo(groupId);
		info.followInstructor = true;
		info.screenUID = screenUID;
	}

	public synchronized void clearFollowInstructor(Short groupId)
	{
		getGroupInfo(groupId).followInstructor = false;
	}

	public synchronized void removeGroup(Short groupId)
	{
		groups.remove(groupId);
	}

	public synchronized String toString()
	{
		return "\n GroupManager: " + groups.size() + " groups\n";
	}
}
