package com.dormelio.groupware.module.messaging;

import java.util.ArrayList;
import java.util.List;

/**
 * ExtraInfo is a structure containing some wrapped details that must be
 * represented and some callback, allowing elective extra processing to occur.
 */
public class ExtraInfo
{
	private String headerInfo;
	private List<String> extra;
	private PublisherCallback callback;

	public ExtraInfo()
	{
		// The details list is never null. setDetails(null) leaves the current list in place.
		extra = new ArrayList<String>();
	}

	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		result.append(this.getClass().getName());
		result.append(": ");
		// A header that was never set prints as "null".
		result.append(headerInfo);
		result.append(" {");
		boolean firstTrip = true;
		for (String s : extra)
		{
			if (!firstTrip)
			{
				result.append(",");
			}
			result.append(s);
			firstTrip = false;
		}
		result.append("}");
		return result.toString();
	}

	/**
	 * Sets the header text of this extra information.
	 *
	 * @param header the header text
	 */
	public void setHeader(String header)
	{
		headerInfo = header;
	}

	public String getHeader()
	{
		return headerInfo;
	}

	public void setDetails(List<String> info)
	{
		if (info != null)
		{
			// Copied, so later changes to the caller's list have no effect here. getDetails
			// likewise hands out a copy.
			extra = new ArrayList<String>(info);
		}
	}

	public List<String> getDetails()
	{
		return new ArrayList<String>(extra);
	}

	/**
	 * Sets the publisher callback; a null callback is ignored.
	 *
	 * @param cb the callback to use
	 */
	public void setCallback(PublisherCallback cb)
	{
		// Once a callback is set, it cannot be cleared again.
		if (cb != null)
		{
			callback = cb;
		}
	}

	public PublisherCallback getCallback()
	{
		return callback;
	}
}
