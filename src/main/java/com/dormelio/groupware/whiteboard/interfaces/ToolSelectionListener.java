package com.dormelio.groupware.whiteboard.interfaces;

import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;

import java.util.EventListener;

/**
 * Told when the selection of tools on a screen changes.
 */
public interface ToolSelectionListener extends EventListener
{
	/**
	 * @param tool the tool selected
	 */
	public void onSelectTool(AbstractToolModel tool);

	/**
	 * @param tool the tool deselected
	 */
	public void onDeSelectTool(AbstractToolModel tool);
}
