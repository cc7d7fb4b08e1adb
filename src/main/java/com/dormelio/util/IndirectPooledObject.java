package com.dormelio.util;

/**
 * An object kept by an {@link IndirectObjectPool}. It cannot extend a pool base class, so the
 * pool hands it a proxy, through which it returns itself to the pool.
 */
public interface IndirectPooledObject
{
	/**
	 * Called each time the object is handed out.
	 */
	void poInit();

	/**
	 * Called each time the object returns to the pool.
	 */
	void poCleanup();

	/**
	 * Called once, when the pool creates the object.
	 *
	 * @param proxy the proxy whose dispose() returns the object to the pool
	 */
	void poSetProxy(IndirectPoolProxy proxy);
}
