package com.dormelio.engine.command;

/**
 * Command implementation which will preview the video input and feedback data
 * which is captured, but not broadcasted out to the group.
 * <p>
 * This command is provided by the video module as part of the
 * {@link ModularApp} interface implementation, normally provided by the engine.
 * As a result, the execution and re/un-execution of this command is not commutative,
 * and is not necessarily supportive of undo / redo operations.  As a result, the
 * ability to toggle this state is the requirement of the {@link ModularApp}
 * implementation, and there is no easily defined mechanism for querying the
 * current state of this feature.
 * <p>
 * The {@link ModularApp} provided with the {@link ApplicationBean} must provide
 * an implementation of the interface updating its user interface state as the
 * video preview is changes.
 *
 */
public interface PreviewVideoCommand extends Command
{
}
