package com.dormelio.util;

/**
 * Returns one {@link IndirectPooledObject} to its {@link IndirectObjectPool}.
 */
public class IndirectPoolProxy
{
	private final IndirectObjectPool pool;
	private final IndirectPooledObject object;
	private boolean free = false;

	IndirectPoolProxy(IndirectObjectPool pool, IndirectPooledObject object)
	{
		this.pool = pool;
		this.object = object;
	}

	IndirectPooledObject getObject()
	{
		return object;
	}

	synchronized void setFree(boolean f)
	{
		free = f;
	}

	/**
	 * Cleans the object up and returns it to the pool. A second dispose before the object is
	 * handed out again does nothing.
	 */
	public void dispose()
	{
		synchronized (this)
		{
			if (free)
			{
				return;
			}

			free = true;
		}

		object.poCleanup();
		pool.release(this);
	}
}
