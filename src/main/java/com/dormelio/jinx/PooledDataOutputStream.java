/*
 * Hands out DataOutputStream wrappers from a lazily created shared IndirectObjectPool. getInstance
 * takes an instance from the pool and points the inherited out field at the given stream; close
 * closes that stream and then calls dispose on the proxy received through poSetProxy.
 */
package com.dormelio.jinx;

import com.dormelio.util.IndirectObjectPool;
import com.dormelio.util.IndirectPoolProxy;
import com.dormelio.util.IndirectPooledObject;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PooledDataOutputStream extends DataOutputStream implements IndirectPooledObject
{
    private static Object poolLock = new Object();
    /**
     * volatile lets alloc test the pool without locking and still see it fully built; the
     * synchronized second check keeps creation to one pool.
     */
    private static volatile IndirectObjectPool pool = null;
    
    public static PooledDataOutputStream getInstance(OutputStream output)
    {
        PooledDataOutputStream s = PooledDataOutputStream.alloc();
        s.out = output;
        
        return s;
    }
    
    private static PooledDataOutputStream alloc()
    {
        if(pool == null)
        {
            synchronized(poolLock)
            {
                if(pool == null)
                {
                    IndirectObjectPool iop = new IndirectObjectPool(PooledDataOutputStream.class);
                    pool = iop;
                }
            }
        }

        return (PooledDataOutputStream)pool.alloc();
    }
    
    
    public PooledDataOutputStream()
    {
        // Starts with no target stream; getInstance supplies it before any write.
        super(null);
    }

    /* (non-Javadoc)
     * @see com.dormelio.util.IndirectPooledObject#poInit()
     */
    public void poInit()
    {
    }

    /* (non-Javadoc)
     * @see com.dormelio.util.IndirectPooledObject#poCleanup()
     */
    public void poCleanup()
    {
    }

    /* (non-Javadoc)
     * @see com.dormelio.util.IndirectPooledObject#poSetProxy(com.dormelio.util.IndirectPoolProxy)
     */
    public void poSetProxy(IndirectPoolProxy proxy)
    {
        this.proxy = proxy;
    }

    public void close() throws IOException
    {
        super.close();
        // Reached only when super.close returns normally, after the target stream has been flushed
        // and closed.
        proxy.dispose();
    }
    

    private IndirectPoolProxy proxy = null;
}
