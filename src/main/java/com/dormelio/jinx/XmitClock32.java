package com.dormelio.jinx;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sub-second time counts 16 ns ticks, 62,500,000 per second, in the low 26 bits of nano; whole
 * seconds sit in the low 58 bits of secs. Both carry a 6-bit tag in their top bits that advances
 * on each second change, so a reader can tell whether the two words belong together.
 */
public class XmitClock32 extends XmitClock
{
   private static final long NANOS_PER_SECOND = 1000000000L;

   private static final long SECS_VALUE_MASK = 0x03FFFFFFFFFFFFFFL;

   private static final long SECS_TAG_MASK = 0xFC00000000000000L;

   private static final int NANO_VALUE_MASK = 0x03FFFFFF;

   private static final int NANO_TAG_MASK = 0xFC000000;

   private static final int TAG_INC = 0x04000000;

   private static final int MAX_NANO = 62500000;

   private volatile long secs;

   private AtomicInteger nano;

   protected XmitClock32(final long bps)
   {
      super(bps);

      secs = 0;
      nano = new AtomicInteger(0);
   }

   @Override
   public long getAvailability()
   {
      long s = secs;
      int n = nano.get();
      int prev = -1;
      int n_retries = 0;
      int n_yields = 0;

      // Spin until the secs tag matches the nano tag, i.e. secs has caught up with the last nano
      // update. The shifted long sign-extends just as the int tag does, so tags with the top bit
      // set still compare equal.
      for (int tag = n & NANO_TAG_MASK; ((s & SECS_TAG_MASK) >> 32) != tag; tag = n & NANO_TAG_MASK)
      {
         n_retries++;

         if (prev == tag)
         {
            n_yields++;
            Thread.yield();
            prev = -1;
         }
         else
         {
            prev = tag;
         }

         s = secs;
         n = nano.get();
      }

      s &= SECS_VALUE_MASK;
      n &= NANO_VALUE_MASK;
      // 62,500 ticks per millisecond: n = 31,250,000 adds 500 ms.
      return (s * 1000) + (n / (MAX_NANO / 1000));
   }

   /**
    * Computes a new future transmit time given the present time, the packet size, and scheduling
    * bandwidth limit. The new transmit time may be updated using the {@link #push(long, int)}
    * method based on the actual packet size if needed.
    * 
    * @param now the current time in milliseconds
    * @param nBytes the size of the later packet that will be transmitted, in bytes
    * @return the clock time in millisecond for the scheduled transmit
    */
   @Override
   public long schedule(final long now, final int nBytes)
   {
      // Packet time in nanoseconds, e.g. 1000 bytes at speed 1,000,000 gives 1,000,000 ns.
      final int nanos = (int) ((nBytes * NANOS_PER_SECOND) / speed);
      return push(now, nanos);
   }

   /**
    * Pushes the next transmit time into the future. After a transmit is complete, this will adjust
    * the transmit time to use the actual packet size.
    * 
    * @param now the current time in milliseconds
    * @param duration the time taken to send the packet, in nanoseconds
    * @return the clock time in millisecond for the scheduled transmit
    */
   public long push(final long now, final int duration)
   {
      /*
       * The tricky way in which data is stored across both of these variables causes
       * synchronization issues when the seconds increment occurs. This is why this method looks so
       * icky.
       */

      boolean trying;
      // For example 1000 ns becomes (1000 + 8) >> 4 = 63 ticks.
      int delta = (duration + 8) >> 4; // round to nearest 16ns (62.5MHz clock)
      long base_s, ns;
      int base_n, nn;
      int n_retries = 0;
      int n_yields = 0;

      // Splits the millisecond clock into seconds and ticks: now = 12,345 gives ns = 12 and nn =
      // 345 * 62,500 = 21,562,500.
      ns = (now / 1000);
      nn = (int) ((now % 1000) * (MAX_NANO / 1000));

      if (delta == 0)
         delta = 1; // positive values only

      do
      {
         /* Get current info. */

         final long s = secs;
         int n = nano.get();
         final long sv = (s & SECS_VALUE_MASK); // value only
         final int nv = (n & NANO_VALUE_MASK); // value only
         final int tag = (n & NANO_TAG_MASK);
         int ntag = tag, prev = -1;
         boolean inc = false;

         /* If the given time is later than current, base on it. */

         if (ns > sv)
         {
            // The base is whichever of now and the stored time is later, so a slot never begins
            // before the previous one ends.
            base_s = ns;
            base_n = nn;
         }
         else if (ns < sv)
         {
            base_s = sv;
            base_n = nv;
         }
         else
         {
            if (nn > nv)
            {
               base_s = ns;
               base_n = nn;
            }
            else
            {
               base_s = sv;
               base_n = nv;
            }
         }

         /* Add the delta time to the new base. */

         base_n += delta;

         // Passing MAX_NANO rolls into the next second and advances the tag; a base taken from a
         // later second of now also advances it, since secs must then be rewritten.
         if (base_n > MAX_NANO)
         {
            ntag = tag + TAG_INC;
            inc = true;
            base_s = base_s + (base_n / MAX_NANO);
            base_n = base_n % MAX_NANO;
         }
         else if (base_s != sv)
         {
            ntag = tag + TAG_INC;
            inc = true;
         }

         /* Convert to a millisecond number for return value. */

         long base_ms = (base_s * 1000) + (base_n / (MAX_NANO / 1000));

         /* Incorporate tags into each value. */

         base_n |= ntag;
         // The int tag is sign-extended before the shift, so the top 6 bits of secs end up equal
         // to the top 6 bits of nano.
         base_s |= (long) ntag << 32;

         /*
          * If a new second is being crossed, we need to change the tags on the nanosecond value. If
          * the tags don't match, we have to wait until the change is complete and try again.
          */

         if (((s & SECS_TAG_MASK) >> 32) != tag)
         {
            n_retries++;

            if (prev == tag)
            {
               n_yields++;
               Thread.yield();
               prev = -1;
            }
            else
            {
               prev = tag;
            }

            trying = true;
         }
         else
         {
            trying = true;

            /*
             * Update the nanoseconds target. If the counter rolled, then update the secs target as
             * well.
             */

            while (trying)
            {
               // The nano CAS is the commit point. secs is written only afterwards and only by the
               // winner that changed the tag, so readers waiting on the tag never pair new ticks
               // with old seconds.
               if (nano.compareAndSet(n, base_n))
               {
                  if (inc)
                  {
                     secs = base_s;
                  }

                  return base_ms;
               }

               /*
                * If the update failed but high bits match and the new value is still in the future,
                * then just the low bits of the nanoseconds have changed. Update the base with the
                * new value and iterate again. The secs location isn't updated in this condition.
                */

               inc = false;
               n = nano.get();
               n_retries++;

               // If another thread only advanced the ticks under the same tag and adding delta
               // stays within the second, build on its value and retry the CAS; otherwise
               // recompute from the top.
               if (((n & NANO_TAG_MASK) == (base_n & NANO_TAG_MASK))
                     && ((n & NANO_VALUE_MASK) + delta < MAX_NANO))
               {
                  base_n = n + delta;
                  base_ms = ((base_s & SECS_VALUE_MASK) * 1000)
                        + ((base_n & NANO_VALUE_MASK) / (MAX_NANO / 1000));
               }
               else
               {
                  trying = false; // retry from the start
               }
            }
         }
      } while (true);
   }
}
