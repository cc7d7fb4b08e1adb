package com.dormelio.net;

import java.security.cert.Certificate;

/**
 * Asked whether a secured connection may go on to a host whose certificate does not prove it is
 * the host that was dialed.
 */
public interface SSLTargetQuery
{
	/**
	 * Decides whether to go on with a connection.
	 *
	 * @param host the host that was dialed
	 * @param chain the certificates the peer showed
	 * @param reason why the certificate does not match the host
	 * @return true to go on, false to refuse the connection
	 */
	boolean verify(String host, Certificate[] chain, String reason);
}
