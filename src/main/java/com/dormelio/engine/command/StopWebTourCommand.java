package com.dormelio.engine.command;

/**
 * Command implementation which stops the web tour.
 *
 */
public interface StopWebTourCommand extends Command
{
}
