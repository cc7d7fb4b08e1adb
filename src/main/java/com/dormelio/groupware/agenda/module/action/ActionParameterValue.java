package com.dormelio.groupware.agenda.module.action;

/**
 * One of the values a list parameter offers: the value stored in the agenda and the
 * localized name shown for it.
 */
public class ActionParameterValue
{
	private String name;
	private String displayName;

	/**
	 * @param name the value as stored in the action's parameter
	 * @param displayName the localized name shown for the value
	 */
	public ActionParameterValue(String name, String displayName)
	{
		this.name = name;
		this.displayName = displayName;
	}

	public String getName()
	{
		return name;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String toString()
	{
		return displayName;
	}
}
