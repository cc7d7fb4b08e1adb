package com.dormelio.groupware;

import com.dormelio.jinx.ClientEvent;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.ClientListener;
import com.dormelio.util.LightweightTimer;

import java.util.Iterator;

/**
 * Utility class used to set and clear a flag on a client's {@link ClientInfo}
 * in response to recent events.  The logic uses a timer associated with each
 * client.  The timer is reset on each activity from the client.
 * <P>
 *
 */
public class ActivityTimer implements ClientListener
{
	ClientList clients;
	/**
	 * Default of 1000 ms. Each activity reads the current value, so a new duration only affects
	 * timers scheduled after the change.
	 */
	long delay = 1000;
	String property;
	String timerProp;

	/**
	 * Timer action to reset the activity flag.
	 */
	private class ResetAction implements Runnable
	{
		private short addr;

		/**
		 * Construct a timer action that will reset an activity flag on a client.
		 *
		 * @param  addr  address of the client whose activity flag is to be reset
		 */
		public ResetAction(short addr)
		{
			this.addr = addr;
		}

		/**
		 * Run the timer.  This is call when the activity timeout for the client
		 * expires.  Clears the activity flag.
		 */
		public void run()
		{
			// The client may have left before the timeout fired; then there is nothing to reset.
			ClientInfo ci = clients.get(addr);
			if(ci != null)
				ci.setProperty(property, false);
		}
	}

	/**
	 * Construct an object used to set and reset an activity flag on a client.
	 * The logic uses a timer associated with each client.  The timer is reset
	 * on each activity from the client.
	 *
	 * @param  cList   list of clients to attach to
	 * @param  prop    name of property to use for activity flag
	 */
	public ActivityTimer(ClientList cList, String prop)
	{
		clients = cList;

		property = prop;
		// The timer is stored on each ClientInfo under this derived key, e.g. "typing" gives
		// "typingTimer", so two ActivityTimers on the same property would share one timer per
		// client.
		timerProp = prop + "Timer";

		// Registered so client removal can cancel pending timers; shutdown undoes this.
		clients.addClientListener(this);
	}

	/**
	 * Shut down this objects controlling associated scheduled timers and client
	 * notifications.
	 */
	public void shutdown()
	{
		// release client notifications

		clients.removeClientListener(this);

		// release any timers

		for(Iterator i=clients.iterator(); i.hasNext(); )
		{
			ClientInfo ci = (ClientInfo)i.next();
			LightweightTimer timer = (LightweightTimer)ci.getProperty(timerProp);
			if(timer != null)
				timer.cancel();
			// Drops each client's stored timer, so a later instance on the same property starts
			// with a fresh one.
			ci.deleteProperty(timerProp);
		}
	}

	/**
	 * Called for each activity from a client.  Resets the activity timer.
	 *
	 * @param  addr  address of the client
	 */
	public void activity(short addr)
	{
		// ignore clients that are not in the client list

		ClientInfo ci = clients.get(addr);
		if(ci == null)
			return;

		// set the activity flag

		ci.setProperty(property, true);

		// (re)start the timer for this client

		LightweightTimer timer = (LightweightTimer)ci.getProperty(timerProp);
		// One timer per client is created lazily and reused. Rescheduling it pushes the reset
		// back, so the flag stays set while activity keeps arriving.
		if(timer == null)
		{
			timer = new LightweightTimer(new ResetAction(addr));
			ci.setProperty(timerProp, timer);
		}

		timer.scheduleIn(delay);
	}

	/**
	 * Change duration of the period before the activity flag is reset.
	 *
	 * @param  duration  new duration in milliseconds
	 */
	public void setDuration(long duration)
	{
		this.delay = duration;
	}

	/**
	 * Get the current duration of the period before the activity flag is reset.
	 *
	 * @return  the current duration in milliseconds
	 */
	public long getDuration()
	{
		return delay;
	}

	/**
	 * Handle client remove for the client list.
	 *
	 * @param  e  ClientEvent for the removed client
	 */
	public void onRemoveClient(ClientEvent e)
	{
		// release timer on ClientInfo

		ClientInfo ci = clients.get(e.getAddress());
		if(ci == null)
			return;

		// Cancelling stops a pending reset from firing for a client that has gone.
		LightweightTimer timer = (LightweightTimer)ci.getProperty(timerProp);
		if(timer != null)
			timer.cancel();
	}

	/** Unused, no-op for this class. */
	public void onAddClient(ClientEvent e)
	{
		// this method intentionally empty, this class does nothing on add
	}
}
