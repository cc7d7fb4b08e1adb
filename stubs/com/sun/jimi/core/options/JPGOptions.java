/*
 * Stand-in for com.sun.jimi.core.options.JPGOptions (the JIMI image library is not served by a
 * registry): the JPEG quality, 1 to 100.
 */
package com.sun.jimi.core.options;

public class JPGOptions
{
	private int quality = 75;

	public void setQuality(int quality)
	{
		this.quality = quality;
	}

	public int getQuality()
	{
		return quality;
	}
}
