package com.dormelio.engine.command;

import com.dormelio.engine.CommandExecutionException;

import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

/**
 * An action that a module carries out on request (for example from an agenda item). The
 * engine creates commands through {@link com.dormelio.engine.ConferencingEngine#newCommand}.
 */
public interface Command extends UndoableEdit
{
    /**
     * Sets where the command posts itself as an undoable edit once it has run.
     *
     * @param undoSupport the undo support, or null
     */
    void setUndoSupport(UndoableEditSupport undoSupport);

    /**
     * Runs the command.
     *
     * @throws CommandExecutionException if the command fails
     */
    void execute() throws CommandExecutionException;
}
