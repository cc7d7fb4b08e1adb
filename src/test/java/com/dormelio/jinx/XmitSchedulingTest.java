package com.dormelio.jinx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dormelio.jinx.client.ClientAuthenticator;
import com.dormelio.jinx.client.OnlineClient;
import com.dormelio.stubs.conference.ConferenceServerStub;
import com.dormelio.util.net.URLString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Frames sent faster than the transmit bandwidth are scheduled, not dropped.
 */
public class XmitSchedulingTest
{
	static class Proto extends JinxProtocolAdapter
	{
		Proto()
		{
			defineChannel("data", JinxPriority.LOW);
		}
	}

	/**
	 * Sends the given number of 1000-byte frames, numbered from 0, from one client to another
	 * over a link of the given transmit speed; returns the numbers received and, in elapsed[0],
	 * the time from the first send until all arrived or the wait ended.
	 */
	private static List<Integer> send(int bitsPerSecond, int frames, long[] elapsed) throws Exception
	{
		ConferenceServerStub server = new ConferenceServerStub(0);
		server.addConference("bw", null);
		URLString url = new URLString("jinx://127.0.0.1:" + server.getPort() + "/bw");

		OnlineClient sender = new OnlineClient();
		sender.setConnectionClass(new ConnectionClass("slow", 10000000, bitsPerSecond));
		OnlineClient receiver = new OnlineClient();
		Channel out = sender.registerProtocol(new Proto())[0];
		Channel in = receiver.registerProtocol(new Proto())[0];
		final List<Integer> got = Collections.synchronizedList(new ArrayList<Integer>());

		in.addChannelDataListener(e -> {
			try
			{
				got.add(Integer.valueOf(e.read().readInt()));
			}
			catch (Exception ex)
			{
				throw new RuntimeException(ex);
			}
		});

		receiver.call(url, new ClientAuthenticator("rx", null));
		sender.call(url, new ClientAuthenticator("tx", null));

		long start = System.currentTimeMillis();

		for (int i = 0; i < frames; i++)
		{
			ChannelDataEvent e = ChannelDataEvent.getInstance(sender, MessageEvent.BROADCAST,
				(byte) 1);
			e.write().writeInt(i);
			e.write().write(new byte[996]);
			assertTrue(out.send(e, (byte) 0));
		}

		for (int i = 0; i < 200 && got.size() < frames; i++)
		{
			Thread.sleep(50);
		}

		elapsed[0] = System.currentTimeMillis() - start;
		sender.hangup();
		receiver.hangup();
		server.close();
		return got;
	}

	@Test
	public void framesOverTheLimitAreScheduledNotDropped() throws Exception
	{
		// 24 frames of 1000 bytes at 64 kbit/s (8000 bytes/s) take about 3 seconds.
		long[] elapsed = new long[1];
		List<Integer> got = send(64000, 24, elapsed);

		assertEquals(24, got.size());

		for (int i = 0; i < 24; i++)
		{
			assertEquals(i, got.get(i).intValue());
		}

		assertTrue("frames were not held back: " + elapsed[0] + " ms", elapsed[0] >= 1500);
	}

	@Test
	public void packetLargerThanTheTransmitBufferIsSent() throws Exception
	{
		// 20 kbit/s gives a transmit buffer of 500 bytes, less than one frame.
		assertEquals(Collections.singletonList(Integer.valueOf(0)), send(20000, 1, new long[1]));
	}
}
