package com.dormelio.net;

import java.io.IOException;
import java.net.Socket;
import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Secures endpoints with TLS and checks that a secured endpoint reached the host that was
 * dialed.
 */
public final class EndpointSecurity
{
	private EndpointSecurity()
	{
	}

	/**
	 * Layers TLS over a connected endpoint, as its client, and completes the handshake.
	 *
	 * @param ep the plain endpoint
	 * @param host the host that was dialed
	 * @param port the port that was dialed
	 * @return the secured endpoint
	 * @throws IOException if the handshake fails
	 */
	public static Endpoint secureClient(Endpoint ep, String host, int port) throws IOException
	{
		Socket plain = ep.getSocket();
		SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
		SSLSocket ssl = (SSLSocket) factory.createSocket(plain, host, port, true);

		ssl.setUseClientMode(true);
		ssl.startHandshake();

		return new Endpoint(ssl);
	}

	/**
	 * Checks that the certificate of a secured endpoint names the host that was dialed. When it
	 * does not, the query decides; without a query the connection is refused.
	 *
	 * @param ep the endpoint
	 * @param host the host that was dialed
	 * @param query the query, or null
	 * @throws IOException if the endpoint is not secured or the destination is refused
	 */
	public static void verifyDestination(Endpoint ep, String host, SSLTargetQuery query)
		throws IOException
	{
		if (!(ep.getSocket() instanceof SSLSocket))
		{
			throw new IOException("Endpoint to " + host + " is not secured.");
		}

		Certificate[] chain;

		try
		{
			chain = ((SSLSocket) ep.getSocket()).getSession().getPeerCertificates();
		}
		catch (SSLPeerUnverifiedException ex)
		{
			throw new IOException("Peer " + host + " is not verified: " + ex.getMessage());
		}

		String reason = null;

		if (chain.length == 0 || !(chain[0] instanceof X509Certificate))
		{
			reason = "no certificate";
		}
		else if (!matches((X509Certificate) chain[0], host))
		{
			reason = "certificate issued to "
				+ ((X509Certificate) chain[0]).getSubjectX500Principal().getName();
		}

		if (reason != null && (query == null || !query.verify(host, chain, reason)))
		{
			throw new IOException("Destination " + host + " refused: " + reason);
		}
	}

	private static boolean matches(X509Certificate cert, String host)
	{
		try
		{
			Collection<List<?>> names = cert.getSubjectAlternativeNames();

			if (names != null)
			{
				for (List<?> n : names)
				{
					if (nameMatches(String.valueOf(n.get(1)), host))
					{
						return true;
					}
				}
			}
		}
		catch (CertificateParsingException ex)
		{
		}

		String dn = cert.getSubjectX500Principal().getName();

		for (String part : dn.split(","))
		{
			part = part.trim();

			if (part.startsWith("CN=") && nameMatches(part.substring(3), host))
			{
				return true;
			}
		}

		return false;
	}

	private static boolean nameMatches(String name, String host)
	{
		if (name.startsWith("*."))
		{
			int dot = host.indexOf('.');
			return dot > 0 && host.substring(dot + 1).equalsIgnoreCase(name.substring(2));
		}

		return name.equalsIgnoreCase(host);
	}
}
