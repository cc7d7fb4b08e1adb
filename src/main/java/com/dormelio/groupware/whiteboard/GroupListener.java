package com.dormelio.groupware.whiteboard;

import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.jinx.ClientGroup;
import com.dormelio.jinx.ClientGroupEvent;
import com.dormelio.jinx.ClientGroupListener;

/**
 * Keeps a screen group for each group of the session: a group that is
 * created gets a screen root with a first screen, a renamed group's root
 * takes the new name, and a deleted group's root goes.
 */
public class GroupListener implements ClientGroupListener
{
	private final WhiteboardContext context;

	public GroupListener(WhiteboardContext context)
	{
		this.context = context;
	}

	public void clientGroupCreated(ClientGroupEvent event)
	{
		ClientGroup group = event.getGroup();
		if (group.getID() == 0 || findRoot(group) != null)
			return;
		synchronized (context.getDataModel())
		{
			ActionUtilities.createScreenGroup(group.getName(), context);
			ScreenRoot root = (ScreenRoot)context.getDataModel().getRoot().getScreenAt(
				context.getDataModel().getRoot().getScreenCount() - 1);
			root.setGroupID(group.getID());
		}
	}

	public void clientGroupChanged(ClientGroupEvent event)
	{
	}

	public void clientGroupDeleted(ClientGroupEvent event)
	{
		ScreenRoot root = findRoot(event.getGroup());
		if (root != null)
		{
			synchronized (context.getDataModel())
			{
				context.getDataModel().removeScreenGroup(root);
				root.delete();
			}
			context.getGroupManager().removeGroup(Short.valueOf(event.getGroup().getID()));
		}
	}

	public void clientGroupRenamed(ClientGroupEvent event)
	{
		ScreenRoot root = findRoot(event.getGroup());
		if (root != null)
			root.setScreenNameLocal(event.getGroup().getName(), false);
	}

	private ScreenRoot findRoot(ClientGroup group)
	{
		if (group.getID() == 0)
			return null;
		return context.getDataModel().getGroupRoot(Short.valueOf(group.getID()));
	}
}
