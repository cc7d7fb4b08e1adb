package com.dormelio.update;

import com.dormelio.update.event.UpdateEvent;
import com.dormelio.update.event.UpdateListener;
import com.dormelio.util.log.LogSupport;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Checks an RSS feed for a newer version of the program. Each item of the feed announces a
 * version in a child element named "version" (in any namespace). A check runs on its own
 * thread and ends in one of the listeners' calls: updateCheckFailed, upToDate or
 * updateFound. A check the user did not ask for stays silent unless it finds a version newer
 * than the current one that is not the ignored version.
 */
public class Updater
{
	/** The connect and read timeout of the feed, in milliseconds. */
	private static final int TIMEOUT = 30000;

	private final URL url;
	private final RSSVersion currentVersion;
	private volatile RSSVersion ignoredUpdate;
	private final List<UpdateListener> listeners = new CopyOnWriteArrayList<UpdateListener>();

	/**
	 * @param url the feed's URL
	 * @param currentVersion the version that runs
	 */
	public Updater(URL url, RSSVersion currentVersion)
	{
		this.url = url;
		this.currentVersion = currentVersion;
	}

	public void addUpdateListener(UpdateListener l)
	{
		if (!listeners.contains(l))
		{
			listeners.add(l);
		}
	}

	public void removeUpdateListener(UpdateListener l)
	{
		listeners.remove(l);
	}

	/**
	 * Sets a version that checks the user did not ask for do not report.
	 *
	 * @param version the version to ignore, or null
	 */
	public void setIgnoredUpdate(RSSVersion version)
	{
		ignoredUpdate = version;
	}

	public RSSVersion getIgnoredUpdate()
	{
		return ignoredUpdate;
	}

	/**
	 * Starts a check on a worker thread.
	 *
	 * @param userRequested true if the user asked for the check
	 */
	public void checkForUpdate(final boolean userRequested)
	{
		Thread t = new Thread("Updater")
		{
			public void run()
			{
				check(userRequested);
			}
		};

		t.setDaemon(true);
		t.start();
	}

	/**
	 * Reads the feed and tells the listeners the result.
	 */
	void check(boolean userRequested)
	{
		RSSItem newest;

		try
		{
			newest = findNewest(readFeed());
		}
		catch (Exception ex)
		{
			LogSupport.error(this, "check", ex.toString());

			if (userRequested)
			{
				fire(new UpdateEvent(this, UpdateEvent.UPDATE_CHECK_FAILED, null, ex));
			}

			return;
		}

		if (newest != null && newest.getDormelioVersion().isNewerThan(currentVersion)
			&& (userRequested || !newest.getDormelioVersion().equals(ignoredUpdate)))
		{
			fire(new UpdateEvent(this, UpdateEvent.UPDATE_FOUND, newest, null));
		}
		else if (userRequested)
		{
			fire(new UpdateEvent(this, UpdateEvent.UP_TO_DATE, newest, null));
		}
	}

	/**
	 * Reads the items of the feed.
	 *
	 * @return the items that name a version
	 * @throws Exception if the feed cannot be read or parsed
	 */
	List<RSSItem> readFeed() throws Exception
	{
		URLConnection con = url.openConnection();
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		con.setUseCaches(false);

		Document doc;
		InputStream in = con.getInputStream();

		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setExpandEntityReferences(false);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder b = f.newDocumentBuilder();
			doc = b.parse(in);
		}
		finally
		{
			in.close();
		}

		List<RSSItem> items = new ArrayList<RSSItem>();
		NodeList nodes = doc.getElementsByTagNameNS("*", "item");

		for (int i = 0; i < nodes.getLength(); i++)
		{
			Element item = (Element) nodes.item(i);
			String version = childText(item, "version");

			if (version == null)
			{
				continue;
			}

			try
			{
				items.add(new RSSItem(childText(item, "link"), new RSSVersion(version)));
			}
			catch (IllegalArgumentException ex)
			{
				LogSupport.error(this, "readFeed", ex.toString());
			}
		}

		if (!"rss".equals(doc.getDocumentElement().getLocalName()))
		{
			throw new IOException("Not an RSS feed: " + url);
		}

		return items;
	}

	/**
	 * Returns the item with the highest version.
	 *
	 * @param items the items
	 * @return the newest item, or null if there are none
	 */
	static RSSItem findNewest(List<RSSItem> items)
	{
		RSSItem newest = null;

		for (RSSItem item : items)
		{
			if (newest == null || item.getDormelioVersion().isNewerThan(newest.getDormelioVersion()))
			{
				newest = item;
			}
		}

		return newest;
	}

	private static String childText(Element parent, String localName)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName()))
			{
				String s = n.getTextContent().trim();
				return s.length() == 0 ? null : s;
			}
		}

		return null;
	}

	private void fire(UpdateEvent e)
	{
		for (UpdateListener l : listeners)
		{
			switch (e.getID())
			{
				case UpdateEvent.UPDATE_CHECK_FAILED:
					l.updateCheckFailed(e);
					break;
				case UpdateEvent.UP_TO_DATE:
					l.upToDate(e);
					break;
				case UpdateEvent.UPDATE_FOUND:
					l.updateFound(e);
					break;
			}
		}
	}
}
