/*
 * Each test gets its own ConferenceServerStub holding conference "demo" with password "pw" and
 * calls it through OnlineClient or AutoCaller. The tests check a joined client's address and name,
 * the reason a call failed, and the error raised for an unknown conference.
 */
package com.dormelio.jinx.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.JinxConferenceNotFoundException;
import com.dormelio.stubs.conference.ConferenceServerStub;
import com.dormelio.util.net.URLString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Dialing the stand-in conference server on 127.0.0.1.
 */
public class OnlineClientTest
{
	private ConferenceServerStub server;

	@Before
	public void startServer() throws Exception
	{
		// Built with port 0; the port actually in use is read back through getPort when the URL is
		// built.
		server = new ConferenceServerStub(0);
		server.addConference("demo", "pw");
	}

	@After
	public void stopServer() throws Exception
	{
		server.close();
	}

	private URLString url(String conference) throws Exception
	{
		return new URLString("jinx://127.0.0.1:" + server.getPort() + "/" + conference);
	}

	@Test
	public void callReachesConnectedClientWithItsAddress() throws Exception
	{
		OnlineClient client = new OnlineClient();
		client.call(url("demo"), new Caller[] { new DirectCaller() }, -1, -1, null,
			new ClientAuthenticator("ann", "pw"), null);

		assertTrue(client.isConnected());
		assertTrue(client.getAddress() > 0);
		ClientInfo me = client.getClientList().getMyClient();
		assertEquals("ann", me.getName());
		assertEquals(client.getAddress(), me.getAddress());

		client.hangup();
		assertFalse(client.isConnected());
	}

	@Test
	public void autoCallerTellsWhyItsCallFailed() throws Exception
	{
		// Binding port 0 and closing the socket yields a port that most likely has nothing
		// listening, so the caller's connection fails.
		java.net.ServerSocket free = new java.net.ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		AutoCaller caller = new AutoCaller();
		caller.setTimeout(5000);
		Object lock = new Object();
		// wait needs the lock's monitor; the caller is handed the same lock, and the loop waits up
		// to 50 × 200 ms, ten seconds, which is longer than the caller's 5-second timeout.
		synchronized (lock)
		{
			caller.start(new URLString("jinx://127.0.0.1:" + port + "/demo"), lock);
			for (int i = 0; i < 50 && !caller.isDone(); i++)
				lock.wait(200);
		}
		assertTrue(caller.isDone());
		assertNull(caller.getEndpoint());
		assertNotNull(caller.getReason());
	}

	@Test
	public void wrongConferenceNameIsNotFound() throws Exception
	{
		try
		{
			// Only JinxConferenceNotFoundException passes; a normal return or any other exception
			// fails the test.
			new OnlineClient().call(url("nosuch"), new ClientAuthenticator("ann", "pw"));
			fail("connected to a conference that does not exist");
		}
		catch (JinxConferenceNotFoundException expected)
		{
		}
	}
}
