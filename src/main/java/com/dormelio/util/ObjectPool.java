package com.dormelio.util;

import com.dormelio.util.log.LogSupport;

import java.util.HashMap;

/**
 * Keeps disposed {@link PooledObject}s of a class for reuse. The tuning
 * parameters of {@link UtilTuning} set the mode (off: nothing is kept;
 * single: all classes share one limit; perClass: each class has its own),
 * the most objects kept, and the interval after which objects that stayed
 * unused for a whole interval are let go.
 */
public class ObjectPool {
    private static final HashMap<Class, ObjectPool> pools = new HashMap<Class, ObjectPool>();
    /** In single mode, the number of objects kept by all pools together. */
    private static int sharedCount = 0;

    private final Class cls;
    private final int mode;
    private final int limit;
    private final long scavengeInterval;
    private PooledObject free = null;
    private int count = 0;
    /** The fewest free objects since the last scavenge: that many stayed unused. */
    private int lowWater = 0;
    private long lastScavenge = System.currentTimeMillis();

    /**
     * @param cls a PooledObject class with a public no-argument constructor
     * @return the pool of the class
     */
    public static ObjectPool getInstance(Class cls) {
        synchronized (pools) {
            ObjectPool pool = pools.get(cls);
            if (pool == null) {
                pool = new ObjectPool(cls);
                pools.put(cls, pool);
            }
            return pool;
        }
    }

    private ObjectPool(Class cls) {
        this.cls = cls;
        this.mode = UtilTuning.ObjectPoolMode.getIntValue();
        this.limit = UtilTuning.ObjectPoolSize.getIntValue();
        this.scavengeInterval = UtilTuning.ObjectPoolScavengeInterval.getIntValue();
        if (UtilDebug.OBJECT_POOL.show()) {
            LogSupport.message(this, "<init>", cls.getName() + ": mode " + mode + ", limit " + limit);
        }
    }

    /**
     * @return a free object of the pool's class, or a new one if none is free.
     */
    public PooledObject alloc() {
        PooledObject obj = null;
        synchronized (this) {
            if (free != null) {
                obj = free;
                free = obj.poNext;
                count--;
                if (count < lowWater) {
                    lowWater = count;
                }
            }
        }
        if (obj != null) {
            if (mode == UtilTuning.OBJECT_POOL_MODE_SINGLE) {
                synchronized (pools) {
                    sharedCount--;
                }
            }
            obj.poInit();
            return obj;
        }
        try {
            return (PooledObject) cls.getDeclaredConstructor().newInstance();
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot create " + cls.getName() + ": " + ex);
        }
    }

    /**
     * Takes the object back: it is cleaned up and kept if the limit allows.
     * @param obj an object of the pool's class
     */
    void free(PooledObject obj) {
        synchronized (this) {
            if (obj.poFree) {
                return;
            }
            obj.poCleanup();
            obj.poFree = true;
            scavenge();
            if (mode == UtilTuning.OBJECT_POOL_MODE_OFF || !reserve()) {
                obj.poNext = null;
                return;
            }
            obj.poNext = free;
            free = obj;
            count++;
        }
    }

    /**
     * @return true if one more object may be kept (and it is counted).
     */
    private boolean reserve() {
        if (mode == UtilTuning.OBJECT_POOL_MODE_SINGLE) {
            synchronized (pools) {
                if (sharedCount >= limit) {
                    return false;
                }
                sharedCount++;
                return true;
            }
        }
        return count < limit;
    }

    /**
     * Once per interval, lets go of as many objects as stayed unused through it.
     * Called with this pool's lock held.
     */
    private void scavenge() {
        long now = System.currentTimeMillis();
        if (now - lastScavenge < scavengeInterval) {
            return;
        }
        int drop = 0;
        while (drop < lowWater && free != null) {
            PooledObject obj = free;
            free = obj.poNext;
            obj.poNext = null;
            count--;
            drop++;
        }
        if (mode == UtilTuning.OBJECT_POOL_MODE_SINGLE && drop > 0) {
            synchronized (pools) {
                sharedCount -= drop;
            }
        }
        if (UtilDebug.OBJECT_POOL.show() && drop > 0) {
            LogSupport.message(this, "scavenge", cls.getName() + ": released " + drop + ", keeping " + count);
        }
        lowWater = count;
        lastScavenge = now;
    }

    /**
     * @return the number of free objects kept.
     */
    public synchronized int getFreeCount() {
        return count;
    }
}
