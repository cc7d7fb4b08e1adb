package com.dormelio.groupware.whiteboard.attributes.subattributes;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import org.jdom.Attribute;

/**
 * A style of a text's runs, such as a font or a color, known in its list by
 * its id.
 */
public abstract class StyleSubAttribute extends AbstractAttribute
{
	private short saId = 0;

	public StyleSubAttribute(WhiteboardContext context, String name)
	{
		super(context, name);
	}

	public short getSaId()
	{
		return saId;
	}

	public void setSaId(short saId)
	{
		this.saId = saId;
	}

	protected void writeElementAttributes(WBElement element)
	{
		element.setAttribute(new Attribute("id", Short.toString(saId)));
	}

	/**
	 * Reads the style's id and data from its element.
	 */
	public void readElement(WBElement element)
	{
		saId = (short)element.getIntAttribute("id", 0);
	}
}
