package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

/**
 * A straight line between two points, the template "LineTool".
 */
public class LineToolModel extends PenToolModel
{
	public LineToolModel(WhiteboardContext context)
	{
		super(context, "LineTool");
	}

	/**
	 * Sets the two ends of the line.
	 */
	public void setLine(double x1, double y1, double x2, double y2)
	{
		points.clear();
		addPoint(x1, y1);
		addPoint(x2, y2);
	}
}
