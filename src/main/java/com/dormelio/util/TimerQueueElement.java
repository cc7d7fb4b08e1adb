package com.dormelio.util;

/**
 * An element of the TimerQueue
 */
public class TimerQueueElement {
    /** The time to run the runnable */
    private long when;
    
    /** The UID for this element */
    private Object id;
    
    /** The Runnable to execute */
    private Runnable run;
    
    /** The next element in the queue. Do not use unless under a sync of the TimerQueue */
    private TimerQueueElement nextElement = null;
    
    /** The prev element in the queue. Do not use unless under a sync of the TimerQueue */
    private TimerQueueElement prevElement = null;
    
    /** Creates a new instance of TimerQueueElement 
     * @param time the Time for the Runnable
     * @param UID  the UID for the element
     * @param runIt the Runnable to execute.
     */
    public TimerQueueElement(long time, Object UID, Runnable runIt) {
        // The time is an absolute System.currentTimeMillis value, not a delay. For example, now +
        // 5000 runs five seconds later.
        when = time;
        id = UID;
        run = runIt;
    }
    
    /** Gets the time for the element in system time (ms)
     * @return the time the element should be executed in System time (ms)
     */
    public long getTime() {
        return when;
    }
    
    /** Gets the ID for the element
     * @return the ID for the element
     */
    public Object getID() {
        return id;
    }
    
    /** Gets the Runnable to run
     * @return the Runnable to execute
     */
    public Runnable getRunnable() {
        return run;
    }
    
    /** Gets the next element in the queue or null if there isn't one
     * @return the next element in the queue or null if there isn't one
     */
    public TimerQueueElement next() {
        return nextElement;
    }
    
    /** Sets the element in the queue as specified
     * @param next the element following this
     */
    public void setNext(TimerQueueElement next) {
        // This does not update the other element's prev link. The caller must keep both directions
        // consistent while holding the queue's lock.
        nextElement = next;
    }
    
    /** Gets the element in the queue preceding this or null if there isn't one
     * @return the element in the queue preceding this or null
     */
    public TimerQueueElement prev() {
        return prevElement;
    }
    
    /** Sets the element in the queue preceding this to prev
     * @param prev the element in the queue preceding this
     */
    public void setPrev(TimerQueueElement prev) {
        // The time, id and runnable never change after construction. Only the two links are
        // mutable.
        prevElement = prev;
    }
}
