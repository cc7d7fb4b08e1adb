package com.dormelio.util.net;

import java.net.MalformedURLException;

/**
 * A URL kept as its parts, for protocols that java.net.URL has no handler for, such as
 * jinx://host:port/conference. The name is the path without its leading slash.
 */
public class URLString
{
	private String protocol;
	private String host;
	private int port;
	private String path;

	/**
	 * Parses protocol://host[:port][/path].
	 *
	 * @param spec the URL
	 * @throws MalformedURLException if the protocol or the port is malformed
	 */
	public URLString(String spec) throws MalformedURLException
	{
		int sep = spec.indexOf("://");

		if (sep <= 0)
		{
			throw new MalformedURLException("No protocol: " + spec);
		}

		protocol = spec.substring(0, sep).toLowerCase();

		String rest = spec.substring(sep + 3);
		int slash = rest.indexOf('/');
		String hostPort = (slash < 0) ? rest : rest.substring(0, slash);

		path = (slash < 0) ? null : rest.substring(slash);

		int colon = hostPort.lastIndexOf(':');

		if (colon >= 0 && hostPort.indexOf(']') < colon)
		{
			try
			{
				port = Integer.parseInt(hostPort.substring(colon + 1));
			}
			catch (NumberFormatException ex)
			{
				throw new MalformedURLException("Bad port: " + spec);
			}

			hostPort = hostPort.substring(0, colon);
		}
		else
		{
			port = -1;
		}

		host = (hostPort.length() == 0) ? null : hostPort;
	}

	/**
	 * Builds a URL from its parts.
	 *
	 * @param protocol the protocol
	 * @param host the host
	 * @param port the port, or -1
	 * @param path the path, or null
	 */
	public URLString(String protocol, String host, int port, String path)
	{
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.path = path;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public String getPath()
	{
		return path;
	}

	/**
	 * Returns the path without its leading slash.
	 *
	 * @return the name, or null if the path is empty
	 */
	public String getName()
	{
		if (path == null)
		{
			return null;
		}

		String n = path.startsWith("/") ? path.substring(1) : path;
		return (n.length() == 0) ? null : n;
	}

	public String toString()
	{
		return protocol + "://" + (host == null ? "" : host) + (port > 0 ? ":" + port : "")
			+ (path == null ? "" : path);
	}
}
