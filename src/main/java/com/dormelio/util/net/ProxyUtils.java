package com.dormelio.util.net;

/**
 * The proxy settings of this machine, from the standard Java networking properties:
 * https.proxyHost / http.proxyHost (and their proxyPort) for an HTTP proxy, socksProxyHost /
 * socksProxyPort for a SOCKS proxy. The property jinx.proxyOptions holds options for the proxy,
 * such as user=NAME,pass=PASSWORD.
 */
public final class ProxyUtils
{
	private ProxyUtils()
	{
	}

	/**
	 * Returns the proxy type in use.
	 *
	 * @return "http", "socks" or "direct"
	 */
	public static String getCurrentProxyType()
	{
		if (getHostForProxyType("http") != null)
		{
			return "http";
		}

		if (getHostForProxyType("socks") != null)
		{
			return "socks";
		}

		return "direct";
	}

	/**
	 * Returns the proxy host of a proxy type.
	 *
	 * @param type "http" or "socks" (a type starting with either)
	 * @return the host, or null if none is set
	 */
	public static String getHostForProxyType(String type)
	{
		String t = (type == null) ? "" : type.toLowerCase();
		String h = null;

		if (t.startsWith("http"))
		{
			h = System.getProperty("https.proxyHost", System.getProperty("http.proxyHost"));
		}
		else if (t.startsWith("socks"))
		{
			h = System.getProperty("socksProxyHost");
		}

		return (h == null || h.trim().length() == 0) ? null : h.trim();
	}

	/**
	 * Returns the proxy port of a proxy type.
	 *
	 * @param type "http" or "socks"
	 * @return the port, or the type's usual port (8080, 1080) if none is set
	 */
	public static int getPortForProxyType(String type)
	{
		String t = (type == null) ? "" : type.toLowerCase();
		String p;
		int dflt;

		if (t.startsWith("http"))
		{
			p = System.getProperty("https.proxyHost") != null
				? System.getProperty("https.proxyPort") : System.getProperty("http.proxyPort");
			dflt = 8080;
		}
		else
		{
			p = System.getProperty("socksProxyPort");
			dflt = 1080;
		}

		try
		{
			return (p == null) ? dflt : Integer.parseInt(p.trim());
		}
		catch (NumberFormatException ex)
		{
			return dflt;
		}
	}

	/**
	 * Returns the options of a proxy type.
	 *
	 * @param type the proxy type
	 * @return the options, or null
	 */
	public static String getOptionsForProxyType(String type)
	{
		return System.getProperty("jinx.proxyOptions");
	}
}
