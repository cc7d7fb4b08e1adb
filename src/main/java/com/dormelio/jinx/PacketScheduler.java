package com.dormelio.jinx;

import com.dormelio.util.PriorityScheduler;
import com.dormelio.util.TimerResolution;
import com.dormelio.util.log.LogSupport;

/**
 *	A <code>PacketScheduler</code> controls the timing of outgoing traffic over a socket.
 *  It is intended to be used in conjunction with a {@link com.dormelio.util.PriorityScheduler PriorityScheduler} to determine
 *  the expected time of completion of packets as they pass through an output queue and are expected to be transmitted
 *  over the socket.
 *  <p>
 *	The timing of packet transmissions are governed by two limits:<br>
 *  <ul>
 *   <li> a configurable maximum bandwidth limit that is imposed on the output of the socket
 *   <li> a no-delay limit that determines whether to allow a packet that exceeds the maximum
 *        bandwidth to skip over the delay.
 *  </ul>
 *  <p>
 *  The delay between outgoing packets always occurs as long as the previous packet has exceeded 
 *  the maximum bandwidth limit.  To keep interactive traffic responsive, the no-delay limit may
 *  be used to prevent packets from triggering a delay.  So if data is sent periodically and it 
 *  is below the no-delay limit, any time it is sent a delay will not be forced on that packet.
 *  This does not mean that the packet is sent right away, rather that it may be send right
 *  away depending on where the packet is in the output queue. 
 *	
 *  <p>Note that this scheduler does not do any sending or even monitor the actual state of the
 *  network system.  Outgoing packet event must be sent to the scheduler through the
 *  <code>processingNotify()</code> method.
 */
public class PacketScheduler implements PriorityScheduler
{
    /**
     * Delays shorter than twice this resolution are dropped in getProcessDelay.
     */
    private long resolution = TimerResolution.get();		// timer resolution
    private long nextPacketTime = 0;
    
    /**
     * bufferSize emulates the network buffer that packets fill between flushes.
     */
    private int bufferSize = 1024;
    private int bufferLeft = bufferSize;
    private int bufferUsed = 0;
    
    private boolean bufferEmpty = true;
    
    private LimitSet limits = null;
    /**
     * This default limit is always at index 0 of the limit set, so setBandwidth changes a limit
     * the set already holds.
     */
    private BandwidthLimit limit = new BandwidthLimit(1000000, true);
    

    /**
     *  Creates an instance of the Packet Scheduler which will use a 1mbps limit by default.
     */
    public PacketScheduler(BandwidthLimit[] limits)
    {
        BandwidthLimit[] lim;
        
        if(limits == null)
        {
            lim = new BandwidthLimit[] { limit };
        }
        else
        {
            // Caller limits are placed after the default limit.
            lim = new BandwidthLimit[limits.length + 1];
            lim[0] = limit;
            System.arraycopy(limits, 0, lim, 1, limits.length);
        }
        
        this.limits = new LimitSet(lim);
    }
    
    public int getBandwidth()
    {
    	return (int)limit.getLimit();
    }
    
    public void setBandwidth(int bps)
    {
    	limit.setLimit(bps);
    }
    
    public int getBufferSize()
    {
    	return bufferSize;
    }

    public void setBufferSize(int size)
    {
        // bufferLeft picks up the new size only at the next flush.
        bufferSize = size;
    }
        
    /** 
     * Returns the size of an object expected to be traversing the outgoing packet queue.
     * @param o the <code>Object</code> to check.
     * @return the size of the object in bytes.
     */
    private int getTransmitSize(Object o)
    {
        if(o instanceof PacketEvent)
        {
            PacketEvent p = (PacketEvent)o;
            try 
            {
                // Each packet counts 10 bytes on top of its content. If reading the content fails,
                // the packet counts as 0 bytes.
                return p.getContent().getSize() + 10;
            }
            catch (Exception e)
            {
                return 0;
            }
        }
        else if(o instanceof ControlPacket)
        {
        	ControlPacket c = (ControlPacket)o;
        	return c.size();
        }
        else if (o instanceof TransmitStatusEvent)
        {
        	// Status events take no buffer space.
        	return 0;
        }
        
        LogSupport.error(this, "processingNotify", "Unknown object type in priority queue: " + o.getClass().getName());
        
        return 0;
    }
    
    /**
     *  Flushes the internal emulation of the network buffer.  This <b>must</b> be called any time a
     *  objects that have been passed to the scheduler are actually flushed out of the queue to the
     *  network.
     */
    public void flush()
    {
        // The bytes actually sent are reported to the limits unless bandwidth control is off. The
        // buffer emulation is then reset to empty.
        if(!DebugFlags.BANDWIDTH_OFF.isEnabled()) limits.actual(bufferUsed);
        
        nextPacketTime = 0;
        
        bufferLeft = bufferSize;
        bufferEmpty = true;
        bufferUsed = 0;
    }
    
    /**
     *  Notifies this scheduler that the object passed to it is begin sent out of the outgoing
     * packet queue onto the network.
     * @param o the <code>Object</code> being queued for sending.
     */
    public void processingNotify(Object o)
    {
        long nBytes = getTransmitSize(o);
        
        bufferUsed += nBytes;
        // This can go negative. The next getProcessDelay then treats the buffer as full.
        bufferLeft -= nBytes;
        bufferEmpty = false;
    }

    /**
     *  Indicates what delay should be imposed on the the object passed to it.  The
     * object may be either a <code>PacketEvent</code> or a {@link com.dormelio.jinx.ControlPacket ControlPacket}. 
     * @param priority the priority of the packet.
     * @param obj the <code>Object</code> about to be queued for sending.
     * @param now the current system time in milliseconds.
     */
    public long getProcessDelay(int priority, Object obj, long now)
    {
        if(DebugFlags.BANDWIDTH_OFF.isEnabled()) return 0;
            
        
        int size = getTransmitSize(obj);
        
        long delay;

        // Priority 0 is never delayed, and it also clears any pending send time.
        if(priority == 0)
        {
            nextPacketTime = 0;
        }
        else
        {
            // A new send time is scheduled only when the emulated buffer is empty or this packet
            // will not fit. Otherwise the packet rides on the current schedule.
            if(bufferEmpty || bufferLeft < size)
            {
                if(nextPacketTime > 0)
                {
                    // Once the pending time has passed it is cleared, so a later call schedules
                    // afresh.
                    if(nextPacketTime <= now) nextPacketTime = 0;
                }
                else
                {
                    // The result is treated as an absolute time in the same clock as now.
                    nextPacketTime = limits.schedule(size);
                }
            }
        }
        
        delay = nextPacketTime - now;
        
        // Delays below two timer ticks, and negative delays, become 0. For example, with a
        // resolution of 10, a delay of 15 is dropped.
        if(delay < resolution * 2)
        {
            nextPacketTime = 0;
            delay = 0;
        }

        
        if(DebugFlags.BANDWIDTH.show() && delay > 0) LogSupport.message(this, "getProcessDelay", "Delay " + delay + "ms");
        return delay;
        
        
        
    }
    
}
