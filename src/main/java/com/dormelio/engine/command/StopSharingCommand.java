package com.dormelio.engine.command;

/**
 * Command implementation which stops application or screen sharing.
 *
 */
public interface StopSharingCommand extends Command
{
}
