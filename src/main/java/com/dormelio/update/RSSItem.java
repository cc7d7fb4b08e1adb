package com.dormelio.update;

/**
 * One item of an update feed: a released version and the link where it can be had.
 */
public class RSSItem
{
	private final String link;
	private final RSSVersion version;

	/**
	 * @param link the item's link, or null
	 * @param version the version the item announces
	 */
	public RSSItem(String link, RSSVersion version)
	{
		this.link = link;
		this.version = version;
	}

	/**
	 * Returns where the update can be had.
	 *
	 * @return the link, or null if the item has none
	 */
	public String getLink()
	{
		return link;
	}

	/**
	 * Returns the version the item announces.
	 *
	 * @return the version
	 */
	public RSSVersion getDormelioVersion()
	{
		return version;
	}
}
