package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.groupware.whiteboard.CompatibleFont;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.subattributes.FontSubAttribute;
import com.dormelio.groupware.whiteboard.attributes.subattributes.StyleSubAttribute;

import java.awt.Font;

/**
 * The fonts of a text's runs, and the font at the caret (the active font),
 * which the font editor edits.
 */
public class ToolFontList extends AbstractAttributeMap implements ToolFontInterface
{
	private CompatibleFont activeFont = new CompatibleFont("Serif", Font.PLAIN, 20, false);

	public ToolFontList(WhiteboardContext context)
	{
		super(context, "ToolFontList");
		editorUIName = "com.dormelio.groupware.whiteboard.module.ui.attributeEditors.ToolFontEditorUI";
		tabNameKey = StringsProperties.TOOLFONTLIST_TABNAME;
		quickAttribute = true;
	}

	protected StyleSubAttribute newSubAttribute()
	{
		return new FontSubAttribute(context);
	}

	/**
	 * Adds the font to the list unless it holds it.
	 */
	public void setAttribute(CompatibleFont font)
	{
		if (getAttribute(font) == null)
			addSubAttribute(new FontSubAttribute(context, font));
	}

	/**
	 * @return the list's style of the font, or null
	 */
	public FontSubAttribute getAttribute(CompatibleFont font)
	{
		for (StyleSubAttribute sa : subAttributes)
			if (((FontSubAttribute)sa).getFont().equals(font))
				return (FontSubAttribute)sa;
		return null;
	}

	public String getFontName()
	{
		return activeFont.getName();
	}

	public int getFontSize()
	{
		return activeFont.getSize();
	}

	public int getFontStyle()
	{
		return activeFont.getStyle();
	}

	public boolean isUnderline()
	{
		return activeFont.isUnderline();
	}

	public CompatibleFont getFont()
	{
		return activeFont;
	}

	/**
	 * Sets the active font and tells the change.
	 */
	public void setFont(CompatibleFont font)
	{
		activeFont = font;
		setAttributeChanged();
		notifyAttributeChange();
	}

	public void setFontName(String name)
	{
		activeFont = new CompatibleFont(name, getFontStyle(), getFontSize(), isUnderline());
	}

	public void setFontSize(int size)
	{
		activeFont = new CompatibleFont(getFontName(), getFontStyle(), size, isUnderline());
	}

	public void setFontStyle(int style)
	{
		activeFont = new CompatibleFont(getFontName(), style, getFontSize(), isUnderline());
	}

	public void setUnderline(boolean underline)
	{
		activeFont = new CompatibleFont(getFontName(), getFontStyle(), getFontSize(), underline);
	}
}
