package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

/**
 * The name of a screen, and whether the whiteboard made it up (a numbered
 * name) or a user gave it.
 */
public class ScreenName extends AbstractAttribute
{
	private String screenName;
	private boolean systemGenerated;

	public ScreenName(WhiteboardContext context)
	{
		this(context, null, false);
	}

	public ScreenName(WhiteboardContext context, String screenName, boolean systemGenerated)
	{
		super(context, "ScreenName");
		this.screenName = screenName;
		this.systemGenerated = systemGenerated;
	}

	public String getScreenName()
	{
		return screenName;
	}

	public void setScreenName(String screenName)
	{
		this.screenName = screenName;
		setAttributeChanged();
		notifyAttributeChange();
	}

	public boolean isASystemGeneratedScreenName()
	{
		return systemGenerated;
	}

	public void setASystemGeneratedScreenName(boolean systemGenerated)
	{
		this.systemGenerated = systemGenerated;
	}

	public String toString()
	{
		return screenName;
	}
}
