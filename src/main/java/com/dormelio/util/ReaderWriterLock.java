package com.dormelio.util;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Classic solution to the "reader/writer" multi-threaded synchronization
 * problem.  Lets multiple threads hold the lock for reading at the same
 * time while giving a thread that intends to write exclusive access.
 * 
 */
public class ReaderWriterLock
{
    /**
     * One static pool serves every lock instance.
     */
    private static final ObjectPool pool = ObjectPool.getInstance(LockerID.class);
    
    // Length of a read or write wait.  In milliseconds
    private int waitQuantum = 500;
    
    // Current active "writer". only one at most
    private LockerID writer = null;
    
    // HashMap of the current active readers
    private HashMap readers = null;
    
    // Number of pending write requests
    private int pendingWriters = 0;

    
    /**
     * Utility class maintains simple information about a single thread that is
     * trying to lock for read or write.
     */
    private static class LockerID extends PooledObject
    {
        private Thread owner = null;
        /**
         * Nesting depth of the owner's holds. decrement never takes it below zero.
         */
        private int count = 0;
        
        public LockerID () {}
        
        /**
         * Resets owner and count so a reused record starts empty.
         */
        public void poInit ()
        {
            owner = null;
            count = 0;
            super.poInit();
        }
        
        public void poCleanup ()
        {
            owner = null;
        }
        
        public void dispose ()
        {
            owner = null;
            count = 0;
            super.dispose();
        }
        
        Thread getOwner ()
        {
            return owner;
        }
        
        void setOwner (Thread t)
        {
            owner = t;
        }
        
        int getCount ()
        {
            return count;
        }
        
        void increment ()
        {
            count++;
        }
        
        void decrement ()
        {
            if (count > 0)
                count--;
        }
        
        public String toString ()
        {
            return "[owner=" + owner + ",count=" + count + "]";
        }
    }
    
    
    /**
     * Exception thrown when the "unlock" methods are called for a thread
     * that doesn't hold same type lock.
     */
    public static class NotLockedException extends RuntimeException
    {
        public NotLockedException () {}
        public NotLockedException (String msg)
        {
            super(msg);
        }
    }
    
    
    /**
     * Create a lock with the default reader table size.
     */
    public ReaderWriterLock ()
    {
        readers = new HashMap();
    }
    
    /**
     * This constructor allows the application creator to specify some
     * maximum size for the expected number of readers.  If those numbers
     * are extended, i.e. with lots of new readers trying to lock, then
     * a rehash would most likely occur.  This is a performance tuning
     * interface and has no other side effects.  No harm in simply calling
     * the zero-arg constructor instead.
     * 
     * @param maxReaders Maximum number of readers expected during any write
     * lock interval.
     */
    public ReaderWriterLock (int maxReaders)
    {
        // Example: maxReaders 20 gives 39; maxReaders 4 gives 7, which is raised to 11. A zero,
        // negative or overflowing product also falls back to the floor of 11.
        int capacity = maxReaders * 2 - 1;

        if (capacity < 11)
            capacity = 11;
        
        readers = new HashMap(capacity);
    }
    
    /**
     * Clear the current (dead) state.
     */
    public void clear ()
    {
        synchronized (this)
        {
            Iterator it = readers.values().iterator();
            
            while (it.hasNext())
            {
                Object cur = it.next();
                
                if (cur instanceof LockerID)
                {
                    // Removed through the iterator, because removing from the map directly during
                    // the walk would break the iteration.
                    it.remove();
                    ((LockerID)cur).dispose();
                }
            }

            if (writer != null)
            {
                writer.dispose();
                writer = null;
            }
        }
    }
    
    /**
     * Attempt to acquire a read lock.  This lock may always be granted
     * after active writers have released any pending write locks.
     */
    public void lockRead ()
    {
        Thread key = Thread.currentThread();
        boolean interrupted = false;

        synchronized (this)
        {
            // A read is granted only when no writer holds or waits, or when the caller itself
            // holds the write lock or, with no writer active, already holds a read lock.
            // Pending writers therefore take precedence over new readers.
            while (true)
            {
                // -- If caller currently holds the write lock, then it can also
                //    get a read lock.
                if ((writer == null && pendingWriters == 0) ||
                        (writer != null && writer.getOwner() == key) ||
                        (writer == null && readers.get(key) != null))
                {
                    // Read holds are re-entrant. Each thread has one record whose count is its
                    // nesting depth, and unlockRead must be called once per lockRead.
                    LockerID cur = (LockerID)readers.get(key);
                    
                    if (cur == null)
                    {
                        cur = (LockerID)pool.alloc();
                        cur.setOwner(key);
                        readers.put(key, cur);
                    }
                    
                    cur.increment();
                    if (interrupted)
                        key.interrupt();
                    return;
                }
                
                // When dead threads were cleared, the loop retests at once instead of waiting.
                if (!checkDeadThreads())
                {
                    try
                    {
                        // The wait is bounded because a dead holder never unlocks and so never
                        // notifies. The next pass can still find and clear it.
                        wait(waitQuantum);
                    }

                    catch (InterruptedException iex)
                    {
                        interrupted = true;
                    }
                }
            }
        }
    }

    
    /**
     * Release a read lock.
     * @throws RuntimeException, if not holding a read lock.
     */
    public void unlockRead ()
    {
        Thread key = Thread.currentThread();
        
        synchronized (this)
        {
            LockerID cur = (LockerID)readers.get(key);
            
            if (cur == null)
                throw new RuntimeException("Current thread " + key +
                        " does not hold a read lock: " + this);
            
            cur.decrement();
            
            // A record at zero holds nothing, so it is removed from the table and returned.
            if (cur.getCount() == 0)
            {
                readers.remove(key);
                cur.dispose();
                
                // Only the last reader leaving can let a writer in, so earlier releases need not
                // wake anyone.
                if (readers.size() == 0)
                    // -- only the writer should care about this condition.
                    notifyAll();
            }
        }
    }
    
    
    /**
     * Method blocks until all active readers release their read locks.
     */
    public void lockWrite ()
    {
        Thread key = Thread.currentThread();
        boolean interrupted = false;
        
        synchronized (this)
        {
            // Counted before waiting so that lockRead holds back new readers, and a stream of
            // readers cannot keep a writer out forever.
            pendingWriters++;
            
            try
            {
                while (true)
                {
                    // Waits while any other thread holds a read lock. A thread that is the only
                    // reader may go on, so its read lock can be raised to a write lock.
                    if (readers.size() != 0 && 
                            !(readers.size() == 1 && readers.get(key) != null))
                    {
                        if (!checkDeadThreads())
                        {
                            try
                            {
                                wait(waitQuantum);
                            }
                            
                            catch (InterruptedException iex)
                            {
                                interrupted = true;
                            }
                        }
                        
                        // Readers may have changed, so the reader test runs again before the
                        // writer is checked.
                        continue;
                    }
                    
                    if (writer == null)
                    {
                        writer = (LockerID)pool.alloc();
                        writer.setOwner(key);
                        writer.increment();
                        break;
                    }
                    
                    // The owner may lock again. Each lockWrite needs a matching unlockWrite before
                    // the lock is free.
                    if (writer.getOwner() == key)
                    {
                        writer.increment();
                        break;
                    }
                    
                    if (!checkDeadThreads())
                    {
                        try
                        {
                            wait(waitQuantum);
                        }
                        
                        catch (InterruptedException iex)
                        {
                            interrupted = true;
                        }
                    }
                }
            }
            
            finally
            {
                // This is in a finally so the pending count drops even if the loop exits by an
                // exception. The guard keeps it from going negative.
                if (pendingWriters > 0)
                    pendingWriters--;
                if (interrupted)
                    key.interrupt();
            }
        }
    }


    /**
     * Release the write lock.
     *
     * @throws NotLockedException Current thread does not own this write lock.
     */
    public void unlockWrite ()
    {
        Thread key = Thread.currentThread();
        
        synchronized (this)
        {
            if (writer == null || writer.getOwner() != key)
            {
                throw new NotLockedException("Current thread " + key +
                        " does not hold the write lock: " + this);
            }
            
            writer.decrement();
            
            if (writer.getCount() == 0)
            {
                writer.dispose();
                writer = null;
                
                // Wakes both waiting readers and waiting writers, and each rechecks its own
                // condition.
                notifyAll();
            }
        }
    }

    
    public String toString ()
    {
        StringBuffer buf = new StringBuffer();
        
        buf.append(getClass().getName() + " ");
        buf.append("nReaders=" + readers.size());
        buf.append(",writer=" + writer);
        buf.append(",readers=" + readers);
        
        return buf.toString();
    }
    
    /**
     * Method checks to see if some reader or writer has been orphaned with
     * a dead thread
     *
     * @return true, if any dead threads were found.
     */
    private boolean checkDeadThreads ()
    {
        boolean result = false;
        
        // A thread that died while holding the lock can never release it, so its records are
        // dropped to let waiters proceed. The caller must hold this object's monitor, and every
        // caller does.
        if (writer != null && !writer.getOwner().isAlive())
        {
            writer.dispose();
            writer = null;
            result = true;
        }
        
        if (readers != null)
        {
            Iterator it = readers.keySet().iterator();
            
            while (it.hasNext())
            {
                Thread t = (Thread)it.next();
                
                if (!t.isAlive())
                {
                    LockerID lid = (LockerID)readers.get(t);
                    it.remove();
                    
                    lid.dispose();
                    result = true;
                }
            }
        }
        
        return result;
    }
}
