package com.dormelio.groupware.whiteboard.interfaces;

import java.awt.Graphics2D;

/**
 * An object of the whiteboard that draws itself.
 */
public interface VisibleObject
{
	/**
	 * Draws the object into the graphics, in screen coordinates.
	 * @param g2 the graphics to draw into
	 */
	public void render(Graphics2D g2);
}
