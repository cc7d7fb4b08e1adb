package com.dormelio.engine.command;

/**
 * Command implementation which pauses application or screen sharing.
 *
 */
public interface PauseSharingCommand extends Command
{
}
