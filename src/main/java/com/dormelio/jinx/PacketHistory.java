/*
 * Records the most recent packets in a fixed ring of reusable entries, 64 by default, and logs
 * them oldest first on request. Each add advances latest, overwrites that slot in place and, once
 * the ring is full, pushes oldest forward so the oldest record is dropped. dump walks from oldest
 * to latest, splitting the walk in two when the range wraps past the end of the array.
 */
package com.dormelio.jinx;

import com.dormelio.util.log.LogSupport;

public class PacketHistory
{
    static class HistoryEntry
    {
        public short from;
        public short to;
        public short grp;
        public byte pri;
        public int len;
        public byte id;
        public short left;
        public byte chnl;
        public byte cmd;
        
        public void set(
            short from,
            short to,
            short grp,
            byte pri,
            int len,
            byte id,
            short left,
            byte chnl,
            byte cmd)
        {
            this.from = from;
            this.to = to;
            this.grp = grp;
            this.pri = pri;
            this.len = len;
            this.id = id;
            this.left = left;
            this.chnl = chnl;
            this.cmd = cmd;
        }
        
        public String toString()
        {
            return from + "->" + to + "(" + JinxPriority.getPriorityName(pri) + "," + grp + ")[" + id + "/" + left + "] " +
                "channel " + chnl + ", cmd " + cmd + ", " + len + " bytes";
        }
    }
    
    private HistoryEntry[] history;
    private int size;
    
    /**
     * Both are -1 until the first add; afterwards they hold array indexes of the oldest and newest
     * stored entries.
     */
    private int oldest = -1;
    private int latest = -1;
    
    public PacketHistory()
    {
        this(64);
    }
    
    public PacketHistory(int size)
    {
        this.size = size;
        history = new HistoryEntry[size];
        // Entries are allocated once here and overwritten by set, so adding a packet creates no
        // objects.
        for(int i = 0; i < size; ) history[i++] = new HistoryEntry();
    }
    
    public void add(PacketEvent e, byte id, short left, byte chnl, byte cmd)
    {
        add(e.getSourceAddress(), e.getDestinationAddress(), e.getGroupID(), e.getPriority(), e.getContent().getSize(), id, left, chnl, cmd);
    }
        
    public void add(
            short from,  
            short to,  
            short grp,  
            byte pri,  
            int len,  
            byte id,  
            short left,  
            byte chnl,  
            byte cmd) 
    {
        if(++latest == size) latest = 0;
        history[latest].set(from, to, grp, pri, len, id, left, chnl, cmd);
        
        // Landing on oldest means the ring was full; e.g. with size 3 after three adds (oldest 0,
        // latest 2), the fourth add sets latest to 0 and oldest to 1.
        if(latest == oldest)
        {
            if(++oldest == size) oldest = 0;
        }
        else if(oldest < 0)
        {
            oldest = latest;
        }
    }
    
    public void dump()
    {
        // latest below zero means nothing has been added yet.
        if(latest < 0) return;
        
        // Wrapped case: with size 3, oldest 1 and latest 0, this logs slots 1 and 2 and then slot
        // 0.
        if(latest < oldest)
        {
            for(int i = oldest; i < size; i++)
                com.dormelio.util.log.LogSupport.message("    " + history[i]);
            
            for(int i = 0; i <= latest; i++)
                com.dormelio.util.log.LogSupport.message("    " + history[i]);
        }
        else
        {
            for(int i = oldest; i <= latest; i++)
                com.dormelio.util.log.LogSupport.message("    " + history[i]);
        }
        
    }
}
