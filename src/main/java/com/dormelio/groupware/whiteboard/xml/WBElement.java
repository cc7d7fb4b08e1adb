package com.dormelio.groupware.whiteboard.xml;

import org.jdom.Element;

/**
 * An element of a whiteboard document. Each element read from a file keeps
 * the order in which it was read, which serves as the progress of the
 * conversion into the model.
 */
public class WBElement extends Element
{
	private int instanceCount = 0;

	public WBElement(String name)
	{
		super(name);
	}

	/**
	 * @return the position of this element in the document it was read from
	 */
	public int getInstanceCount()
	{
		return instanceCount;
	}

	public void setInstanceCount(int instanceCount)
	{
		this.instanceCount = instanceCount;
	}

	/**
	 * @return the element's attribute value as an int, or the default if it
	 * is missing or not a number
	 */
	public int getIntAttribute(String name, int defaultValue)
	{
		String value = getAttributeValue(name);
		if (value == null)
			return defaultValue;
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException ex)
		{
			return defaultValue;
		}
	}

	/**
	 * @return the comma separated numbers of the attribute, or null if it is
	 * missing or malformed
	 */
	public double[] getNumbersAttribute(String name)
	{
		String value = getAttributeValue(name);
		if (value == null || value.trim().length() == 0)
			return null;
		String[] parts = value.split("[,;]");
		double[] result = new double[parts.length];
		try
		{
			for (int i = 0; i < parts.length; i++)
				result[i] = Double.parseDouble(parts[i].trim());
		}
		catch (NumberFormatException ex)
		{
			return null;
		}
		return result;
	}
}
