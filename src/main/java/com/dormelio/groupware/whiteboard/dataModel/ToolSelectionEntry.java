package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * Draws the marks of selected tools and of the selection being dragged.
 */
public class ToolSelectionEntry
{
	/** The size of a selected tool's corner handles. */
	public static final int HANDLE_SIZE = 6;

	private ToolSelectionEntry()
	{
	}

	/**
	 * Draws a selected tool's outline with a handle at each corner.
	 */
	public static void paintSelectionRect(Graphics2D g2, AbstractToolModel tool)
	{
		Rectangle b = tool.getVBounds();
		Color color = g2.getColor();
		Stroke stroke = g2.getStroke();
		g2.setColor(Color.black);
		g2.setStroke(new BasicStroke(1.0f));
		g2.drawRect(b.x, b.y, b.width, b.height);
		int h = HANDLE_SIZE / 2;
		g2.fillRect(b.x - h, b.y - h, HANDLE_SIZE, HANDLE_SIZE);
		g2.fillRect(b.x + b.width - h, b.y - h, HANDLE_SIZE, HANDLE_SIZE);
		g2.fillRect(b.x - h, b.y + b.height - h, HANDLE_SIZE, HANDLE_SIZE);
		g2.fillRect(b.x + b.width - h, b.y + b.height - h, HANDLE_SIZE, HANDLE_SIZE);
		g2.setColor(color);
		g2.setStroke(stroke);
	}

	/**
	 * Draws the dashed outline of the area being dragged out.
	 */
	public static void paintDragOutline(Graphics2D g2, Rectangle area)
	{
		Color color = g2.getColor();
		Stroke stroke = g2.getStroke();
		g2.setColor(Color.gray);
		g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,
			new float[] {4.0f, 4.0f}, 0.0f));
		g2.drawRect(area.x, area.y, area.width, area.height);
		g2.setColor(color);
		g2.setStroke(stroke);
	}
}
