package com.dormelio.platform;

import com.dormelio.util.Debug;
import com.dormelio.util.DebugFlag;

/**
 * Holds the "platform" debug flag that gates Platform's manufacture logging. The private
 * constructor prevents instantiation.
 */
public class PlatformDebug {
	public static final DebugFlag GENERAL = Debug.getDebugFlag("platform");

	private PlatformDebug()
	{
	}

}
