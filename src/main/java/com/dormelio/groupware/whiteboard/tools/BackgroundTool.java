package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

/**
 * The background of a screen, the template "Background": a group of tools
 * below the others that only those who may edit the background change.
 */
public class BackgroundTool extends GroupToolModel
{
	public BackgroundTool(WhiteboardContext context)
	{
		super(context, "Background");
	}

	public boolean isSelectable()
	{
		return getScreenParent() == null || getScreenParent().canEditBackground();
	}
}
