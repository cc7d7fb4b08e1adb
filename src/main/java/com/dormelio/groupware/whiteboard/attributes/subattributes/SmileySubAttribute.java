/*
 * A text style holding the character pattern that stands for a smiley; the pattern travels in a
 * PATTERN attribute after StyleSubAttribute's own.
 */
package com.dormelio.groupware.whiteboard.attributes.subattributes;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import org.jdom.Attribute;

/**
 * A smiley of a text: the characters that stand for it.
 */
public class SmileySubAttribute extends StyleSubAttribute
{
	private String pattern;

	public SmileySubAttribute(WhiteboardContext context)
	{
		this(context, null);
	}

	public SmileySubAttribute(WhiteboardContext context, String pattern)
	{
		super(context, "Smiley");
		this.pattern = pattern;
	}

	public String getPattern()
	{
		return pattern;
	}

	protected void writeElementAttributes(WBElement element)
	{
		super.writeElementAttributes(element);
		// A null pattern writes no PATTERN attribute.
		if (pattern != null)
			element.setAttribute(new Attribute("PATTERN", pattern));
	}

	public void readElement(WBElement element)
	{
		super.readElement(element);
		// Replaces the pattern outright, with no fallback on the old one, unlike the font and
		// color styles.
		pattern = element.getAttributeValue("PATTERN");
	}
}
