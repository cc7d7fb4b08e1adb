package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;
import com.dormelio.util.log.LogSupport;

import java.io.IOException;
import java.util.HashMap;

/**
 * The templates of the whiteboard by name and by id. A template is an
 * instance of its class that new objects are cloned from, so one class
 * can serve several names (a filled and an outlined rectangle, the colors
 * of a tool). Names are looked up without regard to case. A template
 * class has a constructor taking the context.
 */
public class TemplateRegistry
{
	private final WhiteboardContext context;
	private final HashMap<String, RegisteredTemplate> byName =
		new HashMap<String, RegisteredTemplate>();
	private final HashMap<Short, RegisteredTemplate> byId =
		new HashMap<Short, RegisteredTemplate>();
	private final HashMap<String, Short> idsByName = new HashMap<String, Short>();
	private short nextId = 1;

	public TemplateRegistry(WhiteboardContext context)
	{
		this.context = context;
	}

	/**
	 * Registers a template under its name, with a new id.
	 * @param template the template
	 * @return the id of the template
	 */
	public synchronized Short registerTemplate(RegisteredTemplate template)
	{
		Short id = idsByName.get(template.getName().toLowerCase());
		if (id == null)
		{
			while (byId.containsKey(Short.valueOf(nextId)))
				nextId++;
			id = Short.valueOf(nextId++);
		}
		putTemplate(id, template);
		return id;
	}

	private void putTemplate(Short id, RegisteredTemplate template)
	{
		String key = template.getName().toLowerCase();
		byName.put(key, template);
		byId.put(id, template);
		idsByName.put(key, id);
	}

	/**
	 * Registers a template of a class under a name and an id that the
	 * session gave.
	 */
	public synchronized void loadTemplate(short id, String name, String className)
		throws Exception
	{
		Class<?> cls = Class.forName(className);
		RegisteredTemplate template = (RegisteredTemplate)cls.getConstructor(
			WhiteboardContext.class).newInstance(context);
		template.setName(name);
		putTemplate(Short.valueOf(id), template);
	}

	public synchronized void removeTemplate(String name)
	{
		String key = name.toLowerCase();
		Short id = idsByName.remove(key);
		byName.remove(key);
		if (id != null)
			byId.remove(id);
	}

	/**
	 * @return the template of the name, or null
	 */
	public synchronized RegisteredTemplate getTemplate(String name)
	{
		return (name == null ? null : byName.get(name.toLowerCase()));
	}

	public synchronized RegisteredTemplate getTemplate(Short id)
	{
		return byId.get(id);
	}


	/**
	 * @return the id of the template of the name, or null
	 */
	public synchronized Short getTemplateId(String name)
	{
		return idsByName.get(name.toLowerCase());
	}

	/**
	 * Makes a new object from an element of a whiteboard document: a clone
	 * of the template of the element's name, filled from the element. An
	 * element whose name has no template gives null.
	 *
	 * @param name the template name
	 * @param element the element
	 * @param progress progress receiver, or null
	 * @return the new object, or null
	 */
	public RegisteredTemplate templateFactory(String name, WBElement element,
		ProgressUpdate progress) throws Exception
	{
		RegisteredTemplate template = getTemplate(name);
		if (template == null)
		{
			LogSupport.error(this, "templateFactory", "No template for element: " + name);
			return null;
		}
		RegisteredTemplate object = (RegisteredTemplate)template.clone();
		RegisteredTemplate result = object.elementToObject(element, progress);
		return (result != null ? result : object);
	}

	/**
	 * Reads a template id from the stream and gives its template.
	 * @param istr the stream
	 * @return the template, or null if the id is unknown
	 */
	public RegisteredTemplate templateLocator(WBInputStream istr) throws IOException
	{
		short id = WBUtils.readShort(istr, "Template id");
		return getTemplate(Short.valueOf(id));
	}


	public synchronized String toString()
	{
		return "TemplateRegistry: " + byName.keySet();
	}
}
