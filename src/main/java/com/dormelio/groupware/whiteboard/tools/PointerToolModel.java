package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.attributes.PointerImageAttribute;
import com.dormelio.groupware.whiteboard.attributes.PointerImageData;
import com.dormelio.groupware.whiteboard.attributes.ToolColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Path2D;

/**
 * A pointer that shows a place of the screen to the others, the template
 * "PointerTool". Its image is the attribute "PointerImageAttribute".
 */
public class PointerToolModel extends AbstractToolModel
{
	public PointerToolModel(WhiteboardContext context)
	{
		super(context, "PointerTool");
		setAttribute(new ToolColor(context, "Color", Color.red));
		setAttribute(new PointerImageAttribute(context));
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

	/**
	 * Draws the pointer's image with its hot spot on the top left of the
	 * bounds; without an image (no view shows the whiteboard), an arrow.
	 */
	public void render(Graphics2D g2)
	{
		AbstractAttribute attribute = getAttribute("PointerImageAttribute");
		PointerImageData data = (attribute instanceof PointerImageAttribute ?
			((PointerImageAttribute)attribute).getPointerImage() : null);
		if (data != null && data.getImage() != null)
		{
			Image image = ((PointerImageAttribute)attribute).getImage();
			g2.drawImage(image, (int)bounds.x - data.getHotSpotX(),
				(int)bounds.y - data.getHotSpotY(), null);
			((PointerImageAttribute)attribute).imageRendered();
			return;
		}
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
