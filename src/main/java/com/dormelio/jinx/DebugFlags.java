package com.dormelio.jinx;

import com.dormelio.util.DebugFlag;

/**
 * The debug flags of the conferencing library. Each is shown or enabled through
 * {@link DebugFlag}.
 */
public final class DebugFlags
{
	/** Traces the asynchronous writes. */
	public static final DebugFlag ASYNC_WRITES = DebugFlag.get("jinx.asyncWrites");

	/** Traces bandwidth settings and delays. */
	public static final DebugFlag BANDWIDTH = DebugFlag.get("jinx.bandwidth");

	/** When enabled, transmissions are not limited to the bandwidth. */
	public static final DebugFlag BANDWIDTH_OFF = DebugFlag.get("jinx.bandwidthOff");

	/** Traces the callers. */
	public static final DebugFlag CALLER = DebugFlag.get("jinx.caller");

	/** Logs the cipher of a connection. */
	public static final DebugFlag CIPHER = DebugFlag.get("jinx.cipher");

	/** Traces the login exchange. */
	public static final DebugFlag CONNECTION = DebugFlag.get("jinx.connection");

	/** Logs the causes of disconnections. */
	public static final DebugFlag DISCONNECTION = DebugFlag.get("jinx.disconnection");

	/** Logs hangups. */
	public static final DebugFlag HANGUP = DebugFlag.get("jinx.hangup");

	/** Traces the messages played back. */
	public static final DebugFlag PLAYBACK = DebugFlag.get("jinx.playback");

	/** Traces property changes. */
	public static final DebugFlag PROPERTIES = DebugFlag.get("jinx.properties");

	private DebugFlags()
	{
	}
}
