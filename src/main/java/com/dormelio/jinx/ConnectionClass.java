package com.dormelio.jinx;

/**
 * A class of connection: the receive and transmit bandwidths, in bits per second, that a
 * connection of the class uses.
 */
public class ConnectionClass
{
	/** A local network: 10 Mbit/s both ways. */
	public static final ConnectionClass LAN = new ConnectionClass("LAN", 10000000, 10000000);

	private final String name;
	private final int recv;
	private final int xmit;

	/**
	 * @param name the class name
	 * @param recvBandwidth receive bandwidth in bits per second
	 * @param xmitBandwidth transmit bandwidth in bits per second
	 */
	public ConnectionClass(String name, int recvBandwidth, int xmitBandwidth)
	{
		this.name = name;
		recv = recvBandwidth;
		xmit = xmitBandwidth;
	}

	public int getRecvBandwidth()
	{
		return recv;
	}

	public int getXmitBandwidth()
	{
		return xmit;
	}

	public String toString()
	{
		return name;
	}
}
