package com.dormelio.jinx.client;

import com.dormelio.net.Endpoint;
import com.dormelio.net.EndpointCaller;
import com.dormelio.net.EndpointSecurity;
import com.dormelio.util.net.ProxyUtils;

import java.io.IOException;

/**
 * Establishes a client connection through a proxy to a Jinx server.
 */
public class ProxyCaller
	extends DirectCaller
{
	/** Response timeout milliseconds. */
	public static final int RESPONSE_TIMEOUT = 10000;

	/// The proxy server being used (as defined by options in the caller)
	private String proxyHost = null;
	/// The port of the proxy serer (or -1 if none).
	private int proxyPort = -1;
	/// The proxy connection options to be used by the tunnel
	/// (or null if not a proxy)
	private String proxyOptions = null;

	/**
	 * Create a proxy "caller" based on the configured proxy settings.
	 * @param method identifies the connection method by which to call out.
	 */
	public ProxyCaller(String method)
	{
		this(method, null);
	}

	/**
	 * Create a proxy "caller" based on the configured proxy settings
	 * or from explicit options (if any).
	 * @param method identifies the connection method by which to call out.
	 * @param options the proxy connection options to use (null means use
	 *     the configured options).
	 */
	public ProxyCaller(String method, String options)
	{
		// Host and port come from the configured settings for this method. So do the options
		// unless explicit ones are given.
		this.method = method;

		proxyHost = ProxyUtils.getHostForProxyType(method);
		proxyPort = ProxyUtils.getPortForProxyType(method);
		proxyOptions = (options != null ? options : ProxyUtils.getOptionsForProxyType(method));
	}

	/**
	 * Uses the given proxy settings as they are, without consulting the configuration.
	 */
	public ProxyCaller(String method, String host, int port, String opts)
	{
		this.method = method;
		this.proxyHost = host;
		this.proxyOptions = opts;
		this.proxyPort = port;
	}

	/** Executes the call. */
	public void run()
	{
		Endpoint ep = null;
		try
		{
			ep = EndpointCaller.tunnel(host, port, proxyHost, proxyPort, method, proxyOptions);
			// Applied before the TLS handshake and the hello so both run under it.
			ep.setSoTimeout(RESPONSE_TIMEOUT);
			// For ssljinx URLs the tunnel is wrapped in TLS and checked against the URL's host
			// before the hello is sent.
			if (url.getProtocol().equals("ssljinx"))
			{
				ep = EndpointSecurity.secureClient(ep, url.getHost(), url.getPort());
				EndpointSecurity.verifyDestination(ep, url.getHost(), targetQuery);
			}
			sayHello(ep);
			finish(ep, null);
		} catch (IOException ex)
		{
			// Close endpoint if necessary
			if (ep != null)
			{
				ep.closeForce();
			}
			finish(ex);
		}
	}

	@Override
	public String getTarget()
	{
		// Returns "none" when there is no destination. Without a proxy host, the direct
		// description is used.
		if (host == null)
		{
			return "none";
		}
		if (proxyHost == null)
		{
			return super.getTarget();
		}
		Integer iPort = new Integer(port);
		Integer pPort = new Integer(proxyPort);
		return i18n.getString(StringsProperties.PROXYCALLER_TARGET, method, host, iPort, proxyHost, pPort);
	}

	@Override
	public String toString()
	{
		String desc;
		// The done state, endpoint and reason are read under one lock so the description is
		// consistent.
		synchronized (getLock())
		{
			if (isDone())
			{
				if (getEndpoint() != null)
				{
					desc = i18n.getString(StringsProperties.PROXYCALLER_SUCCESSDESC, getTarget());
				}
				else
				{
					desc = i18n.getString(StringsProperties.PROXYCALLER_FAILEDDESC, getTarget(), getReason());
				}
			}
			else
			{
				desc = i18n.getString(StringsProperties.PROXYCALLER_WORKINGDESC, getTarget());
			}
		}
		return desc;
	}
}
