/*
 * Keeps a polyline as a list of points, with the bounds kept as the smallest box around them and
 * recomputed each time a point is added or read. The constructor picks the pen or highlighter
 * style by template name. render strokes the path, moveTool shifts each point before the
 * superclass state, and the points round-trip through the element attribute points as x,y pairs
 * joined by semicolons.
 */
package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.ToolColor;
import com.dormelio.groupware.whiteboard.attributes.ToolStroke;
import com.dormelio.groupware.whiteboard.dataModel.DPoint;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import org.jdom.Attribute;

/**
 * A line through points: the pen, "PenTool", and the highlighter,
 * "HighlightTool", a wide see-through line. Its element carries the points
 * as points="x,y;x,y;...". A line of two points is the line tool,
 * "LineTool".
 */
public class PenToolModel extends AbstractToolModel
{
	/**
	 * Subclasses fill this list directly; the bounds follow it only through addPoint or
	 * readElementAttributes.
	 */
	protected ArrayList<DPoint> points = new ArrayList<DPoint>();

	public PenToolModel(WhiteboardContext context)
	{
		this(context, "PenTool");
	}

	protected PenToolModel(WhiteboardContext context, String name)
	{
		super(context, name);
		// Any other name, LineTool included, gets the pen's black 2-pixel round stroke.
		if ("HighlightTool".equals(name))
		{
			setAttribute(new ToolColor(context, "Color", new Color(255, 255, 0, 128)));
			setAttribute(new ToolStroke(context, new BasicStroke(12.0f,
				BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)));
		}
		else
		{
			setAttribute(new ToolColor(context, "Color", Color.black));
			setAttribute(new ToolStroke(context, new BasicStroke(2.0f,
				BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)));
		}
	}

	/**
	 * @return a highlighter template
	 */
	public static PenToolModel createHighlighter(WhiteboardContext context)
	{
		return new PenToolModel(context, "HighlightTool");
	}

	public void addPoint(double x, double y)
	{
		points.add(new DPoint(x, y));
		updateBounds();
	}

	public DPoint[] getPoints()
	{
		// Returns copies, so changing the array or its points leaves the tool's points unchanged.
		DPoint[] result = new DPoint[points.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = new DPoint(points.get(i).getX(), points.get(i).getY());
		return result;
	}

	private void updateBounds()
	{
		// With no points the previous bounds stay as they are.
		if (points.isEmpty())
			return;
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (DPoint p : points)
		{
			minX = Math.min(minX, p.getX());
			minY = Math.min(minY, p.getY());
			maxX = Math.max(maxX, p.getX());
			maxY = Math.max(maxY, p.getY());
		}
		// Example: points (10,5) and (4,20) give a box at (4,5) of width 6 and height 15; a single
		// point gives a box of zero size.
		bounds = new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
	}

	public boolean isInitialized()
	{
		return !points.isEmpty();
	}

	public void moveTool(double dx, double dy)
	{
		for (DPoint p : points)
		{
			p.setX(p.getX() + dx);
			p.setY(p.getY() + dy);
		}
		super.moveTool(dx, dy);
	}

	public void render(Graphics2D g2)
	{
		if (points.isEmpty())
			return;
		applyStyle(g2);
		Path2D.Double path = new Path2D.Double();
		path.moveTo(points.get(0).getX(), points.get(0).getY());
		for (int i = 1; i < points.size(); i++)
			path.lineTo(points.get(i).getX(), points.get(i).getY());
		// A single point gets a zero-length segment so the stroke has something to draw.
		if (points.size() == 1)
			path.lineTo(points.get(0).getX(), points.get(0).getY());
		g2.draw(path);
	}

	public Object clone() throws CloneNotSupportedException
	{
		PenToolModel clone = (PenToolModel)super.clone();
		// A fresh list of fresh points, so moving the clone leaves this tool's points in place.
		clone.points = new ArrayList<DPoint>();
		for (DPoint p : points)
			clone.points.add(new DPoint(p.getX(), p.getY()));
		return clone;
	}

	protected void writeElementAttributes(WBElement element)
	{
		super.writeElementAttributes(element);
		StringBuffer buf = new StringBuffer();
		for (DPoint p : points)
		{
			if (buf.length() > 0)
				buf.append(';');
			buf.append(format(p.getX())).append(',').append(format(p.getY()));
		}
		element.setAttribute(new Attribute("points", buf.toString()));
	}

	protected void readElementAttributes(WBElement element)
	{
		super.readElementAttributes(element);
		points.clear();
		// getNumbersAttribute splits on commas and semicolons alike, so the numbers alternate x
		// and y; an odd trailing number is dropped.
		double[] numbers = element.getNumbersAttribute("points");
		if (numbers != null)
			for (int i = 0; i + 1 < numbers.length; i += 2)
				points.add(new DPoint(numbers[i], numbers[i + 1]));
		updateBounds();
	}
}
