/*
 * Paces transmissions against a set of bandwidth limits. schedule asks the LimitSet when nBytes
 * may go. If the wait is short, it records the usage at once and returns 0. Otherwise it books an
 * appointment with AppointmentScheduler, and callback runs when that appointment fires. immediate
 * records a send made outside the schedule and marks any pending appointment as preempted. The
 * next schedule then stores a reschedule time instead of booking a second appointment, and
 * onAppointment books that time. All state is guarded by lock, and the callback runs outside it.
 */
package com.dormelio.jinx;

import com.dormelio.util.TimerResolution;
import com.dormelio.util.log.LogSupport;

public class XmitScheduler
{
   public static final int NO_MAXIMUM = -1;

   private long resolution; // platform timing resolution
   private Object lock; // scheduler synchr.
   private Runnable callback; // give it when ready
   private AppointmentScheduler scheduler; // schedules actions
   private Runnable appointment; // internal callback
   private long callbackAt; // when next scheduled callback
   private String callbackBy; // what the above pertains to for debug
   private long rescheduleAt; // when to reschedule
   private String rescheduleBy; // what the above pertains to for debug
   private boolean preempted; // true if a schedule was cancelled
   private LimitSet limits; // ensemble of limits to use

   public XmitScheduler(final Runnable callback, final BandwidthLimit[] limits)
   {
      resolution = TimerResolution.get();
      lock = new Object();

      this.callback = callback;
      this.limits = new LimitSet(limits);

      scheduler = AppointmentScheduler.getInstance();
      callbackAt = -1;
      callbackBy = null;
      rescheduleAt = -1;
      rescheduleBy = null;
      preempted = false;

      appointment = new Runnable()
      {
         public void run()
         {
            onAppointment();
         }
      };
   }

   public long schedule(final int nBytes, final int limit, final String by, final long now)
   {
      long schedAt = 0;

      // With bandwidth pacing switched off, every send may go at once and no usage is recorded.
      if (DebugFlags.BANDWIDTH_OFF.isEnabled())
         return 0;

      synchronized (lock)
      {
         // At most one appointment may be outstanding; a second schedule is allowed only after
         // immediate() has preempted the pending one.
         if (callbackAt > 0 && !preempted)
         {
            throw new IllegalStateException("Schedule I/O when one is already scheduled by "
                  + callbackBy);
         }

         long time = limits.schedule(now, nBytes);

         // limit caps the wait: with now 1000, a limit time of 1500 and limit 200, time becomes
         // 1200.
         if (limit > 0 && time > now + limit)
         {
            time = now + limit;
         }

         long delay = time - now;

         // Waits within two timer ticks are not worth an appointment: with resolution 15, a delay
         // of 30 means send now.
         if (delay <= 2 * resolution)
         {
            schedAt = 0;
         }
         else if (preempted)
         {
            // An appointment is still pending, so none is booked; when it fires, onAppointment
            // books this time instead.
            rescheduleAt = time;
            rescheduleBy = by;
            preempted = false;
            schedAt = rescheduleAt;
         }
         else
         {
            schedAt = scheduler.schedule(appointment, time);

            // A zero result means no appointment was booked, and the code falls through to record
            // usage immediately.
            if (schedAt > 0)
            {
               callbackAt = schedAt;
               callbackBy = by;
            }
         }

         if (schedAt == 0)
         {
            complete(now, nBytes);
         }
      }

      return schedAt;
   }

   public void complete(final long now, final int actual)
   {
      synchronized (lock)
      {
         limits.actual(now, actual);
      }
   }

   public void immediate(final long now, final int actual)
   {
      synchronized (lock)
      {
         limits.actual(now, actual);

         if (callbackAt > 0)
         {
            // Any earlier reschedule is discarded; the pending appointment will fire without
            // notifying unless schedule stores a new time.
            preempted = true;
            rescheduleAt = -1;
            rescheduleBy = null;
         }
      }
   }

   private void onAppointment()
   {
      boolean doNotify = false;

      synchronized (lock)
      {
         callbackAt = -1;
         callbackBy = null;

         // A preempting schedule left a time; the appointment is booked again, and the callback
         // runs now only if the scheduler declines to book.
         if (rescheduleAt > 0)
         {
            long at = rescheduleAt;
            String by = rescheduleBy;
            rescheduleAt = -1;
            rescheduleBy = null;
            if ((at = scheduler.schedule(appointment, at)) == 0)
            {
               doNotify = true;
            }
            else
            {
               callbackAt = at;
               callbackBy = by;
            }
         }
         else if (!preempted)
         {
            doNotify = true;
         }

         preempted = false;
      }

      // The callback runs after the lock is released, so other threads are not held on it while
      // the callback works.
      if (doNotify)
         doCallback();
   }

   private void doCallback()
   {
      try
      {
         callback.run();
      }
      catch (final Throwable t)
      {
         LogSupport.exception(this, "doCallback", t, true);
      }
   }
}
