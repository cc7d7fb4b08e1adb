package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.awt.Color;

import org.jdom.Attribute;

/**
 * A color of a tool: its line, fill, text or border color, by the name of
 * the attribute. The element carries RGB as hex with alpha (AARRGGBB); an
 * element without it keeps the template's color.
 */
public class ToolColor extends AbstractAttribute
{
	private Color color;

	public ToolColor(WhiteboardContext context)
	{
		this(context, "Color", Color.black);
	}

	public ToolColor(WhiteboardContext context, String name, Color color)
	{
		super(context, name);
		editorUIName = "com.dormelio.groupware.whiteboard.module.ui.attributeEditors.QuickColorPanel";
		tabNameKey = StringsProperties.TOOLCOLOR_TABNAME;
		quickAttribute = true;
		this.color = color;
	}

	public Color getColor()
	{
		return color;
	}

	/**
	 * @return the color's alpha, 0 to 255
	 */
	public int getAlpha()
	{
		return color.getAlpha();
	}

	public void setColor(Color color)
	{
		this.color = color;
		setAttributeChanged();
		notifyVisibleChange();
		notifyAttributeChange();
	}

	public void merge(AbstractAttribute newAttribute)
	{
		if (newAttribute instanceof ToolColor)
			setColor(((ToolColor)newAttribute).getColor());
	}

	protected void writeElementAttributes(WBElement element)
	{
		element.setAttribute(new Attribute("RGB", Integer.toHexString(color.getRGB()).toUpperCase()));
	}

	public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress)
	{
		String rgb = element.getAttributeValue("RGB");
		if (rgb != null)
		{
			try
			{
				color = new Color((int)Long.parseLong(rgb.trim(), 16), true);
			}
			catch (NumberFormatException ex)
			{
				// keeps the template's color
			}
		}
		return null;
	}

	public String toString()
	{
		return getName() + "[" + Integer.toHexString(color.getRGB()) + "]";
	}
}
