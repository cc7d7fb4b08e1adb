package com.dormelio.jinx;

import com.dormelio.util.DebugFlag;

/**
 * Flags that add detail to the log lines of the conferencing library.
 */
public final class LogFlags
{
	/** Adds a connection's statistics to its disconnect and hangup lines. */
	public static final DebugFlag STATS = DebugFlag.get("jinx.log.stats");

	private LogFlags()
	{
	}
}
