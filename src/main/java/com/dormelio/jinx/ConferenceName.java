package com.dormelio.jinx;

/**
 * The name of a conference, as dialed (the path of the conference URL).
 */
public class ConferenceName
{
	private final String name;

	public ConferenceName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public boolean equals(Object o)
	{
		return (o instanceof ConferenceName) && String.valueOf(name).equals(
			String.valueOf(((ConferenceName) o).name));
	}

	public int hashCode()
	{
		return String.valueOf(name).hashCode();
	}

	public String toString()
	{
		return name;
	}
}
