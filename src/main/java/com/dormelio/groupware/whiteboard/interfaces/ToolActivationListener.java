package com.dormelio.groupware.whiteboard.interfaces;

import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;

import java.util.EventListener;

/**
 * Told when a tool becomes the one the user edits in place, and when it
 * stops being so.
 */
public interface ToolActivationListener extends EventListener
{
	public void onActivateTool(AbstractToolModel tool);

	public void onDeActivateTool(AbstractToolModel tool);
}
