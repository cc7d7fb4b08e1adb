package com.dormelio.net;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.StringTokenizer;

/**
 * Opens endpoints: directly, or through an HTTP (CONNECT) or SOCKS (4 or 5) proxy tunnel.
 */
public final class EndpointCaller
{
	/** Time allowed for a connect, in milliseconds. */
	public static final int CONNECT_TIMEOUT = 30000;

	private EndpointCaller()
	{
	}

	/**
	 * Connects directly.
	 *
	 * @param host the host
	 * @param port the port
	 * @return the connected endpoint
	 * @throws IOException if the connection fails
	 */
	public static Endpoint direct(String host, int port) throws IOException
	{
		Socket s = new Socket();

		try
		{
			s.connect(new InetSocketAddress(InetAddress.getByName(host), port), CONNECT_TIMEOUT);
		}
		catch (IOException iox)
		{
			s.close();
			throw iox;
		}

		return new Endpoint(s);
	}

	/**
	 * Connects through a proxy, which opens a tunnel to the target.
	 *
	 * @param host the target host
	 * @param port the target port
	 * @param proxyHost the proxy host
	 * @param proxyPort the proxy port
	 * @param method "http" (or "https") for an HTTP CONNECT proxy, "socks" or "socks5" for SOCKS
	 *   5, "socks4" for SOCKS 4
	 * @param options comma-separated options: user=NAME and pass=PASSWORD for the proxy, or null
	 * @return the endpoint of the tunnel
	 * @throws IOException if the proxy cannot be reached or refuses the tunnel
	 */
	public static Endpoint tunnel(String host, int port, String proxyHost, int proxyPort,
		String method, String options) throws IOException
	{
		if (proxyHost == null || proxyPort <= 0)
		{
			throw new IOException("No proxy configured for " + method);
		}

		String user = null;
		String pass = null;

		if (options != null)
		{
			StringTokenizer t = new StringTokenizer(options, ",");

			while (t.hasMoreTokens())
			{
				String opt = t.nextToken().trim();

				if (opt.startsWith("user="))
				{
					user = opt.substring(5);
				}
				else if (opt.startsWith("pass="))
				{
					pass = opt.substring(5);
				}
			}
		}

		Endpoint ep = direct(proxyHost, proxyPort);

		try
		{
			String m = method.toLowerCase();

			if (m.startsWith("http"))
			{
				httpConnect(ep, host, port, user, pass);
			}
			else if (m.equals("socks4"))
			{
				socks4(ep, host, port, user);
			}
			else if (m.startsWith("socks"))
			{
				socks5(ep, host, port, user, pass);
			}
			else
			{
				throw new IOException("Unknown proxy method: " + method);
			}
		}
		catch (IOException iox)
		{
			ep.closeForce();
			throw iox;
		}

		return ep;
	}

	private static void httpConnect(Endpoint ep, String host, int port, String user, String pass)
		throws IOException
	{
		StringBuilder req = new StringBuilder();

		req.append("CONNECT ").append(host).append(':').append(port).append(" HTTP/1.0\r\n");
		req.append("Host: ").append(host).append(':').append(port).append("\r\n");

		if (user != null)
		{
			String cred = user + ":" + (pass == null ? "" : pass);
			req.append("Proxy-Authorization: Basic ")
				.append(Base64.getEncoder().encodeToString(cred.getBytes(StandardCharsets.ISO_8859_1)))
				.append("\r\n");
		}

		req.append("\r\n");

		OutputStream out = ep.getOutputStream();
		out.write(req.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.flush();

		InputStream in = ep.getInputStream();
		String status = readLine(in);

		// The headers end with an empty line; the tunnel starts after it.
		while (readLine(in).length() > 0)
		{
		}

		String[] parts = status.split(" ");

		if (parts.length < 2 || !parts[1].startsWith("2"))
		{
			throw new IOException("Proxy refused tunnel: " + status);
		}
	}

	private static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int c;

		while ((c = in.read()) != '\n')
		{
			if (c < 0)
			{
				throw new IOException("Proxy closed the connection.");
			}

			if (c != '\r')
			{
				buf.write(c);
			}
		}

		return new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static void socks4(Endpoint ep, String host, int port, String user) throws IOException
	{
		byte[] addr = InetAddress.getByName(host).getAddress();

		if (addr.length != 4)
		{
			throw new IOException("SOCKS 4 needs an IPv4 address: " + host);
		}

		OutputStream out = ep.getOutputStream();
		out.write(4);
		out.write(1);
		out.write(port >> 8);
		out.write(port);
		out.write(addr);

		if (user != null)
		{
			out.write(user.getBytes(StandardCharsets.ISO_8859_1));
		}

		out.write(0);
		out.flush();

		DataInputStream in = new DataInputStream(ep.getInputStream());
		byte[] reply = new byte[8];
		in.readFully(reply);

		if (reply[1] != 90)
		{
			throw new IOException("SOCKS 4 proxy refused tunnel (" + (reply[1] & 0xFF) + ")");
		}
	}

	private static void socks5(Endpoint ep, String host, int port, String user, String pass)
		throws IOException
	{
		OutputStream out = ep.getOutputStream();
		DataInputStream in = new DataInputStream(ep.getInputStream());

		if (user != null)
		{
			out.write(new byte[] { 5, 2, 0, 2 });
		}
		else
		{
			out.write(new byte[] { 5, 1, 0 });
		}

		out.flush();

		int ver = in.readUnsignedByte();
		int auth = in.readUnsignedByte();

		if (ver != 5 || auth == 0xFF)
		{
			throw new IOException("SOCKS 5 proxy accepts none of our methods.");
		}

		if (auth == 2)
		{
			byte[] u = (user == null ? "" : user).getBytes(StandardCharsets.ISO_8859_1);
			byte[] p = (pass == null ? "" : pass).getBytes(StandardCharsets.ISO_8859_1);
			out.write(1);
			out.write(u.length);
			out.write(u);
			out.write(p.length);
			out.write(p);
			out.flush();

			in.readUnsignedByte();

			if (in.readUnsignedByte() != 0)
			{
				throw new IOException("SOCKS 5 proxy refused the user name and password.");
			}
		}

		byte[] name = host.getBytes(StandardCharsets.ISO_8859_1);
		out.write(new byte[] { 5, 1, 0, 3 });
		out.write(name.length);
		out.write(name);
		out.write(port >> 8);
		out.write(port);
		out.flush();

		in.readUnsignedByte();
		int rep = in.readUnsignedByte();
		in.readUnsignedByte();
		int atyp = in.readUnsignedByte();

		if (rep != 0)
		{
			throw new IOException("SOCKS 5 proxy refused tunnel (" + rep + ")");
		}

		int skip = (atyp == 1) ? 4 : (atyp == 4) ? 16 : in.readUnsignedByte();
		in.readFully(new byte[skip + 2]);
	}
}
