/*
 * A run of text in one style: an offset and a length of characters, with the saId field naming the
 * style the run uses rather than an id of its own, as ToolStyleRunList reads it.
 */
package com.dormelio.groupware.whiteboard.attributes.subattributes;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import org.jdom.Attribute;

/**
 * A run of a text in one style: from an offset, a length of characters,
 * with the id of the style.
 */
public class StyleRunSubAttribute extends StyleSubAttribute
{
	private int offset;
	private int length;

	public StyleRunSubAttribute(WhiteboardContext context)
	{
		this(context, 0, 0, (short)0);
	}

	public StyleRunSubAttribute(WhiteboardContext context, int offset, int length, short saId)
	{
		super(context, "Run");
		this.offset = offset;
		this.length = length;
		setSaId(saId);
	}

	public int getOffset()
	{
		return offset;
	}

	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	public int getLength()
	{
		return length;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	public int getEnd()
	{
		// End is exclusive: offset 3 and length 4 give end 7, covering characters 3 to 6.
		return offset + length;
	}

	protected void writeElementAttributes(WBElement element)
	{
		super.writeElementAttributes(element);
		element.setAttribute(new Attribute("OFFSET", Integer.toString(offset)));
		element.setAttribute(new Attribute("LENGTH", Integer.toString(length)));
	}

	public void readElement(WBElement element)
	{
		super.readElement(element);
		// A missing OFFSET or LENGTH falls back on 0, so an element with neither gives an empty
		// run at the start.
		offset = element.getIntAttribute("OFFSET", 0);
		length = element.getIntAttribute("LENGTH", 0);
	}

	public String toString()
	{
		// Prints, for example, Run[3+4:2] for offset 3, length 4 and style 2.
		return "Run[" + offset + "+" + length + ":" + getSaId() + "]";
	}
}
