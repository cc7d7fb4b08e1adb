package com.dormelio.engine.command;

import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.CommandNotChairException;
import com.dormelio.engine.CommandNotOnlineException;
import com.dormelio.groupware.ChairProtocol;
import com.dormelio.groupware.module.ApplicationBean;
import com.dormelio.groupware.module.Module;
import com.dormelio.jinx.Client;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEditSupport;

/**
 * Abstract superclass for all engine commands.  This provides the logic needed to
 * support use of each command's {@link #doexecute} method as either a single-use,
 * or as a reusable source implementation for an undo / redo sequence.  The logic
 * needed for enabling undo / redo capable class designation is provided as part of
 * this class by optionally specifying {@link #unexecute} and {@link #reexecute}
 * methods for the implementing subclass.
 *
 */
public abstract class AbstractCommand extends AbstractUndoableEdit
    implements Command
{
    /** The {@link Module} for which this command applies. */
    protected Module                module;
    /** Undo support that posts edits as needed, if configured. */
    private UndoableEditSupport     undoSupport;
    /** Detection of {@link #unexecute} method, to determine if undo supported. */
    private Boolean                 undoable = null;
    /** Detection of {@link #reexecute} method, to determine if redo supported. */
    private Boolean                 redoable = null;

    /**
     * Default constructor that sets the specified module.
     *
     * @param   module
     *          module to which this command applies to
     */
    protected AbstractCommand(Module module)
    {
        this.module = module;
    }

    public void setUndoSupport(UndoableEditSupport undoSupport)
    {
        this.undoSupport = undoSupport;
    }

    /**
     * doexecute runs first, and the edit is posted only if it returns normally, so a failing
     * command is never recorded for undo. When no undo support is set, nothing is posted.
     */
    public final void execute() throws CommandExecutionException
    {
        doexecute();

        if (undoSupport != null)
        {
            undoSupport.postEdit(this);
        }
    }

    /**
     * Use of the <code>canUndo</code> and <code>canRedo</code> methods have
     * been customized to use reflection against the implementing class to
     * determine if these methods have been customized to support the
     * capabilities represented.  If the implementing class does not declare
     * the corresponding method, <code>false</code> is returned.
     */
    public final boolean canUndo()
    {
        // The result is cached after the first call. getDeclaredMethod looks only at the runtime
        // class, so an unexecute override declared in an intermediate superclass is not detected
        // and undo is reported as unsupported. AbstractUndoableEdit's own done or alive state is
        // not consulted.
        if (undoable == null)
        {
            try
            {
                getClass().getDeclaredMethod("unexecute", (Class[]) null);
                undoable = Boolean.TRUE;
            }
            catch (Exception ex)
            {
                undoable = Boolean.FALSE;
            }
        }

        return (undoable);  // auto-unboxed
    }

    /**
     * Undo converts a CommandExecutionException into the unchecked CannotUndoException that the
     * javax.swing.undo framework expects. Unlike AbstractUndoableEdit, it does not call super, so
     * no done or alive state is updated.
     */
    public final void undo() throws CannotUndoException
    {
        try
        {
            unexecute();
        }
        catch (CommandExecutionException ex)
        {
            throw (new CannotUndoException());
        }
    }

    /**
     * Same rules as canUndo, with the check applied to reexecute.
     */
    public final boolean canRedo()
    {
        if (redoable == null)
        {
            try
            {
                getClass().getDeclaredMethod("reexecute", (Class[]) null);
                redoable = Boolean.TRUE;
            }
            catch (Exception ex)
            {
                redoable = Boolean.FALSE;
            }
        }

        return (redoable);  // auto-unboxed
    }

    /**
     * Converts a CommandExecutionException into CannotRedoException, without calling super.
     */
    public final void redo() throws CannotRedoException
    {
        try
        {
            reexecute();
        }
        catch (CommandExecutionException ex)
        {
            throw (new CannotRedoException());
        }
    }

    public final String getPresentationName()
    {
        return (getLocalizedDescription());
    }

    //##########################################################################
    //# Command Execution Override Methods
    //#######################################
    /**
     * Performs command execution.  This is where the implementing subclass
     * provides all of the command logic needed for a basic implementation
     * of the command pattern.  After completion, the command execution has
     * taken place, and the referenced module is in the desired state.
     * <p>
     * The operation represented by this execution must be synchronous, and
     * all of the work should be completed in this method's call stack.
     *
     * @throws  CommandExecutionException
     *          if the command cannot successfully complete for any reason
     */
    protected abstract void doexecute() throws CommandExecutionException;

    /**
     * Optional method that performs the "undo" operation for the command.
     * Override this method to support undo capabilities for the implementing
     * {@link Command} source.  After completion, the command execution has
     * been undone, and the referenced module is in the desired state just
     * prior to the execution this command represents.
     * <p>
     * This undo operation must be synchronous, and all of the work should be
     * completed in this method's call stack.
     *
     * @throws  CommandExecutionException
     *          if the command cannot successfully undo for any reason
     */
    protected void unexecute() throws CommandExecutionException
    {
    }

    /**
     * Optional method that performs the "redo" operation for the command.
     * Override this method to support redo capabilities for the implementing
     * {@link Command} source.  After completion, the command execution has
     * been redone, and the referenced module is in the desired state just
     * after the execution this command represents.
     * <p>
     * This redo operation must be synchronous, and all of the work should be
     * completed in this method's call stack.
     *
     * @throws  CommandExecutionException
     *          if the command cannot successfully redo for any reason
     */
    protected void reexecute() throws CommandExecutionException
    {
    }

    /**
     * Return the localized description for the presentation of this command.
     * By default, a simple empty string is returned.
     */
    protected String getLocalizedDescription()
    {
        return ("");
    }

    //##########################################################################
    //# Utility Methods:
    //#######################################
    /** Validates whether the current user is online to the server. */
    protected boolean isOnline()
    {
        // With no bean or no client, the user counts as online, so validation passes. A playback
        // client always counts as offline.
        ApplicationBean bean = module.getBean();

        if (bean != null)
        {
            Client client = bean.getClient();

            if (client != null)
                return (!client.isPlayback() && client.isConnected());
        }

        return (true);
    }

    /** Throws a {@link CommandNotOnlineException} if the user is not online. */
    protected void validateIsOnline() throws CommandNotOnlineException
    {
        if (!isOnline())
        {
            throw (new CommandNotOnlineException("Not online"));
        }
    }

    /** Validates whether the current user is chair. */
    protected boolean isChair()
    {
        // With no bean or no client, the user counts as chair, so validation passes.
        ApplicationBean bean = module.getBean();

        if (bean != null)
        {
            Client client = bean.getClient();

            if (client != null)
                return (ChairProtocol.getChair(client).isMe());
        }

        return (true);
    }

    /** Throws a {@link CommandNotChairException} if the user is not chair. */
    protected void validateIsChair() throws CommandNotChairException
    {
        if (!isChair())
        {
            throw (new CommandNotChairException("Not a chair"));
        }
    }

    /**
     * Throws a {@link CommandNotOnlineException} or {@link CommandNotChairException}
     * if the user is not online or is not chair, respectively.
     */
    protected void validateIsOnlineAndIsChair() throws CommandExecutionException
    {
        // The online check runs first, so a user who is both offline and not chair receives
        // CommandNotOnlineException.
        validateIsOnline();
        validateIsChair();
    }
}
