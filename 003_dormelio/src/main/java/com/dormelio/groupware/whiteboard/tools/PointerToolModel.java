package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.ToolColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/**
 * A pointer that shows a place of the screen to the others, the template
 * "PointerTool". It is drawn as an arrow whose tip is the top left of its
 * bounds.
 */
public class PointerToolModel extends AbstractToolModel
{
	public PointerToolModel(WhiteboardContext context)
	{
		super(context, "PointerTool");
		setAttribute(new ToolColor(context, "Color", Color.red));
		bounds.width = 24;
		bounds.height = 24;
	}

	public boolean isInitialized()
	{
		return true;
	}

	public boolean isSelectable()
	{
		return false;
	}

	public void render(Graphics2D g2)
	{
		double x = bounds.x;
		double y = bounds.y;
		double w = Math.max(bounds.width, 8);
		double h = Math.max(bounds.height, 8);
		Path2D.Double arrow = new Path2D.Double();
		arrow.moveTo(x, y);
		arrow.lineTo(x + w * 0.35, y + h);
		arrow.lineTo(x + w * 0.5, y + h * 0.6);
		arrow.lineTo(x + w, y + h * 0.45);
		arrow.closePath();
		g2.setColor(getColor());
		g2.fill(arrow);
	}
}
