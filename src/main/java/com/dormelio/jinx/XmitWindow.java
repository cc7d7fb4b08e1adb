/*
 * Flow-control window that bounds bytes sent but not yet acknowledged. xmit adds bytes and reports
 * the window closed once sent reaches size. ack subtracts bytes and moves size toward the acked
 * byte rate scaled to msec, clamped to [min, max]. The listener is told about closing and opening
 * through doNotify, which is called outside the synchronized blocks.
 */
package com.dormelio.jinx;

import com.dormelio.util.DebugFlag;
import com.dormelio.util.log.LogSupport;

public class XmitWindow
{
   private int min;

   private int max;

   private long msec;

   private int size;

   private int sent;

   private long last;

   private volatile XmitWindowListener listener;

   private Object context;

   private DebugFlag trace;

   public XmitWindow(final long msec, final int min, final int max)
   {
      last = -1;
      listener = null;
      context = null;

      this.min = min;
      this.max = max;
      this.msec = msec;
      // The starting size is weighted toward min: min 1000 and max 4000 give 2000.
      size = (min + min + max) / 3;
      sent = 0;
   }

   public void setListener(final XmitWindowListener lst, final Object ctxt)
   {
      listener = lst;
      context = ctxt;
   }

   public void setTraceFlag(final DebugFlag trace)
   {
      this.trace = trace;
   }

   public boolean xmit(final int nBytes)
   {
      if (trace != null && trace.show())
         LogSupport.message(this, "xmit", "Xmit " + nBytes + " (sent=" + (sent + nBytes) + ")");

      boolean closed;

      synchronized (this)
      {
         sent += nBytes;

         if (last < 0)
            last = System.currentTimeMillis();

         closed = sent >= size;
      }

      // xmit notifies on every send while the window is closed, not only on the transition; ack
      // notifies only on changes.
      if (closed)
         doNotify(closed);

      return !closed;
   }

   public boolean ack(final int nBytes)
   {
      final long now = System.currentTimeMillis();
      final long interval = Math.max(1, now - last);
      final boolean was;
      boolean closed;

      if (trace != null && trace.show())
         LogSupport.message(this, "ack", "Ack  " + nBytes + " (sent=" + (sent - nBytes) + ")");

      synchronized (this)
      {
         was = sent >= size;
         sent -= nBytes;

         // If more bytes are acknowledged than were sent, sent is clamped to 0 and the timing
         // start is cleared, so the next xmit restarts it.
         if (sent <= 0)
         {
            sent = 0;
            last = -1;
         }
         else
         {
            last = now;
         }

         // For example, msec 100 with 5000 bytes acked over 250 ms gives 2000. That value is
         // clamped to [min, max] and then averaged with the old size, so 3000 becomes 2500.
         int computed = (int) ((msec * nBytes) / interval);
         computed = Math.min(Math.max(computed, min), max);

         size = (size + computed) / 2;

         closed = sent >= size;
      }

      if (was != closed)
      {
         doNotify(closed);
      }

      return !closed;
   }

   public boolean isOpen()
   {
      return sent < size;
   }

   public int getWindowSize()
   {
      return size;
   }

   public int getSent()
   {
      return sent;
   }

   /**
    * size keeps its learned value, and no listener is notified even if the window reopens.
    */
   public void reset()
   {
      sent = 0;
      last = -1;
   }

   private void doNotify(final boolean closed)
   {
      final Object ctx = context;
      final XmitWindowListener lst = listener;
      final DebugFlag t = trace;

      if (t != null && t.show())
         LogSupport.message(this, "doNotify", "Xmit window " + (closed ? "closed" : "opened") + "("
               + size + "," + ctx + ")");

      if (lst == null)
         return;

      if (closed)
      {
         lst.xmitWindowClosed(this, ctx);
      }
      else
      {
         lst.xmitWindowOpened(this, ctx);
      }
   }
}
