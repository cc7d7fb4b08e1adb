package com.dormelio.platform;

import com.dormelio.util.Debug;
import com.dormelio.util.DebugFlag;

/**
 * Holds the "platform" debug flag that gates Platform's manufacture logging. The private
 * constructor prevents instantiation.
 */
public class PlatformDebug {
	public static final DebugFlag GENERAL = Debug.getDebugFlag("platform");
	/** Makes WindowsPlatform.usingScreenReader report that a screen reader runs. */
	public static final DebugFlag PRETEND_USING_SCREEN_READER = Debug.getDebugFlag("platform.pretendScreenReader");

	private PlatformDebug()
	{
	}

}
