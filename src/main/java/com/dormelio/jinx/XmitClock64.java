/*
 * Tracks the next free transmit time as one atomic count of 2^20 units per millisecond, so
 * schedule can claim slots from several threads with compare-and-set.
 */
package com.dormelio.jinx;

import java.util.concurrent.atomic.AtomicLong;

public final class XmitClock64 extends XmitClock
{
   private static final long COUNTS_PER_SECOND = 1048576000L; // use 20 bits

   private AtomicLong ns;

   protected XmitClock64(final long bps)
   {
      super(bps);
      ns = new AtomicLong(0);
   }

   @Override
   public long getAvailability()
   {
      return ns.get() >> 20;
   }

   @Override
   public long schedule(long now, final int nBytes)
   {
      // For example, 1000 bytes at speed 1000 gives 1048576000 counts, which is 1000 ms.
      long duration = (nBytes * COUNTS_PER_SECOND) / speed;
      now <<= 20;

      long then = ns.get();
      long base = Math.max(now, then) + duration;

      while (!ns.compareAndSet(then, base))
      {
         then = ns.get();
         base = Math.max(now, then) + duration;
      }

      // Returns the start of the claimed slot (the previous value), not its end.
      return then >> 20;
   }
}
