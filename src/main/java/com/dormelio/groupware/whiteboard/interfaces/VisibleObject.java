package com.dormelio.groupware.whiteboard.interfaces;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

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

	/**
	 * Draws the object into the graphics of a view.
	 * @param g2 the graphics to draw into, scaled to the view
	 * @param unmodifiedG the view's graphics as the component got it
	 */
	public void render(Graphics2D g2, Graphics unmodifiedG);

	/**
	 * @return the area the object covers when drawn, in screen coordinates
	 */
	public Rectangle getVBounds();
}
