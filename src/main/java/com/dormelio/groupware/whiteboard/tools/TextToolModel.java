/*
 * Shows multiline text whose string and font live in the Text attribute, drawn in the tool's
 * color. The factory clones this template, gives the clone the new text with the template's font,
 * registers it with the object manager and sizes its bounds from font metrics. render steps down
 * one line height per line from the top left, the same height textBounds measures.
 */
package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.attributes.ToolColor;
import com.dormelio.groupware.whiteboard.attributes.ToolText;

import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.util.ExternalDataBean;
import com.dormelio.util.log.LogSupport;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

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

	public boolean isInitialized()
	{
		return getText() != null && getText().length() > 0;
	}

	/**
	 * Makes a text tool of a text (a String) or of a text file's content.
	 */
	public AbstractToolModel toolFactory(ExternalDataBean toolData, ScreenModel screen,
		WBNode container, boolean reciprocal)
	{
		Object data = (toolData == null ? null : toolData.getData());
		String text = null;
		// Any other kind of data, or none, leaves text null and the factory returns null.
		if (data instanceof String)
			text = (String)data;
		else if (data instanceof File)
		{
			try
			{
				text = new String(Files.readAllBytes(((File)data).toPath()), "UTF-8");
			}
			catch (IOException ex)
			{
				LogSupport.exception(this, "toolFactory", ex, false);
				// An unreadable file is logged and yields no tool.
				return null;
			}
		}
		if (text == null)
			return null;
		TextToolModel tool;
		try
		{
			tool = (TextToolModel)clone();
		}
		catch (CloneNotSupportedException ex)
		{
			return null;
		}
		tool.setAttribute(new ToolText(context, text, getFont()));
		tool.setOriginator();
		context.getObjectManager().setObjectInMap(tool);
		// Set after the new text attribute, so textBounds measures the new text at the clone's
		// position.
		tool.setBounds(tool.textBounds());
		return tool;
	}

	/**
	 * @return the area of the text at the tool's place
	 */
	private Rectangle textBounds()
	{
		// A 1x1 offscreen image supplies a Graphics for font metrics without any visible
		// component.
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		FontMetrics metrics = g.getFontMetrics(getFont());
		g.dispose();
		// The -1 limit keeps trailing empty lines, so "ab\n" gives two lines and a height of twice
		// the font height.
		String[] lines = getText().split("\n", -1);
		int width = 0;
		for (int i = 0; i < lines.length; i++)
			width = Math.max(width, metrics.stringWidth(lines[i]));
		// The width is that of the widest line.
		return new Rectangle((int)bounds.x, (int)bounds.y, width, metrics.getHeight() * lines.length);
	}

	public void render(Graphics2D g2)
	{
		ToolText toolText = getToolText();
		if (toolText == null || toolText.getText() == null)
			return;
		g2.setColor(getColor());
		g2.setFont(toolText.getFont());
		FontMetrics metrics = g2.getFontMetrics();
		// The first baseline sits one ascent below the top, so the text starts inside the bounds.
		float y = (float)bounds.y + metrics.getAscent();
		String[] lines = toolText.getText().split("\n", -1);
		for (int i = 0; i < lines.length; i++)
		{
			g2.drawString(lines[i], (float)bounds.x, y);
			y += metrics.getHeight();
		}
	}
}
