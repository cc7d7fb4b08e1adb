/*
 * Identifies media by its byte count and its CRC-32, so equal bytes give equal ids and the cache
 * keys its entries by them; an id goes over a data stream as an int, then a long.
 */
package com.dormelio.groupware.whiteboard.dataModel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * Names media by its length and the CRC-32 of its bytes.
 */
public class MediaID
{
	private final int length;
	private final long crc;

	public MediaID(int length, long crc)
	{
		this.length = length;
		this.crc = crc;
	}

	/**
	 * @return the id of the bytes
	 */
	public static MediaID forBytes(byte[] bytes)
	{
		CRC32 crc = new CRC32();
		crc.update(bytes);
		return new MediaID(bytes.length, crc.getValue());
	}

	public int getLength()
	{
		return length;
	}

	public long getCRC()
	{
		return crc;
	}

	public void objectToStream(DataOutputStream ostr) throws IOException
	{
		ostr.writeInt(length);
		ostr.writeLong(crc);
	}

	/**
	 * Reads the fields in the order objectToStream writes them: 4 bytes of length, then 8 of CRC.
	 */
	public static MediaID streamToObject(DataInputStream istr) throws IOException
	{
		int length = istr.readInt();
		long crc = istr.readLong();
		return new MediaID(length, crc);
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof MediaID))
			return false;
		MediaID other = (MediaID)obj;
		return length == other.length && crc == other.crc;
	}

	public int hashCode()
	{
		// Folds the 64-bit CRC into 32 bits and mixes in the length, so ids equal by equals hash
		// alike.
		return (int)(crc ^ (crc >>> 32)) ^ length;
	}

	public String toString()
	{
		return "[media len=" + length + ",crc=" + crc + "]";
	}
}
