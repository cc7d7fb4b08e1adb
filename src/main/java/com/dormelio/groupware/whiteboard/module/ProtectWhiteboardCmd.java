/*
 * Asks the module's WhiteboardBean to protect the whiteboard once the caller is confirmed online
 * and chair, and turns a refused request into a CommandContextException instead of returning
 * quietly.
 */
package com.dormelio.groupware.whiteboard.module;

import com.dormelio.engine.CommandContextException;
import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.command.AbstractCommand;
import com.dormelio.engine.command.ProtectWhiteboardCommand;
import com.dormelio.groupware.module.Module;
import com.dormelio.util.I18n;

/**
 * Command that protects the whiteboard.
 */
public class ProtectWhiteboardCmd
                 extends AbstractCommand
                 implements ProtectWhiteboardCommand
{
    private I18n i18n = I18n.create(this);

    public ProtectWhiteboardCmd(Module module)
    {
        super(module);
    }

    public void doexecute() throws CommandExecutionException
    {
        // Must be online and chair before protection is attempted.
        validateIsOnlineAndIsChair();
        // The cast assumes the module's bean is a WhiteboardBean; a bean of another type fails
        // here with ClassCastException before protection is requested.
        WhiteboardBean bean = (WhiteboardBean)module.getBean();
        // A false result becomes a context error.
        if(!bean.protectWhiteboardCmd(true))
        {
            // The exception carries a fixed English message plus a localized one looked up by the
            // StringsProperties key.
            throw new CommandContextException("Cannot protect Whiteboard right now",
                                              i18n.getString(StringsProperties.PROTECTWHITEBOARDCMD_BADCONTEXTCANNOTPROTECT));
        }
    }
}
