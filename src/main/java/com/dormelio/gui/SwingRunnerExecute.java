/*
 * Implements SwingRunner by handing work to the Swing event dispatch thread through
 * SwingUtilities. Each Runnable is first wrapped in a SwingWrapper, which catches and logs
 * anything the task throws and can log when the task is queued, started and finished.
 */
package com.dormelio.gui;

import com.dormelio.util.SwingRunner;
import com.dormelio.util.UtilDebug;
import com.dormelio.util.log.LogSupport;

import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public class SwingRunnerExecute implements SwingRunner
{
   /**
    * Construction fails with HeadlessException when there is no display, so an instance exists
    * only where Swing can run.
    */
   public SwingRunnerExecute() throws HeadlessException
   {
      // make sure we never run in a headless env
      if (GraphicsEnvironment.isHeadless())
         throw(new HeadlessException());
   }

   public boolean isEventThread()
   {
      return SwingUtilities.isEventDispatchThread();
   }

   public void invokeLater(Runnable r)
   {
      SwingUtilities.invokeLater(new SwingWrapper(r));
   }

   public void invokeAndWait(Runnable r) throws InterruptedException
   {
      // SwingUtilities.invokeAndWait throws an Error if called on the dispatch thread, so on that
      // thread the wrapper is run directly instead.
      Runnable swingWrapper = new SwingWrapper(r);

      // on the event dispatch thread, run immediately instead of waiting
      if (isEventThread())
         swingWrapper.run(); // use event-dispatch thread to process, just call
      else
      {
         try
         {
            SwingUtilities.invokeAndWait(swingWrapper);
         }
         catch (InvocationTargetException ex)
         {
            Throwable cause = ex.getCause();
            // Only an InterruptedException cause reaches the caller; any other cause, or the bare
            // exception if there is no cause, is logged and swallowed.
            if (cause instanceof InterruptedException)
               throw ((InterruptedException) cause);

            if (cause != null)
            {
               LogSupport.exception(this, "invokeAndWait", cause, false, "Processing: " + r);
            }
            else
            {
               LogSupport.exception(this, "invokeAndWait", ex, false, "Processing: " + r);
            }
         }
      }
   }

   public void invokeOnEventThread(Runnable r)
   {
      Runnable swingWrapper = new SwingWrapper(r);

      // On the dispatch thread the task finishes before this returns; elsewhere it is queued and
      // this returns at once.
      if (isEventThread())
         swingWrapper.run(); // use event-dispatch thread to process
      else
         SwingUtilities.invokeLater(swingWrapper); // delayed, but no wait
   }

   private static class SwingWrapper implements Runnable
   {

      Runnable r;
      long     timestamp;

      public SwingWrapper(Runnable r)
      {
         this.r = r;
         // Set at queuing time, so the age printed by toString covers time spent waiting in the
         // queue as well as time running.
         timestamp = System.currentTimeMillis();
         if (UtilDebug.SWING_INVOKE.show())
            LogSupport.message(this, "<init>", "Queuing: " + this);
      }

      public void run()
      {
         try
         {
            if (UtilDebug.SWING_INVOKE.show())
               LogSupport.message(this, "run", "Starting: " + this);
            r.run();
         }
         catch (Throwable t)
         {
            // Any Throwable, including Errors, is logged against the wrapped task and not
            // rethrown.
            LogSupport.exception(r, "run", t, true);
         }
         finally
         {
            if (UtilDebug.SWING_INVOKE.show())
               LogSupport.message(this, "run", "Finished: " + this);
         }
      }

      public String toString()
      {
         return "age=" + (System.currentTimeMillis() - timestamp) + " " + r.getClass().getName() + "@" + System.identityHashCode(r);
      }
   }

   public boolean isEventDispatchThread()
   {
      // Gives the same result as isEventThread.
      return SwingUtilities.isEventDispatchThread();
   }

}
