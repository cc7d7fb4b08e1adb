/*
 * Runs two conferencing clients against a local conference server stub, then plays back what one
 * of them recorded. Alice and Bob register equal protocols, and Bob's onMessage override writes
 * each incoming message into the VCR file, timed from start, before passing it on. Latches link
 * the asynchronous steps: a chat message, a topic change and Alice's departure must each arrive
 * within ten seconds, or check ends the program. Playback begins only after both hangups, the
 * final disconnect record and the file close, so the player reads a finished recording.
 */
import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ClientEvent;
import com.dormelio.jinx.ClientListener;
import com.dormelio.jinx.JinxProtocol;
import com.dormelio.jinx.JinxProtocolAdapter;
import com.dormelio.jinx.MessageEvent;
import com.dormelio.jinx.PropertyStore;
import com.dormelio.jinx.VCRFile;
import com.dormelio.jinx.client.Caller;
import com.dormelio.jinx.client.ClientAuthenticator;
import com.dormelio.jinx.client.DirectCaller;
import com.dormelio.jinx.client.OnlineClient;
import com.dormelio.jinx.client.PlaybackClient;
import com.dormelio.stubs.conference.ConferenceServerStub;
import com.dormelio.util.net.URLString;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The conferencing client library against the stand-in conference server on
 * 127.0.0.1: two OnlineClients dial it with a DirectCaller, exchange a chat message and a shared
 * property (PropertyStore), the second records what it receives into a VCR file, both hang up;
 * then a PlaybackClient plays the recording back.
 * <p>
 * Usage: ConferenceClientExample [recording file]
 */
public class ConferenceClientExample
{
	/** The example's protocol: one chat channel and one shared conference property. */
	static class DemoProtocol extends JinxProtocolAdapter
	{
		DemoProtocol()
		{
			defineChannel("chat", (byte) 2);
			defineProperty("topic", CONFERENCE_SCOPE, "");
		}
	}

	public static void main(String[] args) throws Exception
	{
		// With no argument a temporary file is used and removed when the JVM exits; a path that is
		// given is kept.
		File rec = (args.length > 0) ? new File(args[0]) : File.createTempFile("conference", ".vcr");

		if (args.length == 0)
		{
			rec.deleteOnExit();
		}

		ConferenceServerStub server = new ConferenceServerStub(0);
		server.addConference("demo", "secret");
		// The URL is built from getPort() after construction, so it uses whatever port the server
		// reports.
		URLString url = new URLString("jinx://127.0.0.1:" + server.getPort() + "/demo");
		System.out.println("call: stand-in conference server at " + url);

		// Bob records every message he receives.
		final VCRFile vcr = new VCRFile(rec.toURI().toURL());
		vcr.open('w');
		vcr.writeAnnotation(" conferenceName ", "demo");
		// Zero time for every recorded offset, including the disconnect record written after the
		// hangups.
		final long start = System.currentTimeMillis();

		OnlineClient alice = new OnlineClient();
		OnlineClient bob = new OnlineClient()
		{
			public void onMessage(MessageEvent msg)
			{
				try
				{
					// A failed write is only printed, so super.onMessage still handles the
					// message.
					vcr.write(System.currentTimeMillis() - start, msg);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

				super.onMessage(msg);
			}
		};

		Channel aliceChat = alice.registerProtocol(new DemoProtocol())[0];
		Channel bobChat = bob.registerProtocol(new DemoProtocol())[0];

		// Each latch is counted down once by a listener and awaited through check with a timeout.
		final CountDownLatch chat = new CountDownLatch(1);
		final CountDownLatch topic = new CountDownLatch(1);
		final CountDownLatch aliceLeft = new CountDownLatch(1);

		bobChat.addChannelDataListener(e -> {
			try
			{
				System.out.println("call: bob got on '" + e.getChannel() + "' from "
					+ e.getSourceAddress() + ": " + e.read().readUTF());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			chat.countDown();
		});

		Caller caller = alice.call(url, new Caller[] { new DirectCaller() }, -1, -1,
			e -> System.out.println("call: alice call status " + e.getState()),
			new ClientAuthenticator("alice", "secret"), null);
		System.out.println("call: alice connected through " + caller + ", address "
			+ alice.getAddress());

		bob.call(url, new ClientAuthenticator("bob", "secret"));
		System.out.println("call: bob connected, address " + bob.getAddress());

		// Only removals matter here: the first removal Bob sees releases aliceLeft.
		bob.getClientList().addClientListener(new ClientListener()
		{
			public void onAddClient(ClientEvent e)
			{
			}

			public void onRemoveClient(ClientEvent e)
			{
				System.out.println("call: bob sees " + e.getName() + " (" + e.getAddress()
					+ ") leave");
				aliceLeft.countDown();
			}
		});

		// Bob's client list fills asynchronously after the calls, so this polls until Alice
		// appears.
		waitFor(() -> bob.getClientList().get(alice.getAddress()) != null);
		System.out.println("call: bob's client list has alice: "
			+ bob.getClientList().get(alice.getAddress()));

		// Bob's listener is attached before Alice sets the topic, so the change cannot arrive
		// unobserved.
		PropertyStore bobStore = new PropertyStore(bob, JinxProtocol.CONFERENCE_SCOPE, (short) 0);
		bobStore.addPropertyChangeListener("topic", e -> {
			System.out.println("properties: bob's store: topic " + e.getOldValue() + " -> "
				+ e.getNewValue());
			topic.countDown();
		});

		ChannelDataEvent msg = ChannelDataEvent.getInstance(alice, MessageEvent.BROADCAST, (byte) 1);
		msg.write().writeUTF("Hello from alice");
		aliceChat.send(msg, (byte) 2);

		PropertyStore aliceStore = new PropertyStore(alice, JinxProtocol.CONFERENCE_SCOPE,
			(short) 0);
		aliceStore.setProperty("topic", "Quarterly plan");

		check(chat.await(10, TimeUnit.SECONDS), "chat message");
		check(topic.await(10, TimeUnit.SECONDS), "shared property");
		System.out.println("properties: bob's client list topic: " + bob.getClientList().getProperty("topic"));

		// Alice leaves first, and Bob waits for her removal before hanging up himself.
		alice.hangup();
		check(aliceLeft.await(10, TimeUnit.SECONDS), "alice's hangup");
		bob.hangup();
		// The disconnect record must come before close, which finishes the file for playback.
		vcr.writeDisconnect(System.currentTimeMillis() - start);
		vcr.close();
		server.close();
		System.out.println("call: both hung up; recording " + rec + " (" + rec.length() + " bytes)");

		// Play the recording back.
		PlaybackClient player = new PlaybackClient();
		Channel playChat = player.registerProtocol(new DemoProtocol())[0];
		final CountDownLatch played = new CountDownLatch(1);
		final CountDownLatch stopped = new CountDownLatch(1);

		playChat.addChannelDataListener(e -> {
			try
			{
				System.out.println("playback: played back on '" + e.getChannel() + "': "
					+ e.read().readUTF());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			played.countDown();
		});
		player.getClientList().addPropertyChangeListener("topic", e -> System.out.println(
			"playback: played back topic -> " + e.getNewValue()));
		// stopped is released only by a DISCONNECTED connection event from the player.
		player.addConnectionListener(e -> {
			if (e.getAction() == com.dormelio.jinx.ConnectionEvent.DISCONNECTED)
			{
				stopped.countDown();
			}
		});

		// The recording is opened first, then getConferenceName is read, then the no-argument
		// play() starts playback.
		player.play(rec.toURI().toURL(), null);
		System.out.println("playback: playing conference " + player.getConferenceName());
		player.play();
		check(played.await(20, TimeUnit.SECONDS), "playback");
		check(stopped.await(20, TimeUnit.SECONDS), "end of playback");
		player.stop();
		player.dispose();
		System.out.println("playback: playback finished");
		// Exits explicitly, which also runs the deleteOnExit cleanup of a temporary recording.
		System.exit(0);
	}

	interface Condition
	{
		boolean holds();
	}

	static void waitFor(Condition c) throws InterruptedException
	{
		// Polls every 100 ms for at most 100 tries, about ten seconds, and returns silently even
		// if the condition never held, so the line after it may print null.
		for (int i = 0; i < 100 && !c.holds(); i++)
		{
			Thread.sleep(100);
		}
	}

	static void check(boolean ok, String what)
	{
		// A false result means the latch timed out; the program stops with exit status 1.
		if (!ok)
		{
			System.err.println("Timed out waiting for " + what);
			System.exit(1);
		}
	}
}
