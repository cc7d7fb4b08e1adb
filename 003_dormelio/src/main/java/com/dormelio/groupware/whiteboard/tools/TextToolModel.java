package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.attributes.ToolColor;
import com.dormelio.groupware.whiteboard.attributes.ToolText;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * Text at a place of the screen, the template "TextTool". The text and its
 * font are the attribute "Text"; each line of the text is drawn below the
 * one before, from the top left of the bounds.
 */
public class TextToolModel extends AbstractToolModel
{
	public TextToolModel(WhiteboardContext context)
	{
		this(context, "TextTool");
	}

	protected TextToolModel(WhiteboardContext context, String name)
	{
		super(context, name);
		setAttribute(new ToolColor(context, "Color", Color.black));
		setAttribute(new ToolText(context));
	}

	public ToolText getToolText()
	{
		AbstractAttribute text = getAttribute("Text");
		return (text instanceof ToolText ? (ToolText)text : null);
	}

	public String getText()
	{
		return (getToolText() == null ? "" : getToolText().getText());
	}

	public void setText(String text)
	{
		getToolText().setText(text);
	}

	public Font getFont()
	{
		return getToolText().getFont();
	}

	public void render(Graphics2D g2)
	{
		ToolText toolText = getToolText();
		if (toolText == null || toolText.getText() == null)
			return;
		g2.setColor(getColor());
		g2.setFont(toolText.getFont());
		FontMetrics metrics = g2.getFontMetrics();
		float y = (float)bounds.y + metrics.getAscent();
		String[] lines = toolText.getText().split("\n", -1);
		for (int i = 0; i < lines.length; i++)
		{
			g2.drawString(lines[i], (float)bounds.x, y);
			y += metrics.getHeight();
		}
	}
}
