/*
 * A run style holding one CompatibleFont, written as FONT, STYLE, SIZE and UNDERLINE attributes
 * after those of StyleSubAttribute, and read back into a new font, since readElement replaces the
 * font rather than changing it.
 */
package com.dormelio.groupware.whiteboard.attributes.subattributes;

import com.dormelio.groupware.whiteboard.CompatibleFont;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.awt.Font;

import org.jdom.Attribute;

/**
 * A font of a text's runs.
 */
public class FontSubAttribute extends StyleSubAttribute
{
	private CompatibleFont font;

	public FontSubAttribute(WhiteboardContext context)
	{
		// The default is 20-point plain Serif without underline, the same as ToolFontList's first
		// active font.
		this(context, new CompatibleFont("Serif", Font.PLAIN, 20, false));
	}

	public FontSubAttribute(WhiteboardContext context, CompatibleFont font)
	{
		super(context, "Font");
		this.font = font;
	}

	public CompatibleFont getFont()
	{
		return font;
	}

	public String getFontName()
	{
		return font.getName();
	}

	public int getFontSize()
	{
		return font.getSize();
	}

	public int getFontStyle()
	{
		return font.getStyle();
	}

	public boolean isUnderline()
	{
		return font.isUnderline();
	}

	protected void writeElementAttributes(WBElement element)
	{
		super.writeElementAttributes(element);
		element.setAttribute(new Attribute("FONT", font.getName()));
		element.setAttribute(new Attribute("STYLE", Integer.toString(font.getStyle())));
		element.setAttribute(new Attribute("SIZE", Integer.toString(font.getSize())));
		element.setAttribute(new Attribute("UNDERLINE", Boolean.toString(font.isUnderline())));
	}

	public void readElement(WBElement element)
	{
		super.readElement(element);
		String name = element.getAttributeValue("FONT");
		// Name, style and size fall back on the current font, but underline does not: only the
		// exact text "true" gives an underline, so a missing UNDERLINE reads as false.
		font = new CompatibleFont(name != null ? name : font.getName(),
			element.getIntAttribute("STYLE", font.getStyle()),
			element.getIntAttribute("SIZE", font.getSize()),
			"true".equals(element.getAttributeValue("UNDERLINE")));
	}
}
