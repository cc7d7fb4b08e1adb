/*
 * Stand-in for com.apple.mrj.MRJQuitHandler of Apple's Mac OS Runtime for Java (MRJ), which no
 * registry serves. Only the member the project calls (platform.macos.MacAppUtils).
 */
package com.apple.mrj;

/**
 * Receives the "Quit" item of the application menu.
 */
public interface MRJQuitHandler
{
	public void handleQuit();
}
