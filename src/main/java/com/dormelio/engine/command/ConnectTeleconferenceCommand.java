package com.dormelio.engine.command;

/**
 * Command implementation which can connect the teleconferencing capabilities
 * of the current session.
 * <p>
 * This command must be executed with an {@link ApplicationBean} appropriately
 * configured with a connected client, or an exception will be thrown when
 * {@link #execute} is called.  The underlying teleconferencing module should
 * provide an appropriate user interface for getting any required information
 * from the current user, such as configured default values for the required
 * data.  State and status information should be provided by the teleconferencing
 * module appropriately, as well as prompting the end-user for any data input
 * as needed.
 *
 */
public interface ConnectTeleconferenceCommand extends Command
{
}
