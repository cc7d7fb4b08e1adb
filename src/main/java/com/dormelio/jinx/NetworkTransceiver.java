package com.dormelio.jinx;

import com.dormelio.net.AsyncEndpoint;
import com.dormelio.net.Endpoint;

/**
 * The client side of a connection: the transceiver over a blocking {@link Endpoint}, whose
 * reads and writes an {@link AsyncEndpoint} performs.
 */
public class NetworkTransceiver extends AsyncNetworkTransceiver
{
	private volatile AsyncEndpoint async = null;

	/**
	 * @param limits bandwidth limits to impose on the transmitter, besides the link's own
	 */
	public NetworkTransceiver(BandwidthLimit[] limits)
	{
		super(limits);
	}

	/**
	 * Sets the transceiver up on an endpoint whose login is complete. I/O starts with
	 * {@link #enable()}.
	 *
	 * @param ep the endpoint
	 * @param addr the address the server assigned
	 * @param name the user name
	 * @param recv_max the receive bandwidth in bits per second
	 * @param xmit_max the transmit bandwidth in bits per second
	 * @throws JinxConnectionException if a listener refuses the connection
	 */
	public void connect(Endpoint ep, short addr, String name, int recv_max, int xmit_max)
		throws JinxConnectionException
	{
		async = new AsyncEndpoint(ep);
		connect(async, addr, name, recv_max, xmit_max);
	}

	/**
	 * Returns the time since the last packet was received.
	 *
	 * @return the time in milliseconds, or -1 if not connected
	 */
	public long getLastMessageInterval()
	{
		AsyncEndpoint a = async;
		return (a == null) ? -1 : System.currentTimeMillis() - a.getLastReadTime();
	}
}
