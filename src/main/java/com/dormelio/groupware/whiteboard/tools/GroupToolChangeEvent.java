package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.dataModel.WBNode;

import java.util.EventObject;

/**
 * A tool added to or removed from a group, the event's source.
 */
public class GroupToolChangeEvent extends EventObject
{
	private final WBNode tool;

	public GroupToolChangeEvent(GroupToolModel group, WBNode tool)
	{
		super(group);
		this.tool = tool;
	}

	public WBNode getTool()
	{
		return tool;
	}
}
