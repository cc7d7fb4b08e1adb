/*
 * Keeps running totals for a connection: each connect, disconnect, packet read and packet written,
 * with the bytes read and written. Every count changes and is read under the object's own lock,
 * and accumulate merges another object's totals into this one.
 */
package com.dormelio.jinx;

/**
 * Counts of a connection: connects, disconnects, and the packets and bytes read and written.
 */
public class ClientStats
{
	private long connects;
	private long disconnects;
	private long packetsRead;
	private long bytesRead;
	private long packetsWritten;
	private long bytesWritten;

	public synchronized void connect()
	{
		connects++;
	}

	public synchronized void disconnect()
	{
		disconnects++;
	}

	/**
	 * Each call counts one packet and adds its byte count, so reading 3 packets of 100 bytes gives
	 * packetsRead 3 and bytesRead 300.
	 */
	public synchronized void read(int nBytes)
	{
		packetsRead++;
		bytesRead += nBytes;
	}

	public synchronized void write(int nBytes)
	{
		packetsWritten++;
		bytesWritten += nBytes;
	}

	/**
	 * Adds another object's counts to this one's.
	 *
	 * @param s the other counts
	 */
	public void accumulate(ClientStats s)
	{
		// The other object's counts are copied under its lock before this lock is taken, so
		// neither lock is held while waiting for the other.
		long c, d, pr, br, pw, bw;

		synchronized (s)
		{
			c = s.connects;
			d = s.disconnects;
			pr = s.packetsRead;
			br = s.bytesRead;
			pw = s.packetsWritten;
			bw = s.bytesWritten;
		}

		synchronized (this)
		{
			connects += c;
			disconnects += d;
			packetsRead += pr;
			bytesRead += br;
			packetsWritten += pw;
			bytesWritten += bw;
		}
	}

	public synchronized long getBytesRead()
	{
		return bytesRead;
	}

	public synchronized long getBytesWritten()
	{
		return bytesWritten;
	}

	public synchronized String toString()
	{
		return "connects=" + connects + ",disconnects=" + disconnects + ",read=" + packetsRead
			+ "/" + bytesRead + "B,written=" + packetsWritten + "/" + bytesWritten + "B";
	}
}
