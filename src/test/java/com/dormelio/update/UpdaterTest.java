/*
 * Serves a fixed two-item RSS feed from an embedded HttpServer on a free local port and runs
 * Updater against it. check builds an Updater for a path and a current version, and can mark one
 * version as ignored. It returns the first event the listener queues, or null if none comes in
 * time. The tests cover found, up-to-date and failed user checks, silent automatic checks, and the
 * ordering of RSSVersion.
 */
package com.dormelio.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dormelio.update.event.UpdateAdapter;
import com.dormelio.update.event.UpdateEvent;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The update check reads a feed served on this machine and reports failed, up to date or
 * found; an ignored version is not reported by an automatic check.
 */
public class UpdaterTest
{
	private static HttpServer server;
	private static String base;

	@BeforeClass
	public static void serve() throws Exception
	{
		// Port 0 lets the system choose a free port; base is built later from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/update.rss", ex -> {
			// Two items: 3.0.0b2_10 and 3.0.1, and only the second has a link. Only /update.rss
			// has a handler, so requests for /missing.rss fail.
			byte[] b = ("<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:d=\"urn:dormelio\"><channel>"
				+ "<item><title>Old</title><d:version>3.0.0b2_10</d:version></item>"
				+ "<item><title>New</title><link>http://localhost/get</link>"
				+ "<d:version>3.0.1</d:version></item>"
				+ "</channel></rss>").getBytes("UTF-8");
			// The exact length is sent first, and try-with-resources closes the body, which ends
			// the exchange.
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream o = ex.getResponseBody()) { o.write(b); }
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop()
	{
		server.stop(0);
	}

	private static UpdateEvent check(String path, String current, String ignored, boolean user)
		throws Exception
	{
		// The listener may run on another thread; the blocking queue hands its events to the test
		// thread.
		final BlockingQueue<UpdateEvent> q = new ArrayBlockingQueue<UpdateEvent>(4);
		Updater u = new Updater(new URL(base + path), new RSSVersion(current));
		if (ignored != null)
			u.setIgnoredUpdate(new RSSVersion(ignored));
		u.addUpdateListener(new UpdateAdapter() {
			public void updateCheckFailed(UpdateEvent e) { q.add(e); }
			public void upToDate(UpdateEvent e) { q.add(e); }
			public void updateFound(UpdateEvent e) { q.add(e); }
		});
		u.checkForUpdate(user);
		// User checks wait up to 10 s. Automatic checks are expected to report nothing, so a 2 s
		// wait is enough to show silence.
		return q.poll(user ? 10 : 2, TimeUnit.SECONDS);
	}

	@Test
	public void reportsFoundUpToDateAndFailed() throws Exception
	{
		// From 3.0.0, the 3.0.1 item is found with its version and link.
		UpdateEvent e = check("/update.rss", "3.0.0", null, true);
		assertEquals(UpdateEvent.UPDATE_FOUND, e.getID());
		assertEquals("3.0.1", e.getItem().getDormelioVersion().toString());
		assertEquals("http://localhost/get", e.getItem().getLink());

		// When the current version equals the newest item, the result is up to date, and a feed
		// that cannot be fetched gives a failure.
		assertEquals(UpdateEvent.UP_TO_DATE, check("/update.rss", "3.0.1", null, true).getID());
		assertEquals(UpdateEvent.UPDATE_CHECK_FAILED, check("/missing.rss", "3.0.0", null, true).getID());
	}

	@Test
	public void automaticCheckSkipsIgnoredVersionAndStaysSilent() throws Exception
	{
		// With 3.0.1 ignored, an automatic check reports nothing; an automatic check against a
		// missing feed reports no failure either.
		assertEquals(null, check("/update.rss", "3.0.0", "3.0.1", false));
		assertEquals(null, check("/missing.rss", "3.0.0", null, false));
		// Ignoring a different version, 3.0.0d9, does not hide 3.0.1.
		assertEquals(UpdateEvent.UPDATE_FOUND, check("/update.rss", "3.0.0", "3.0.0d9", false).getID());
	}

	@Test
	public void versionsCompareByNumbersStageAndBuild()
	{
		// A d stage sorts before a, b sorts before the plain release, fields compare as numbers
		// (10 > 9), a _build breaks ties, and a missing trailing .0 compares equal.
		assertTrue(new RSSVersion("1.0.3d2_299").compareTo(new RSSVersion("1.0.3a1")) < 0);
		assertTrue(new RSSVersion("1.0.3b1").compareTo(new RSSVersion("1.0.3")) < 0);
		assertTrue(new RSSVersion("1.0.10").compareTo(new RSSVersion("1.0.9")) > 0);
		assertTrue(new RSSVersion("1.0.3_300").isNewerThan(new RSSVersion("1.0.3_299")));
		assertEquals(new RSSVersion("1.0"), new RSSVersion("1.0.0"));
	}
}
