package com.dormelio.engine.command;

/**
 * Command implementation which can disconnect any currently established
 * teleconferencing connection which is active.
 * <p>
 * This command must be executed with an {@link ApplicationBean} appropriately
 * configured with a connected client, or an exception will be thrown when
 * {@link #execute} is called.  The underlying teleconferencing module should
 * provide an appropriate user interface for informing the user about its
 * disconnection state, or may provide only state and status information through
 * the {@link ModularApp} that is provided with the {@link ApplicationBean}.
 *
 */
public interface DisconnectTeleconferenceCommand extends Command
{
}
