/*
 * Keeps outgoing AsyncWriteBuffer objects in a singly linked FIFO and writes them to one
 * AsyncEndpoint one at a time. send appends under the lock and starts flushing only if the queue
 * was empty; processQueue keeps flushing while each buffer completes at once, and stops when a
 * write is left pending. The endpoint then calls writeComplete, which finishes the request, pops
 * the head through finish and resumes processQueue. Failures go to the listener's writeFailed, and
 * writeIdle fires whenever the queue drains.
 */
package com.dormelio.jinx;

import com.dormelio.net.AsyncEndpoint;
import com.dormelio.net.AsyncIOAdapter;
import com.dormelio.net.AsyncIORequest;
import com.dormelio.util.log.LogSupport;

import java.io.IOException;

public class AsyncWriteQueue extends AsyncIOAdapter
{
    /**
     * head is the buffer being written or awaiting completion and stays linked until finish
     * removes it; both ends are null only when the queue is empty.
     */
    private AsyncWriteBuffer head = null;
    private AsyncWriteBuffer tail = null;
    
    private AsyncEndpoint endpoint;
    private WriteQueueListener listener;
    
    /**
     * Guards only head, tail and the links; flushing, logging and listener calls all run outside
     * it.
     */
    private Object lock = new Object();
    
    public AsyncWriteQueue(AsyncEndpoint ep, WriteQueueListener lst)
    {
        endpoint = ep;
        listener = lst;
    }
    
    public void send(AsyncWriteBuffer buf)
    {
        AsyncWriteBuffer toSend = null;
        
        synchronized(lock) 
        {
            // Only the caller that finds the queue empty gets a buffer to flush, so a second send
            // while a write is pending merely links behind tail and never starts a parallel write.
            if (head == null) 
            {
                head = buf;
                toSend = buf;
                
                if(DebugFlags.ASYNC_WRITES.show())
                    LogSupport.message(this, "send", "Sending " + buf.size() + " bytes");
            }
            else
            {
                tail.setNext(buf);
                
                if(DebugFlags.ASYNC_WRITES.show())
                    LogSupport.message(this, "send", "Queued " + buf.size() + " bytes");
            }
            
            tail = buf;
            // Clears any stale link so the list always ends at the newest buffer.
            buf.setNext(null);
        }
        
        processQueue(toSend);
    }
    
    public boolean isEmpty()
    {
        synchronized(lock)
        {
            return head == null;
        }
    }
    
    /* (non-Javadoc)
     * @see com.dormelio.net.AsyncIOAdapter#writeComplete(com.dormelio.net.AsyncIORequest)
     */
    public void writeComplete(AsyncIORequest req)
    {
        try 
        {
            req.finishRequest();
        }
        catch(IOException iox)
        {
            listener.writeFailed(this, iox);
            return;
        }
        
        AsyncWriteBuffer buf = finish();
        
        processQueue(buf);
    }
    
    private void processQueue(AsyncWriteBuffer toSend)
    {
        try
        {
            while(toSend != null)
            {
                // true means the buffer went out completely now, so it is popped and the next one
                // tried; false means the endpoint will report completion later through
                // writeComplete.
                if(toSend.flush(endpoint, this))
                    toSend = finish();
                else
                    break;
            }
        }
        catch(IOException iox)
        {
            listener.writeFailed(this, iox);
        }
    }
    
    /**
     * Requires a non-null head, because it is called only after the head buffer's write has
     * completed.
     */
    private AsyncWriteBuffer finish()
    {
        AsyncWriteBuffer curr;
        AsyncWriteBuffer next;
        
        synchronized(lock)
        {
            curr = head;
            next = head.getNext();
            head = next;
            
            if(head == null) tail = null;
        }
        
        // Called after releasing the lock, once the removed buffer was the last one queued.
        if(next == null) listener.writeIdle(this);
        
        if(DebugFlags.ASYNC_WRITES.show())
        {
            if(next == null)
                LogSupport.message(this, "finish", "Sent " + curr.size() + " bytes (idle).");
            else
                LogSupport.message(this, "finish", "Sent " + curr.size() + " bytes.");
        }
        
        curr.dispose();
        
        return next;
    }
    
    public interface WriteQueueListener
    {
        public void writeFailed(AsyncWriteQueue queue, IOException iox);
        
        public void writeIdle(AsyncWriteQueue queue);
    }

    
}
