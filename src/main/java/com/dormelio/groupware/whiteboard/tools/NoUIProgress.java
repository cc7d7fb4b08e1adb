/*
 * Keeps a progress maximum, a current value and a file name in plain fields with no display, so
 * work that reports progress can run without a user interface.
 */
package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;

/**
 * A progress receiver with no user interface: it keeps the values only.
 */
public class NoUIProgress implements ProgressUpdate
{
	private int maximum = 0;
	private int value = 0;
	private String filename = null;

	public void setMaximum(int value)
	{
		maximum = value;
	}

	public void incrementMaximum(int increment)
	{
		maximum += increment;
	}

	public int getMaximum()
	{
		return maximum;
	}

	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		this.value = value;
	}

	public void setValue(WBElement element)
	{
		// A null element leaves the value as it was; otherwise the element's read order becomes
		// the value.
		if (element != null)
			setValue(element.getInstanceCount());
	}

	public void setFilename(String name)
	{
		filename = name;
	}

	public String getFilename()
	{
		return filename;
	}
}
