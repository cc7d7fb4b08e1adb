package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.subattributes.StyleSubAttribute;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An attribute that holds styles (sub-attributes), in order, each known by
 * an id. Its element holds one element for each style.
 */
public abstract class AbstractAttributeMap extends AbstractAttribute
{
	protected ArrayList<StyleSubAttribute> subAttributes = new ArrayList<StyleSubAttribute>();
	private short nextId = 1;

	public AbstractAttributeMap(WhiteboardContext context, String name)
	{
		super(context, name);
	}

	/**
	 * @return a new, empty style of this map's kind
	 */
	protected abstract StyleSubAttribute newSubAttribute();

	/**
	 * @return the style of the id, or null
	 */
	public StyleSubAttribute getAttributeById(short saId)
	{
		for (StyleSubAttribute sa : subAttributes)
			if (sa.getSaId() == saId)
				return sa;
		return null;
	}

	/**
	 * Adds a style under a new id.
	 * @return the style
	 */
	protected StyleSubAttribute addSubAttribute(StyleSubAttribute sa)
	{
		sa.setSaId(nextId++);
		subAttributes.add(sa);
		return sa;
	}

	/**
	 * @return the styles, in order
	 */
	public ArrayList<AbstractAttribute> getAttributeList()
	{
		return new ArrayList<AbstractAttribute>(subAttributes);
	}

	public Object clone() throws CloneNotSupportedException
	{
		AbstractAttributeMap clone = (AbstractAttributeMap)super.clone();
		clone.subAttributes = new ArrayList<StyleSubAttribute>();
		for (StyleSubAttribute sa : subAttributes)
			clone.subAttributes.add((StyleSubAttribute)sa.clone());
		return clone;
	}

	public WBElement objectToElement(WBElement parent, ProgressUpdate progress)
		throws Exception
	{
		WBElement element = super.objectToElement(parent, progress);
		for (StyleSubAttribute sa : subAttributes)
			sa.objectToElement(element, progress);
		return element;
	}

	/**
	 * Reads the styles and takes their elements out, so they are not read as
	 * objects of their own.
	 */
	public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress)
		throws Exception
	{
		subAttributes.clear();
		nextId = 1;
		for (Iterator iter = new ArrayList(element.getChildren()).iterator(); iter.hasNext(); )
		{
			WBElement child = (WBElement)iter.next();
			StyleSubAttribute sa = newSubAttribute();
			sa.readElement(child);
			subAttributes.add(sa);
			if (sa.getSaId() >= nextId)
				nextId = (short)(sa.getSaId() + 1);
			element.removeContent(child);
		}
		readElementAttributes(element);
		return null;
	}

	public String toString()
	{
		return getName() + subAttributes;
	}
}
