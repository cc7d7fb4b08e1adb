/*
 * Stand-in for com.apple.mrj.MRJApplicationUtils of Apple's Mac OS Runtime for Java (MRJ), which
 * no registry serves. Only the members the project calls (platform.macos.MacAppUtils). The
 * handlers are handed on to java.awt.Desktop, the JDK's application-menu hooks, where the desktop
 * supports them (Mac OS X); elsewhere no menu calls them.
 */
package com.apple.mrj;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;

/**
 * Registers the handlers of the application menu's About and Quit items.
 */
public final class MRJApplicationUtils
{
	private MRJApplicationUtils()
	{
	}

	public static void registerAboutHandler(final MRJAboutHandler handler)
	{
		if (supports(Desktop.Action.APP_ABOUT))
		{
			Desktop.getDesktop().setAboutHandler(e -> handler.handleAbout());
		}
	}

	public static void registerQuitHandler(final MRJQuitHandler handler)
	{
		if (supports(Desktop.Action.APP_QUIT_HANDLER))
		{
			Desktop.getDesktop().setQuitHandler((e, response) -> {
				// The handler quits on its own (or throws IllegalStateException to refuse), so
				// the desktop's own quit is cancelled either way.
				try
				{
					handler.handleQuit();
				}
				catch (IllegalStateException ex)
				{
					// quit is pending or refused
				}
				response.cancelQuit();
			});
		}
	}

	private static boolean supports(Desktop.Action action)
	{
		return !GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported()
			&& Desktop.getDesktop().isSupported(action);
	}
}
