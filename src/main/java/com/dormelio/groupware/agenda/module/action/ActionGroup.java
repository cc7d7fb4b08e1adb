package com.dormelio.groupware.agenda.module.action;

import java.util.ArrayList;

import javax.swing.Icon;

/**
 * A named group of actions, as offered in the action palette and the action menus.
 * The actions keep the order in which they were added.
 */
public class ActionGroup
{
	private String displayName;
	private Icon icon;
	private ArrayList actions = new ArrayList();

	/**
	 * Creates an empty group.
	 *
	 * @param displayName the localized name of the group
	 * @param icon the group's icon, or null
	 */
	public ActionGroup(String displayName, Icon icon)
	{
		this.displayName = displayName;
		this.icon = icon;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public Icon getIcon()
	{
		return icon;
	}

	/**
	 * Adds an action at the end of the group.
	 *
	 * @param action the action
	 */
	public void addAction(ActionInfo action)
	{
		actions.add(action);
	}

	/**
	 * @return the group's actions in the order they were added
	 */
	public ActionInfo[] getActions()
	{
		return (ActionInfo[])actions.toArray(new ActionInfo[0]);
	}

	public String toString()
	{
		return displayName;
	}
}
