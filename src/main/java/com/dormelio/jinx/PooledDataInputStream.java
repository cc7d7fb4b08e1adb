/*
 * Hands out DataInputStream wrappers from a shared IndirectObjectPool instead of creating new
 * ones. getInstance takes an instance from the pool and points its wrapped stream at the given
 * input; close closes that input and then calls dispose on the proxy the pool supplied through
 * poSetProxy.
 */
package com.dormelio.jinx;

import com.dormelio.util.IndirectObjectPool;
import com.dormelio.util.IndirectPoolProxy;
import com.dormelio.util.IndirectPooledObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A pooled data input stream uses an {@link com.dormelio.util.IndirectObjectPool}
 * class to provide instance pooling for very lightweight, short-lived objects.
 *
 */
public class PooledDataInputStream extends DataInputStream implements IndirectPooledObject
{

    private static Object poolLock = new Object();
    /**
     * volatile makes the double-checked creation in alloc publish the fully built pool to other
     * threads, so at most one pool is created.
     */
    private static volatile IndirectObjectPool pool = null;

    
    private static PooledDataInputStream alloc()
    {
        if(pool == null)
        {
            synchronized(poolLock)
            {
                if(pool == null)
                {
                    IndirectObjectPool iop = new IndirectObjectPool(PooledDataInputStream.class);
                    pool = iop;
                }
            }
        }

        return (PooledDataInputStream)pool.alloc();
    }
    
    public PooledDataInputStream()
    {
        // The wrapped stream stays null until getInstance assigns the inherited in field.
        super(null);
    }
    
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
    
    public static PooledDataInputStream getInstance(InputStream input)
    {
        PooledDataInputStream s = PooledDataInputStream.alloc();
        s.in = input;
        
        return s;
    }
    
    public void close() throws IOException
    {
        super.close();
        // Runs after super.close, so the wrapped input is closed first; if that close throws,
        // dispose is not reached.
        proxy.dispose();
    }
    

    private IndirectPoolProxy proxy = null;
}
