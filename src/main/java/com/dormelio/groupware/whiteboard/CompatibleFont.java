/*
 * Builds a Font from family, style bits, point size and an underline flag through a TextAttribute
 * map. It keeps the flag so that isUnderline, equals and hashCode can read it back.
 */
package com.dormelio.groupware.whiteboard;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

/**
 * A font with underlining, as the text of a text tool carries it. Two such
 * fonts are equal when name, style, size and underlining are.
 */
public class CompatibleFont extends Font
{
	private final boolean underline;

	public CompatibleFont(String name, int style, int size, boolean underline)
	{
		// The map comes from a static helper because the super call must be the first statement.
		super(attributes(name, style, size, underline));
		this.underline = underline;
	}

	private static Map<TextAttribute, Object> attributes(String name, int style, int size,
		boolean underline)
	{
		Map<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
		map.put(TextAttribute.FAMILY, name);
		map.put(TextAttribute.SIZE, Float.valueOf(size));
		// Only the BOLD and ITALIC bits are tested: BOLD|ITALIC gives bold weight and oblique
		// posture, PLAIN gives regular for both.
		map.put(TextAttribute.WEIGHT, (style & BOLD) != 0 ? TextAttribute.WEIGHT_BOLD :
			TextAttribute.WEIGHT_REGULAR);
		map.put(TextAttribute.POSTURE, (style & ITALIC) != 0 ? TextAttribute.POSTURE_OBLIQUE :
			TextAttribute.POSTURE_REGULAR);
		if (underline)
			map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		return map;
	}

	public boolean isUnderline()
	{
		return underline;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof CompatibleFont))
			return false;
		CompatibleFont other = (CompatibleFont)obj;
		return getName().equals(other.getName()) && getStyle() == other.getStyle() &&
			getSize() == other.getSize() && underline == other.underline;
	}

	public int hashCode()
	{
		// A base hash of 10 gives 21 when underlined and 20 when not.
		return super.hashCode() * 2 + (underline ? 1 : 0);
	}
}
