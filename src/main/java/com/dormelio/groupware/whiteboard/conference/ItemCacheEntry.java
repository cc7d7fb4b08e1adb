package com.dormelio.groupware.whiteboard.conference;

/**
 * A buffer of the item cache with the count of its users.
 */
public class ItemCacheEntry
{
	private final byte[] buffer;
	private int refCount = 1;

	public ItemCacheEntry(byte[] buffer)
	{
		this.buffer = buffer;
	}

	public byte[] getBuffer()
	{
		return buffer;
	}

	public int getRefCount()
	{
		return refCount;
	}

	public int incrementRefCount()
	{
		return ++refCount;
	}

	public int decrementRefCount()
	{
		if (refCount > 0)
			refCount--;
		return refCount;
	}
}
