package com.dormelio.groupware.whiteboard.tools;

import java.util.EventListener;

/**
 * Told when tools are added to or removed from a group on a screen.
 */
public interface GroupToolChangeListener extends EventListener
{
	public void groupToolAdded(GroupToolChangeEvent e);

	public void groupToolRemoved(GroupToolChangeEvent e);
}
