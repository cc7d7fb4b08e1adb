package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;

/**
 * An object of the whiteboard that the template registry knows by name. It
 * converts between itself and an element of a whiteboard document, and
 * between itself and a data stream of the session.
 * <p>
 * Conventions: a template class has a constructor taking the context. The
 * registry clones the template and fills the clone with
 * {@link #elementToObject} or {@link #streamToObject}; these give null when
 * they filled the object itself, or the object that is to be used instead.
 * {@link #objectToElement} adds the object's element to the parent element.
 */
public abstract class RegisteredTemplate implements Cloneable
{
	protected WhiteboardContext context;
	private String name;

	public RegisteredTemplate(WhiteboardContext context, String name)
	{
		this.context = context;
		this.name = name;
	}

	public WhiteboardContext getContext()
	{
		return context;
	}

	/**
	 * @return the template name, which is also the element name
	 */
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public RegisteredTemplate streamToObject(WBInputStream istr) throws Exception
	{
		return null;
	}

	public void objectToStream(WBOutputStream ostr) throws Exception
	{
	}

	public String streamToString(WBInputStream istr)
	{
		return getName();
	}

	public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress)
		throws Exception
	{
		return null;
	}

	public WBElement objectToElement(WBElement parent, ProgressUpdate progress)
		throws Exception
	{
		return null;
	}

	public WBElement objectToElement(WBElement parent) throws Exception
	{
		return objectToElement(parent, null);
	}

	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
