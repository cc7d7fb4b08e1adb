package com.dormelio.groupware.module;

import com.dormelio.groupware.Chair;
import com.dormelio.groupware.ChairProtocol;
import com.dormelio.jinx.ClientInfo;

/**
 * This class implements a wrapper for the {@link ClientInfo} class and adds
 * functions to make it more suitable for use by {@link Module} classes.
 */
public class Participant
{
	/**
	 * Every accessor reads this ClientInfo on each call. Nothing is cached, so results follow the
	 * wrapped object's current values.
	 */
	private ClientInfo info;

	/**
	 * The constructor is kept package-private so that only here we can create
	 * instances.
	 *
	 * @param ci the instance of ClientInfo to wrap.
	 */
	Participant(ClientInfo ci)
	{
		info = ci;
	}

	/**
	 * Return the unique identifier for this participant.
	 *
	 * @return an opaque value unique to this participant.
	 */
	public Object getUID()
	{
		return (info.getAddress());
	}

	/**
	 * Return the user-friendly name of this participant.
	 *
	 * @return the user-friendly name of this participant.
	 */
	public String getName()
	{
		return (info.getDisplayName());
	}

	/**
	 * Return a boolean indicating whether or not this participant is a chair.
	 *
	 * @return true if this participant is a chair of the session.
	 */
	public boolean isChair()
	{
		// The static provider is looked up on every call. Replacing it through initChairProvider
		// therefore changes the answer for existing instances too.
		Chair chair = chairProvider.getChair(info);

		// Chair membership is tested by address, the same value getUID returns.
		return (chair.contains(info.getAddress()));
	}

	/**
	 * Return a boolean indicating whether or not this participant is visible to
	 * others.
	 *
	 * @return true if this participant is visible.
	 */
	public boolean isVisible()
	{
		return (info.isVisible());
	}

	/**
	 * Return the unique opaque identifier for the participant's current group.
	 *
	 * @return the opaque unique value for the current group.
	 */
	public Object getGroupUID()
	{
		return (info.getGroupID());
	}

	/**
	 * Return the wrapped {@link ClientInfo} class.
	 *
	 * @return the wrapped {@link ClientInfo} class.
	 */
	ClientInfo getClientInfo()
	{
		return (info);
	}

	//-------------------------------------------------------------------------

	private static ChairProvider chairProvider = new DefaultChairProvider();

	/**
	 * This method should only be called if necessary to change the default
	 * implementation of how participant chair status is determined.
	 *
	 * @param chrProv the {@link ChairProvider}.
	 */
	static void initChairProvider(ChairProvider chrProv)
	{
		// This replaces the provider for all instances. It must not be null, because isChair
		// dereferences it without a check.
		chairProvider = chrProv;
	}

	/**
	 * A private inner class that implements {@link ChairProvider} that
	 * determines chair status based upon a participant's client list.
	 */
	private static class DefaultChairProvider
		implements ChairProvider
	{
		public Chair getChair(ClientInfo ci)
		{
			// The chair is derived from the client list the participant belongs to, not from the
			// participant alone.
			return (ChairProtocol.getChair(ci.getClientList()));
		}
	}

	//-------------------------------------------------------------------------

	/**
	 * This interface specifies how to provide chair status for participants.
	 */
	interface ChairProvider
	{
		/**
		 * Return an instance of a {@link Chair} appropriate for this
		 * participant.
		 *
		 * @param ci the current instance of this participant.
		 *
		 * @return the Chair that best indicates the status of this participant.
		 */
		public Chair getChair(ClientInfo ci);
	}
}
