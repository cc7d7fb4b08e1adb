/*
 * Starts a local JDK HttpServer on a free port and points ExTRA's report URL at it.
 * Debug.exception must then post a URL-encoded body with the application name, a component
 * version, a custom field and the exception text. The handler decodes each request body into a
 * queue that the test polls. The property save file must exist afterwards.
 */
package com.dormelio.extra;

import static org.junit.Assert.assertTrue;

import com.dormelio.util.Debug;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Error reports: an exception reported through util.Debug is posted to the report URL (here a server on
 * this machine) with the fields the program set.
 */
public class ExTRATest
{
	@Test
	public void debugExceptionIsPostedToReportURL() throws Exception
	{
		final BlockingQueue<String> posts = new ArrayBlockingQueue<String>(4);
		// Port 0 lets the system pick a free port, which is read back through getAddress to build
		// the report URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/extra", ex -> {
			posts.add(URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8"));
			// A length of -1 sends the 200 status with no response body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		try
		{
			File save = File.createTempFile("ExTRA", ".properties");
			// The temp file is deleted at once, so its existence at the end shows that ExTRA wrote
			// it.
			save.delete();
			ExTRA.setPropertySaveFile(save);
			ExTRA.init(null, new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/extra"), "Test App");
			ExTRA.setApplication("Test App", Collections.singletonMap("Core", "1.2"));
			ExTRA.setField("args", "-x\n");

			Debug.exception(this, "testMethod", new IllegalStateException("boom"), false);

			// The post may arrive from another thread, so the test waits up to ten seconds. A null
			// body makes the first contains call throw.
			String body = posts.poll(10, TimeUnit.SECONDS);
			assertTrue(body, body.contains("application=Test App"));
			assertTrue(body, body.contains("version.Core=1.2"));
			// The newline in the field value can be matched because the whole body was URL-decoded
			// on receipt.
			assertTrue(body, body.contains("args=-x\n"));
			assertTrue(body, body.contains("IllegalStateException: boom"));
			assertTrue(save.exists());
		}
		finally
		{
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
