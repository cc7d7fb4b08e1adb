/*
 * A run style holding one Color, written as the hex of its ARGB value in an "RGB" attribute after
 * the attributes StyleSubAttribute writes.
 */
package com.dormelio.groupware.whiteboard.attributes.subattributes;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.awt.Color;

import org.jdom.Attribute;

/**
 * A color of a text's runs.
 */
public class ColorSubAttribute extends StyleSubAttribute
{
	private Color color;

	public ColorSubAttribute(WhiteboardContext context)
	{
		this(context, Color.black);
	}

	public ColorSubAttribute(WhiteboardContext context, Color color)
	{
		super(context, "Color");
		this.color = color;
	}

	public Color getColor()
	{
		return color;
	}

	/**
	 * @return the color as ARGB
	 */
	public int getRgba()
	{
		return color.getRGB();
	}

	protected void writeElementAttributes(WBElement element)
	{
		super.writeElementAttributes(element);
		element.setAttribute(new Attribute("RGB", Integer.toHexString(color.getRGB()).toUpperCase()));
	}

	public void readElement(WBElement element)
	{
		super.readElement(element);
		String rgb = element.getAttributeValue("RGB");
		if (rgb != null)
		{
			try
			{
				// Parsed as a long and then cast because opaque colors exceed int's range:
				// "FFFF0000" is 4294901760, which casts to opaque red's ARGB; true keeps the alpha
				// byte. Bad hex keeps the old color.
				color = new Color((int)Long.parseLong(rgb.trim(), 16), true);
			}
			catch (NumberFormatException ex)
			{
				// keeps the color it had
			}
		}
	}
}
