/*
 * Carries a batch of template add and remove records between whiteboard participants. The sender
 * builds it with the constructor and add(), then objectToStream writes the base header and one
 * record per registration: a short id, the template name, the template's class name and the added
 * flag. The receiver's streamToObject reads records in that same order until the stream is empty,
 * and applies each one straight to the context's template registry. streamToString decodes the
 * same layout as readable text for logging.
 */
package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.comm.AbstractCommContainer;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.util.log.LogSupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class TemplateRegistrationEvent extends AbstractCommContainer
{
	/**
	 * Kept in insertion order, so records are written, and later replayed, in the order they were
	 * added.
	 */
	private ArrayList registrations = 
		new ArrayList();
	
	public class RegistrationContainer
	{
		public boolean added;
		public String registeredTemplateName;
		public Short id;
		public RegisteredTemplate template;
		
		public RegistrationContainer(boolean added,
			String registeredTemplateName, Short id,
			RegisteredTemplate template)
		{
			this.added = added;
			this.registeredTemplateName = registeredTemplateName;
			this.id = id;
			this.template = template;
		}
		
		public String getClassName()
		{
			// Needs a non-null template even for removal records, because objectToStream writes
			// the class name for every record.
			return template.getClass().getName();
		}
	}
	
	public TemplateRegistrationEvent(WhiteboardContext context)
	{
		// Used on the receiving side, where streamToObject applies records to the registry instead
		// of filling this list.
		super(context, "Empty TemplateRegistrationEvent");
	}
	
	public TemplateRegistrationEvent(WhiteboardContext context, boolean added, 
		String registeredTemplateName, Short id, RegisteredTemplate template)
	{
		super(context, "_TemplateRegistrationEvent");
		registrations.add(new RegistrationContainer(added, registeredTemplateName, id,
			template));
	}
	
	public void add(boolean added, String registeredTemplateName, Short id,
		RegisteredTemplate template)
	{
		registrations.add(new RegistrationContainer(added, registeredTemplateName, id,
			template));
	}
	
	public RegisteredTemplate streamToObject(WBInputStream istr)
		throws Exception
	{
		short id = 0;
		String name = null;
		String className = null;
		boolean added = false;
		
		try
		{
			super.streamToObject(istr);
			// Each pass consumes exactly one four-field record, and the loop ends once no bytes
			// remain after the last record.
			while(istr.available() > 0)
			{
				id = WBUtils.readShort(istr, "Temp reg ID");
				name = WBUtils.readUTF(istr, "Temp reg name");
				className = WBUtils.readUTF(istr, "Temp reg classname");
				added = WBUtils.readBoolean(istr, "Temp reg added");
				// A load uses the id, name and class name, while a removal uses only the name.
				if (added)
				{
					context.getTemplateRegistry().loadTemplate(id, name, className);
				}
				else
				{
					context.getTemplateRegistry().removeTemplate(name);
				}
			}
		}
		catch(IOException ioe)
		{
			// An IOException stops the batch partway through. Records already applied stay
			// applied, and the log shows the last fields read.
			LogSupport.exception(this, "streamToObject", ioe, true,
				"Id: " + id + ", Name: " + name +
				", Class: " + className + ", Added: " + added);
		}
		
		// Returns null because the result lives in the registry rather than in a new object.
		return null;
	}
		
	public void objectToStream(WBOutputStream ostr)
		throws Exception
	{
		RegistrationContainer rc = null;
		try
		{
			super.objectToStream(ostr);
			Iterator iter = registrations.iterator();
			while(iter.hasNext())
			{
				rc = (RegistrationContainer)iter.next();
				// A null id is written as 0, so the receiver reads id 0 for that record.
				if (rc.id != null)
					ostr.writeShort(rc.id.shortValue());
				else
					ostr.writeShort((short)0);
				ostr.writeUTF(rc.registeredTemplateName);
				ostr.writeUTF(rc.getClassName());
				ostr.writeBoolean(rc.added);
			}
		}
		catch(IOException ioe)
		{
			if (rc == null)
				LogSupport.exception(this, "objectToStream", ioe, true, "Null rc");
			else
				LogSupport.exception(this, "objectToStream", ioe, true,
					"Id: " + rc.id + ", Name: " + rc.registeredTemplateName +
					", Class: " + rc.getClassName() + ", Added: " + rc.added);
		}
	}

	public String streamToString(WBInputStream istr)
	{
		StringBuffer buf = new StringBuffer(super.streamToString(istr));

		try
		{
			while(istr.available() > 0)
			{
				short id = WBUtils.readShort(istr, "Temp reg string id");
				String name = WBUtils.readUTF(istr, "Temp reg string name");
				String className = WBUtils.readUTF(istr, "Temp reg string classname");
				boolean added = WBUtils.readBoolean(istr, "Temp reg string added");
				buf.append("TemplateRegistrationEvent: ");
				if (added)
					buf.append("add");
				else
					buf.append("remove");
				buf.append(" Template: " + name +
					", from class: " + className + " (ID=" + id + ")");
				// Adds a newline only between records, so the text has no trailing newline.
				if(istr.available() > 0)
					buf.append("\n");
			}
		}
		catch(Exception ex)
		{
			LogSupport.exception(this, "streamToString", ex, true);
			buf.append("\n  Exception: " + ex.getMessage());
		}
		
		return buf.toString();
	}
}
