package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.subattributes.ColorSubAttribute;
import com.dormelio.groupware.whiteboard.attributes.subattributes.StyleSubAttribute;

import java.awt.Color;

/**
 * The colors of a text's runs, and the color at the caret (the active
 * color).
 */
public class ToolColorList extends AbstractAttributeMap
{
	private Color activeColor = Color.black;

	public ToolColorList(WhiteboardContext context)
	{
		super(context, "ToolColorList");
		editorUIName = "com.dormelio.groupware.whiteboard.module.ui.attributeEditors.QuickColorPanel";
		tabNameKey = StringsProperties.TOOLCOLOR_TABNAME;
		quickAttribute = true;
	}

	protected StyleSubAttribute newSubAttribute()
	{
		return new ColorSubAttribute(context);
	}

	/**
	 * Adds the color to the list unless it holds it.
	 */
	public void setAttribute(Color color)
	{
		if (getAttribute(color) == null)
			addSubAttribute(new ColorSubAttribute(context, color));
	}

	/**
	 * @return the list's style of the color, or null
	 */
	public ColorSubAttribute getAttribute(Color color)
	{
		for (StyleSubAttribute sa : subAttributes)
			if (((ColorSubAttribute)sa).getRgba() == color.getRGB())
				return (ColorSubAttribute)sa;
		return null;
	}


	public void setActiveColor(Color color)
	{
		activeColor = color;
	}
}
