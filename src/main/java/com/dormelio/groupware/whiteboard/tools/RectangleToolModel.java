/*
 * Gives a rectangle filling the tool's bounds; the shape superclass outlines or fills it by the
 * filled flag, which also picks the template name.
 */
package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A rectangle, the template "RectangleTool", or filled, "FilledRectangleTool".
 */
public class RectangleToolModel extends ShapeToolModel
{
	public RectangleToolModel(WhiteboardContext context)
	{
		this(context, false);
	}

	public RectangleToolModel(WhiteboardContext context, boolean filled)
	{
		super(context, filled ? "FilledRectangleTool" : "RectangleTool", filled);
	}

	protected Shape getShape()
	{
		return new Rectangle2D.Double(bounds.x, bounds.y, bounds.width, bounds.height);
	}
}
