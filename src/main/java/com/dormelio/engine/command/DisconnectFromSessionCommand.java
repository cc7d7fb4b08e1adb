package com.dormelio.engine.command;

/**
 * Command implementation which can disconnect from the interaction provided by
 * the end-user's session.  This command provides the disconnect behavior which
 * respects the currently configured disconnect mode as selected by the user with
 * the selection returned by {@link ApplicationBean#getDisconnectMode()}.
 * <p>
 * This command must be executed with an {@link ApplicationBean} appropriately
 * configured with a connected client, or an exception will be thrown when
 * {@link #execute} is called.
 * <p>
 * The {@link ModularApp} provided with the {@link ApplicationBean} must provide
 * an implementation of the interface updating its user interface state as the
 * disconnection transitions to completion.
 *
 */
public interface DisconnectFromSessionCommand extends Command
{
}
