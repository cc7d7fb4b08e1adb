package com.dormelio.util;

import java.util.ArrayList;

/**
 * A pool of objects of one class that implements {@link IndirectPooledObject} and has a public
 * no-argument constructor.
 */
public class IndirectObjectPool
{
	private final Class type;
	private final ArrayList<IndirectPoolProxy> free = new ArrayList<IndirectPoolProxy>();

	/**
	 * @param type the class of the pooled objects
	 */
	public IndirectObjectPool(Class type)
	{
		if (!IndirectPooledObject.class.isAssignableFrom(type))
		{
			throw new IllegalArgumentException(type.getName() + " is not an IndirectPooledObject");
		}

		this.type = type;
	}

	/**
	 * Hands out a free object, or a new one when none is free.
	 *
	 * @return the object, initialised by poInit
	 */
	public Object alloc()
	{
		IndirectPoolProxy proxy = null;

		synchronized (free)
		{
			if (!free.isEmpty())
			{
				proxy = free.remove(free.size() - 1);
			}
		}

		IndirectPooledObject obj;

		if (proxy == null)
		{
			try
			{
				obj = (IndirectPooledObject) type.getDeclaredConstructor().newInstance();
			}
			catch (Exception ex)
			{
				throw new IllegalStateException("Cannot create " + type.getName(), ex);
			}

			proxy = new IndirectPoolProxy(this, obj);
			obj.poSetProxy(proxy);
		}
		else
		{
			obj = proxy.getObject();
		}

		proxy.setFree(false);
		obj.poInit();

		return obj;
	}

	/**
	 * Returns the number of free objects.
	 *
	 * @return the count
	 */
	public int getFreeCount()
	{
		synchronized (free)
		{
			return free.size();
		}
	}

	void release(IndirectPoolProxy proxy)
	{
		synchronized (free)
		{
			free.add(proxy);
		}
	}
}
