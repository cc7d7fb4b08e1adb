package com.dormelio.jinx;

import com.dormelio.util.TimerResolution;
import com.dormelio.util.log.LogSupport;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs callbacks at set times, on one shared daemon thread.
 */
public class AppointmentScheduler
{
	private static AppointmentScheduler instance = null;

	private final ScheduledThreadPoolExecutor executor;

	private AppointmentScheduler()
	{
		executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory()
		{
			public Thread newThread(Runnable r)
			{
				Thread t = new Thread(r, "AppointmentScheduler");
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static synchronized AppointmentScheduler getInstance()
	{
		if (instance == null)
		{
			instance = new AppointmentScheduler();
		}

		return instance;
	}

	/**
	 * Makes an appointment.
	 *
	 * @param task the callback
	 * @param time when to run it, in milliseconds
	 * @return 0 if the time is already due (nothing is scheduled: the caller goes on at once),
	 *   else the time of the appointment
	 */
	public long schedule(final Runnable task, long time)
	{
		long delay = time - System.currentTimeMillis();

		if (delay <= TimerResolution.get())
		{
			return 0;
		}

		executor.schedule(new Runnable()
		{
			public void run()
			{
				try
				{
					task.run();
				}
				catch (Throwable t)
				{
					LogSupport.exception(AppointmentScheduler.this, "run", t, true);
				}
			}
		}, delay, TimeUnit.MILLISECONDS);

		return time;
	}
}
