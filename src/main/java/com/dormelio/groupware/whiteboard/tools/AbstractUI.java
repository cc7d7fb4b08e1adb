package com.dormelio.groupware.whiteboard.tools;

import java.awt.Graphics;

/**
 * The user interface of a kind of tool: it draws a tool of its kind in a
 * view.
 */
public abstract class AbstractUI
{
	/**
	 * Draws the tool.
	 * @param g the view's graphics
	 * @param tool the tool
	 */
	public abstract void draw(Graphics g, AbstractToolModel tool);
}
