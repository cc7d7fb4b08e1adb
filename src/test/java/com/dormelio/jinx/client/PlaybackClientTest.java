/*
 * Writes a VCR recording of four chat messages 150 ms apart, followed by a disconnect. It plays
 * the recording back through PlaybackClient with a listener on the chat channel. It waits for the
 * DISCONNECTED event, then checks that the words arrived in recorded order.
 */
package com.dormelio.jinx.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ConnectionEvent;
import com.dormelio.jinx.JinxProtocolAdapter;
import com.dormelio.jinx.MessageEvent;
import com.dormelio.jinx.VCRFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A recording plays back its events in order.
 */
public class PlaybackClientTest
{
	static class Proto extends JinxProtocolAdapter
	{
		Proto()
		{
			defineChannel("chat", (byte) 2);
		}
	}

	@Test
	public void recordingPlaysBackItsEventsInOrder() throws Exception
	{
		File f = File.createTempFile("playback", ".vcr");
		f.deleteOnExit();
		VCRFile vcr = new VCRFile(f.toURI().toURL());
		vcr.open('w');
		vcr.writeAnnotation(" conferenceName ", "recorded");

		String[] words = { "one", "two", "three", "four" };

		// Events are stamped 0, 150, 300 and 450 ms; the disconnect follows at 600.
		for (int i = 0; i < words.length; i++)
		{
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			// Each payload is a writeUTF string, read back with readUTF by the channel listener.
			new DataOutputStream(b).writeUTF(words[i]);
			vcr.write(i * 150L, new MessageEvent(this, (short) 2, MessageEvent.BROADCAST,
				(short) 0, (byte) 2, (byte) 1, (byte) 1, b.toByteArray()));
		}

		vcr.writeDisconnect(words.length * 150L);
		vcr.close();

		PlaybackClient player = new PlaybackClient();
		Channel chat = player.registerProtocol(new Proto())[0];
		final List<String> got = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch done = new CountDownLatch(1);

		chat.addChannelDataListener(e -> {
			try
			{
				got.add(e.read().readUTF());
			}
			catch (Exception ex)
			{
				throw new RuntimeException(ex);
			}
		});
		player.addConnectionListener(e -> {
			if (e.getAction() == ConnectionEvent.DISCONNECTED)
			{
				done.countDown();
			}
		});

		// The first play takes the recording, whose annotation supplies the conference name
		// checked next; the no-argument play then starts playback.
		player.play(f.toURI().toURL(), null);
		assertEquals("recorded", player.getConferenceName().getName());
		player.play();

		// Allows up to 20 seconds for the recorded disconnect to be played.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		player.stop();
		player.dispose();
		assertEquals(java.util.Arrays.asList(words), got);
	}
}
