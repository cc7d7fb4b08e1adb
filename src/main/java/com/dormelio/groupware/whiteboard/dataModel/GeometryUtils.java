package com.dormelio.groupware.whiteboard.dataModel;

import java.awt.Rectangle;

/**
 * Geometry of the whiteboard's areas.
 */
public class GeometryUtils
{
	private GeometryUtils()
	{
	}

	/**
	 * Tells whether two areas share a point. Unlike Rectangle.intersects, an
	 * area of zero width or height (a straight line) counts by its edge.
	 */
	public static boolean intersects(Rectangle a, Rectangle b)
	{
		if (a == null || b == null)
			return false;
		return b.x <= a.x + a.width && a.x <= b.x + b.width &&
			b.y <= a.y + a.height && a.y <= b.y + b.height;
	}
}
