/*
 * Stand-in for com.apple.mrj.MRJAboutHandler of Apple's Mac OS Runtime for Java (MRJ), which no
 * registry serves. Only the member the project calls (platform.macos.MacAppUtils).
 */
package com.apple.mrj;

/**
 * Receives the "About" item of the application menu.
 */
public interface MRJAboutHandler
{
	public void handleAbout();
}
