package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.NodeList;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.VisibleObject;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

/**
 * Tools grouped into one, the template "Group". Its bounds are those of its
 * tools; moving it moves them. A group whose last tool leaves it leaves its
 * own parent.
 */
public class GroupToolModel extends AbstractToolModel
{
	private double pasteOffset = 10.0;

	public GroupToolModel(WhiteboardContext context)
	{
		this(context, "Group");
	}

	protected GroupToolModel(WhiteboardContext context, String name)
	{
		super(context, name);
		nodeIsContainer = true;
		toolList = new NodeList(this);
		childList = toolList;
	}

	public double getPasteOffset()
	{
		return pasteOffset;
	}

	public void setPasteOffset(double pasteOffset)
	{
		this.pasteOffset = pasteOffset;
	}

	public Rectangle2D getDoubleBounds()
	{
		Rectangle2D result = null;
		for (WBNode node : toolList)
		{
			if (!(node instanceof AbstractToolModel))
				continue;
			Rectangle2D b = ((AbstractToolModel)node).getDoubleBounds();
			if (result == null)
				result = b;
			else
				result.add(b);
		}
		return (result != null ? result : super.getDoubleBounds());
	}

	public void moveTool(double dx, double dy)
	{
		for (WBNode node : toolList)
			if (node instanceof AbstractToolModel)
				((AbstractToolModel)node).moveTool(dx, dy);
		super.moveTool(dx, dy);
	}

	public void remove(WBNode node)
	{
		boolean hadTools = !toolList.isEmpty();
		if (node instanceof AbstractToolModel)
			bounds = (Rectangle2D.Double)toRectangle(getDoubleBounds());
		super.remove(node);
		if (hadTools && toolList.isEmpty() && getParent() != null)
			getParent().remove(this);
	}

	private static Rectangle2D toRectangle(Rectangle2D b)
	{
		return new Rectangle2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight());
	}

	public void render(Graphics2D g2)
	{
		for (Iterator iter = iterateTools(); iter.hasNext(); )
		{
			Object tool = iter.next();
			if (tool instanceof VisibleObject)
				((VisibleObject)tool).render(g2);
		}
	}
}
