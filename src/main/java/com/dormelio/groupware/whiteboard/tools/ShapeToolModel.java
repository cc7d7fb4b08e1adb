package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.ToolColor;
import com.dormelio.groupware.whiteboard.attributes.ToolStroke;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * A tool that draws a shape in its bounds, outlined or filled with its color.
 */
public abstract class ShapeToolModel extends AbstractToolModel
{
	private final boolean filled;

	protected ShapeToolModel(WhiteboardContext context, String name, boolean filled)
	{
		super(context, name);
		this.filled = filled;
		setAttribute(new ToolColor(context, "Color", filled ? Color.blue : Color.black));
		setAttribute(new ToolStroke(context));
	}

	public boolean isFilled()
	{
		return filled;
	}

	/**
	 * @return the shape in the tool's bounds
	 */
	protected abstract Shape getShape();

	public void render(Graphics2D g2)
	{
		applyStyle(g2);
		if (filled)
			g2.fill(getShape());
		else
			g2.draw(getShape());
	}
}
