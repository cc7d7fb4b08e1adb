/*
 * Holds the string and AWT Font of a text tool; setText and setFont each replace one value and
 * notify, and merge takes both from another ToolText. The element keeps the text as its content
 * and the font as FONT, STYLE and SIZE attributes, which elementToObject reads back over the
 * current font.
 */
package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.awt.Font;

import org.jdom.Attribute;

/**
 * The text of a text tool and its font. The element holds the text, with
 * the font's FONT, STYLE and SIZE attributes.
 */
public class ToolText extends AbstractAttribute
{
	private String text;
	private Font font;

	public ToolText(WhiteboardContext context)
	{
		this(context, "", new Font("SansSerif", Font.PLAIN, 18));
	}

	public ToolText(WhiteboardContext context, String text, Font font)
	{
		super(context, "Text");
		this.text = text;
		this.font = font;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
		setAttributeChanged();
		notifyVisibleChange();
		notifyAttributeChange();
	}

	public Font getFont()
	{
		return font;
	}

	public void setFont(Font font)
	{
		this.font = font;
		setAttributeChanged();
		notifyVisibleChange();
		notifyAttributeChange();
	}

	public void merge(AbstractAttribute newAttribute)
	{
		if (newAttribute instanceof ToolText)
		{
			// Both setters run between setting and clearing notification suppression, so text and
			// font are both in place before the suppression is lifted with true.
			setAttributeNotificationSuppression();
			setText(((ToolText)newAttribute).getText());
			setFont(((ToolText)newAttribute).getFont());
			clearAttributeNotificationSuppression(true);
		}
	}

	protected void writeElementAttributes(WBElement element)
	{
		element.setAttribute(new Attribute("FONT", font.getName()));
		// Style is Font's bit mask: bold italic writes STYLE="3", plain writes "0".
		element.setAttribute(new Attribute("STYLE", Integer.toString(font.getStyle())));
		element.setAttribute(new Attribute("SIZE", Integer.toString(font.getSize())));
		element.setText(text);
	}

	public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress)
	{
		String name = element.getAttributeValue("FONT");
		// Each missing part keeps the current font's: with only SIZE="24" on the default 18-point
		// plain SansSerif font, the result is 24-point plain SansSerif.
		font = new Font(name != null ? name : font.getName(),
			element.getIntAttribute("STYLE", font.getStyle()),
			element.getIntAttribute("SIZE", font.getSize()));
		text = element.getText();
		return null;
	}

	public String toString()
	{
		return getName() + "[" + text + "]";
	}
}
