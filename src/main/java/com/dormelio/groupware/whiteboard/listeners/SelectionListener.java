package com.dormelio.groupware.whiteboard.listeners;

import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;

import java.util.EventListener;

/**
 * Told when a tool is selected or deselected.
 */
public interface SelectionListener extends EventListener
{
	public void onSelect(AbstractToolModel tool, boolean selected);
}
