/*
 * Holds a double-precision rectangle that only elementToObject sets; getRectangle and clone both
 * hand out copies, so no caller shares the stored object.
 */
package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.awt.geom.Rectangle2D;

import org.jdom.Attribute;

/**
 * A rectangle of a tool, such as the area of its component. The element
 * carries it as rect="x,y,width,height".
 */
public class ToolRectangle extends AbstractAttribute
{
	private Rectangle2D.Double rectangle = new Rectangle2D.Double();

	public ToolRectangle(WhiteboardContext context)
	{
		super(context, "ToolRectangle");
	}

	public Rectangle2D getRectangle()
	{
		return (Rectangle2D)rectangle.clone();
	}


	public Object clone() throws CloneNotSupportedException
	{
		ToolRectangle clone = (ToolRectangle)super.clone();
		clone.rectangle = (Rectangle2D.Double)rectangle.clone();
		return clone;
	}

	protected void writeElementAttributes(WBElement element)
	{
		// Doubles print with a decimal point: x 10, y 20, width 100, height 50 writes
		// rect="10.0,20.0,100.0,50.0".
		element.setAttribute(new Attribute("rect", rectangle.x + "," + rectangle.y + "," +
			rectangle.width + "," + rectangle.height));
	}

	public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress)
	{
		double[] r = element.getNumbersAttribute("rect");
		// A missing attribute or fewer than four numbers leaves the rectangle as it was; numbers
		// past the fourth are ignored.
		if (r != null && r.length >= 4)
			rectangle = new Rectangle2D.Double(r[0], r[1], r[2], r[3]);
		return null;
	}
}
