package com.dormelio.groupware.whiteboard.module;

import com.dormelio.engine.CommandContextException;
import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.command.AbstractCommand;
import com.dormelio.engine.command.UnprotectWhiteboardCommand;
import com.dormelio.groupware.module.Module;
import com.dormelio.util.I18n;

/**
 * Implementation of {@link UnprotectWhiteboardCommand}.
 * Causes the whiteboard to be unprotected.
 */
public class UnprotectWhiteboardCmd extends AbstractCommand
        implements UnprotectWhiteboardCommand {

    //  Instance data
    //-------------------------------------------------------------

    private I18n i18n = I18n.create(this);

    /**
     * Construct an instance.
     *
     * @param module the module the command is bound to.
     */
    public UnprotectWhiteboardCmd(Module module) {
        super(module);
    }

    //  Command implementation
    //--------------------------------------------------------------

    /**
     * Executes the command, throwing an exception where appropriate.
     *
     * @throws CommandExecutionException
     *                                        -- Thrown if the command could not be executed.
     */
    public void doexecute()
            throws CommandExecutionException {

        // Runs before the bean is touched, so any exception raised here leaves whiteboard
        // protection unchanged.
        validateIsOnlineAndIsChair();
        // The cast requires the module's bean to be a WhiteboardBean.
        WhiteboardBean bean = (WhiteboardBean) module.getBean();

        // false requests unprotection. A false return means the bean refused. It is reported as a
        // context exception with a fixed message and a localized one.
        if (!bean.protectWhiteboardCmd(false)) {
            throw new CommandContextException(
                    "Cannot unprotect Whiteboard right now",
                    i18n.getString(StringsProperties.UNPROTECTWHITEBOARDCMD_BADCONTEXTCANNOTUNPROTECT));
        }
    }
}
