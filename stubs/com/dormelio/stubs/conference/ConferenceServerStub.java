/*
 * STAND-IN for the conference server (the host program that OnlineClient dials). It is not the
 * real server: it only serves one loopback address (127.0.0.1) and offers what the client
 * library's own code expects on the wire, so the library can run here:
 *  - the ASCII hello ("JINX HELLO" -> "200 OK") that Caller.sayHello sends;
 *  - TLS only when the standard javax.net.ssl.keyStore properties name a key: a connection
 *    that starts with a TLS handshake (ssljinx) is secured before the hello, and "protocol
 *    jinxssl" is answered 202 and secured then;
 *  - the UTF-16 login lines of Dialer: protocol, join / rejoin (301, or 404
 *    for an unknown conference), user (302 challenge, or 402 for a name in use), resp (201
 *    address, or 403 when the answer does not prove the conference password);
 *  - then 10-byte framed packets (AsyncNetworkTransceiver's format): user frames are relayed to
 *    their destination, or to every other client of the conference for destination -1, each
 *    client's outgoing frames paced to the receive bandwidth it announced; ping gets echo;
 *    hangup (or a closed socket) removes the client;
 *  - system messages (channel 0) telling clients who joined and who left.
 * Run: java -cp ... com.dormelio.stubs.conference.ConferenceServerStub [port] [name[:password]]...
 */
package com.dormelio.stubs.conference;

import com.dormelio.jinx.AsyncNetworkTransceiver;
import com.dormelio.jinx.AttachableClient;
import com.dormelio.jinx.MessageEvent;
import com.dormelio.jinx.client.ClientAuthenticator;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ConferenceServerStub
{
	private final ServerSocket server;
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<Short, Member> members = new HashMap<Short, Member>();
	private final SecureRandom random = new SecureRandom();
	private short nextAddress = 2; // address 1 is a playback's recorder
	private volatile boolean running = true;

	/**
	 * Starts serving on 127.0.0.1.
	 *
	 * @param port the port, or 0 for any free port
	 */
	public ConferenceServerStub(int port) throws IOException
	{
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				acceptLoop();
			}
		}, "ConferenceServerStub");
		t.setDaemon(true);
		t.start();
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	/**
	 * Opens a conference.
	 *
	 * @param name its name (the path of the URL clients dial)
	 * @param password its password, or null for none
	 */
	public synchronized void addConference(String name, String password)
	{
		passwords.put(name, password == null ? "" : password);
	}

	public void close() throws IOException
	{
		running = false;
		server.close();
		List<Member> all;

		synchronized (this)
		{
			all = new ArrayList<Member>(members.values());
		}

		for (Member m : all)
		{
			m.close();
		}
	}

	private void acceptLoop()
	{
		while (running)
		{
			try
			{
				final Socket s = server.accept();
				Thread t = new Thread(new Runnable()
				{
					public void run()
					{
						serve(s);
					}
				}, "ConferenceServerStub client");
				t.setDaemon(true);
				t.start();
			}
			catch (IOException iox)
			{
				if (running)
				{
					System.err.println("stub server: " + iox);
				}
			}
		}
	}

	private void serve(Socket s)
	{
		Member m = null;

		try
		{
			InputStream in = s.getInputStream();
			int first = in.read();

			if (first == 0x16 && tlsKey())
			{
				// A TLS handshake (ssljinx): secure the connection before the hello.
				SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
					.createSocket(s, new java.io.ByteArrayInputStream(new byte[] { 0x16 }), true);
				ssl.setUseClientMode(false);
				ssl.startHandshake();
				s = ssl;
				in = ssl.getInputStream();
			}
			else
			{
				in = new java.io.SequenceInputStream(
					new java.io.ByteArrayInputStream(new byte[] { (byte) first }), in);
			}

			OutputStream out = s.getOutputStream();

			// ASCII hello: "JINX HELLO\0\n\r\n" and the line end putLine7 adds.
			String hello = readLine7(in).replace("\0", "");

			if (!hello.equals("JINX HELLO"))
			{
				out.write("500 Unknown protocol\r\n".getBytes(StandardCharsets.US_ASCII));
				s.close();
				return;
			}

			readLine7(in);
			readLine7(in);
			out.write("200 OK\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();

			m = login(s, new DataInputStream(in), new DataOutputStream(out));

			if (m != null)
			{
				frames(m);
			}
			else
			{
				s.close();
			}
		}
		catch (IOException iox)
		{
			try
			{
				s.close();
			}
			catch (IOException ignored)
			{
			}
		}
		finally
		{
			if (m != null)
			{
				leave(m);
			}
		}
	}

	private static boolean tlsKey()
	{
		return System.getProperty("javax.net.ssl.keyStore") != null;
	}

	private static String readLine7(InputStream in) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;

		while ((c = in.read()) != '\n')
		{
			if (c < 0)
			{
				throw new EOFException();
			}

			if (c != '\r')
			{
				b.write(c);
			}
		}

		return new String(b.toByteArray(), StandardCharsets.US_ASCII);
	}

	private static String readChars(DataInputStream in) throws IOException
	{
		StringBuilder b = new StringBuilder();
		char c;

		while ((c = in.readChar()) != '\n')
		{
			b.append(c);
		}

		return b.toString();
	}

	private static void writeChars(DataOutputStream out, String line) throws IOException
	{
		out.writeChars(line);
		out.writeChar('\n');
		out.flush();
	}

	private Member login(Socket s, DataInputStream in, DataOutputStream out) throws IOException
	{
		String line = readChars(in);

		if (line.equals("protocol jinxssl") && tlsKey())
		{
			// TLS from here on, with the key in the keystore the standard properties name.
			writeChars(out, "202 Start SSL");
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
				.createSocket(s, null, true);
			ssl.setUseClientMode(false);
			ssl.startHandshake();
			s = ssl;
			in = new DataInputStream(ssl.getInputStream());
			out = new DataOutputStream(ssl.getOutputStream());
		}
		else if (!line.equals("protocol jinx")
			&& !(line.equals("protocol ssljinx") && s instanceof SSLSocket))
		{
			writeChars(out, "406 Only the jinx protocol is served here");
			return null;
		}
		else
		{
			writeChars(out, "200 OK");
		}

		line = readChars(in);
		String conf;
		short wanted = -1;

		if (line.startsWith("join "))
		{
			conf = line.substring(5);
		}
		else if (line.startsWith("rejoin ") && line.indexOf('@') > 7)
		{
			wanted = Short.parseShort(line.substring(7, line.indexOf('@')));
			conf = line.substring(line.indexOf('@') + 1);
		}
		else
		{
			writeChars(out, "400 Expected join");
			return null;
		}

		String password;

		synchronized (this)
		{
			password = passwords.get(conf);
		}

		if (password == null)
		{
			writeChars(out, "404 Conference " + conf + " not found");
			return null;
		}

		writeChars(out, "301 OK");

		line = readChars(in);

		if (!line.startsWith("user "))
		{
			writeChars(out, "400 Expected user");
			return null;
		}

		String name = line.substring(5);

		synchronized (this)
		{
			for (Member o : members.values())
			{
				if (o.conference.equals(conf) && o.name.equals(name))
				{
					writeChars(out, "402 Name " + name + " is in use");
					return null;
				}
			}
		}

		byte[] c = new byte[16];
		random.nextBytes(c);
		StringBuilder challenge = new StringBuilder();

		for (byte b : c)
		{
			challenge.append(String.format("%02x", b & 0xFF));
		}

		writeChars(out, "302 " + challenge);

		line = readChars(in);

		if (!line.startsWith("resp ")
			|| !line.substring(5).equals(ClientAuthenticator.digest(challenge.toString(), password)))
		{
			writeChars(out, "403 Access denied");
			return null;
		}

		Member m;
		List<Member> others = new ArrayList<Member>();

		synchronized (this)
		{
			short addr = (wanted > 1 && !members.containsKey(Short.valueOf(wanted)))
				? wanted : nextAddress++;
			m = new Member(s, in, addr, name, conf);

			for (Member o : members.values())
			{
				if (o.conference.equals(conf))
				{
					others.add(o);
				}
			}

			members.put(Short.valueOf(addr), m);
		}

		writeChars(out, "201 " + m.address);
		m.start();
		m.send(frame((short) 0, m.address, AsyncNetworkTransceiver.OP_RECEIVE_BANDWIDTH,
			intBytes(100000000)));

		for (Member o : others)
		{
			m.send(system(o.address, m.address, MessageEvent.CMD_CLIENT_ADDED, o.name));
			o.send(system(m.address, o.address, MessageEvent.CMD_CLIENT_ADDED, m.name));
		}

		return m;
	}

	private void frames(Member m) throws IOException
	{
		byte[] header = new byte[AsyncNetworkTransceiver.HEADER_LENGTH];

		while (true)
		{
			m.in.readFully(header);
			DataInputStream h = new DataInputStream(new java.io.ByteArrayInputStream(header));
			h.readShort();
			short dst = h.readShort();
			h.readShort();
			h.readByte();
			byte op = h.readByte();
			int len = h.readShort();
			byte[] payload = new byte[Math.max(0, len)];
			m.in.readFully(payload);

			switch (op)
			{
				case AsyncNetworkTransceiver.OP_USER_DATA:
					// The sender's address is the one it logged in with, whatever it wrote.
					header[0] = (byte) (m.address >> 8);
					header[1] = (byte) m.address;
					relay(m, dst, concat(header, payload));
					break;

				case AsyncNetworkTransceiver.OP_RECEIVE_BANDWIDTH:
					m.recvBandwidth = new DataInputStream(
						new java.io.ByteArrayInputStream(payload)).readInt();
					break;

				case AsyncNetworkTransceiver.OP_PING:
					m.send(frame((short) 0, m.address, AsyncNetworkTransceiver.OP_ECHO, new byte[0]));
					break;

				case AsyncNetworkTransceiver.OP_HANGUP:
					return;

				default:
					break;
			}
		}
	}

	private void relay(Member from, short dst, byte[] frame)
	{
		List<Member> to = new ArrayList<Member>();

		synchronized (this)
		{
			for (Member o : members.values())
			{
				if (o != from && o.conference.equals(from.conference)
					&& (dst == MessageEvent.BROADCAST || o.address == dst))
				{
					to.add(o);
				}
			}
		}

		for (Member o : to)
		{
			o.send(frame);
		}
	}

	private void leave(Member m)
	{
		List<Member> others = new ArrayList<Member>();

		synchronized (this)
		{
			if (members.remove(Short.valueOf(m.address)) == null)
			{
				return;
			}

			for (Member o : members.values())
			{
				if (o.conference.equals(m.conference))
				{
					others.add(o);
				}
			}
		}

		m.close();

		for (Member o : others)
		{
			o.send(system(m.address, o.address, MessageEvent.CMD_CLIENT_REMOVED, ""));
		}
	}

	private static byte[] system(short subject, short dst, byte cmd, String data)
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] d = data.getBytes(StandardCharsets.UTF_8);
		b.write(0); // message id
		b.write(0); // fragments left
		b.write(0);
		b.write(MessageEvent.SYSTEM_CHANNEL);
		b.write(cmd);
		b.write(d, 0, d.length);
		byte[] payload = b.toByteArray();
		byte[] f = frame(subject, dst, AsyncNetworkTransceiver.OP_USER_DATA, payload);
		f[6] = 1; // priority
		return f;
	}

	private static byte[] frame(short src, short dst, byte op, byte[] payload)
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);

		try
		{
			o.writeShort(src);
			o.writeShort(dst);
			o.writeShort(0);
			o.writeByte(0);
			o.writeByte(op);
			o.writeShort(payload.length);
			o.write(payload);
		}
		catch (IOException iox)
		{
			// a byte array stream does not fail
		}

		return b.toByteArray();
	}

	private static byte[] intBytes(int v)
	{
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	private static byte[] concat(byte[] a, byte[] b)
	{
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/**
	 * A logged-in client, with a writer thread that paces its frames to its receive bandwidth.
	 */
	private static class Member implements Runnable
	{
		final Socket socket;
		final DataInputStream in;
		final short address;
		final String name;
		final String conference;
		volatile int recvBandwidth = AttachableClient.MAX_FRAGMENT * 8 * 1000;
		private final LinkedList<byte[]> queue = new LinkedList<byte[]>();
		private boolean closed = false;

		Member(Socket s, DataInputStream in, short address, String name, String conference)
		{
			socket = s;
			this.in = in;
			this.address = address;
			this.name = name;
			this.conference = conference;
		}

		void start()
		{
			Thread t = new Thread(this, "ConferenceServerStub writer " + address);
			t.setDaemon(true);
			t.start();
		}

		synchronized void send(byte[] frame)
		{
			if (!closed)
			{
				queue.add(frame);
				notifyAll();
			}
		}

		synchronized void close()
		{
			closed = true;
			notifyAll();

			try
			{
				socket.close();
			}
			catch (IOException ignored)
			{
			}
		}

		public void run()
		{
			try
			{
				OutputStream out = socket.getOutputStream();

				while (true)
				{
					byte[] f;

					synchronized (this)
					{
						while (!closed && queue.isEmpty())
						{
							wait();
						}

						if (closed)
						{
							return;
						}

						f = queue.removeFirst();
					}

					out.write(f);
					out.flush();
					long millis = (f.length * 8000L) / Math.max(1, recvBandwidth);

					if (millis > 0)
					{
						Thread.sleep(millis);
					}
				}
			}
			catch (Exception ex)
			{
				close();
			}
		}
	}

	public static void main(String[] args) throws Exception
	{
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 2187;
		ConferenceServerStub s = new ConferenceServerStub(port);

		for (int i = 1; i < args.length; i++)
		{
			int c = args[i].indexOf(':');
			s.addConference(c < 0 ? args[i] : args[i].substring(0, c),
				c < 0 ? null : args[i].substring(c + 1));
		}

		if (args.length < 2)
		{
			s.addConference("demo", null);
		}

		System.out.println("Conference server stand-in on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}
}
