package com.dormelio.util;

/**
 * An object that an {@link ObjectPool} hands out and takes back for reuse,
 * so often-made small objects are not left to the garbage collector.
 * {@link #dispose()} gives the object back; {@link #poInit()} runs when it
 * is handed out again and {@link #poCleanup()} when it is given back.
 */
public abstract class PooledObject {
    /**
     * A link to another pooled object: the pool chains its free objects
     * through it, and a subclass may use it while the object is out.
     */
    protected PooledObject poNext = null;

    /** True while the object sits in its pool. */
    boolean poFree = false;

    /**
     * Prepares the object for use; called when the pool hands it out again.
     */
    public void poInit() {
        poNext = null;
        poFree = false;
    }

    /**
     * Drops what the object refers to; called when it goes back to the pool.
     */
    public abstract void poCleanup();

    /**
     * Gives the object back to the pool of its class. An object must not be
     * used after it is disposed of; disposing of it twice has no effect.
     */
    public void dispose() {
        ObjectPool.getInstance(getClass()).free(this);
    }
}
