/*
 * An ellipse tool, plain or filled, whose template name follows the filled flag; it hands its
 * parent class the ellipse inscribed in its current bounds.
 */
package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * An ellipse, the template "EllipseTool", or filled, "FilledEllipseTool".
 */
public class EllipseToolModel extends ShapeToolModel
{
	public EllipseToolModel(WhiteboardContext context)
	{
		this(context, false);
	}

	public EllipseToolModel(WhiteboardContext context, boolean filled)
	{
		super(context, filled ? "FilledEllipseTool" : "EllipseTool", filled);
	}

	/**
	 * Built anew from the bounds field on each call, so any move or resize shows in the next shape
	 * returned.
	 */
	protected Shape getShape()
	{
		return new Ellipse2D.Double(bounds.x, bounds.y, bounds.width, bounds.height);
	}
}
