package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.groupware.whiteboard.CompatibleFont;

/**
 * An attribute that holds a font the font editor edits.
 */
public interface ToolFontInterface
{
	public String getFontName();

	public int getFontSize();

	public int getFontStyle();

	public boolean isUnderline();

	public CompatibleFont getFont();

	public void setFont(CompatibleFont font);
}
