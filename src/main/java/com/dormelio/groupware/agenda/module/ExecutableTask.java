/*
 * Executes an agenda action or executable on whatever thread runs it. A compound action runs its
 * sub-actions recursively in order. Any other executable has its command name loaded as a class,
 * turned into a command by the conferencing engine, and configured by Actions.setupCommand with
 * the module's bean. The command is executed only if that setup reports success. Each engine
 * failure and unknown class is turned into a localized modal error dialog naming the item, unless
 * suppressErrors is set. Each recursive call has its own try/catch, so a caught failure in one
 * sub-action does not stop the remaining ones.
 */
package com.dormelio.groupware.agenda.module;

import com.dormelio.engine.CommandContextException;
import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.CommandInstantiationException;
import com.dormelio.engine.CommandNotChairException;
import com.dormelio.engine.CommandNotFoundException;
import com.dormelio.engine.CommandNotOnlineException;
import com.dormelio.engine.CommandNotPlaybackException;
import com.dormelio.engine.CommandParameterException;
import com.dormelio.engine.ConferencingEngine;
import com.dormelio.engine.command.Command;
import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaAction;
import com.dormelio.groupware.agenda.AgendaExecutable;
import com.dormelio.groupware.agenda.AgendaUtils;
import com.dormelio.groupware.module.Module;
import com.dormelio.gui.ModalDialog;
import com.dormelio.util.I18n;

import javax.swing.JOptionPane;

/**
 * This class is a task for executing agenda actions.
 */
class ExecutableTask
    implements Runnable
{
    private com.dormelio.groupware.module.Module module;
    private I18n i18n;
    private Agenda agenda;
    private AgendaExecutable executable;
    /**
     * When true, every caught failure below is dropped without a dialog.
     */
    private boolean suppressErrors;

    /**
     * Only stores the arguments; nothing is looked up or executed until run.
     */
    public ExecutableTask(
            Module                        module,
            I18n                          i18n,
            Agenda                        agenda,
            AgendaExecutable              executable,
            boolean                       suppressErrors)
    {
        this.module = module;
        this.i18n = i18n;
        this.agenda = agenda;
        this.executable = executable;
        this.suppressErrors = suppressErrors;
    }

    public void run()
    {
        execute(executable);
    }

    private void execute(AgendaExecutable executable)
    {
        try {
            // Executables that are not AgendaAction, and actions that are not compound, both take
            // the single-command path.
            if(executable instanceof AgendaAction && ((AgendaAction)executable).isCompoundAction()) {
                AgendaAction act = (AgendaAction)executable;

                // Execute the sub-actions
                for(int i = 0; i < act.getActionCount(); i++)
                    execute(act.getAction(i));
            } else {
                // The command name must be a fully qualified class name that Class.forName can
                // load; otherwise the unknown-command dialog is shown.
                Class intf = Class.forName(executable.getCommandName());
                // Engine exceptions from creating, setting up or executing the command are handled
                // by the matching catch blocks below. If setup returns false, nothing runs and no
                // dialog appears here.
                Command cmd = ConferencingEngine.getInstance().newCommand(intf);

                // If the command was set up successfully, execute it
                if(Actions.setupCommand(cmd, executable, (AgendaBean)module.getBean(), i18n))
                    cmd.execute();
            }
        } catch(ClassNotFoundException ex) {
            // Each dialog below is parented on the module's bean and includes the item's short
            // name in its message.
            if(!suppressErrors)
                ModalDialog.showMessageDialog(
                    module.getBean(),
                    i18n.getString(
                        StringsProperties.EXECUTABLETASK_COMMANDUNKNOWNMESSAGE,
                        AgendaUtils.getShortItemName(executable)),
                    i18n.getString(
                        StringsProperties.EXECUTABLETASK_COMMANDUNKNOWNTITLE),
                    JOptionPane.ERROR_MESSAGE);
        } catch(CommandNotFoundException ex) {
            if(!suppressErrors)
                ModalDialog.showMessageDialog(
                    module.getBean(),
                    i18n.getString(
                        StringsProperties.EXECUTABLETASK_COMMANDNOTFOUNDMESSAGE,
                        AgendaUtils.getShortItemName(executable)),
                    i18n.getString(
                        StringsProperties.EXECUTABLETASK_COMMANDNOTFOUNDTITLE),
                    JOptionPane.ERROR_MESSAGE);
        } catch(CommandInstantiationException ex) {
            if(!suppressErrors)
                ModalDialog.showMessageDialog(
                    module.getBean(),
                    i18n.getString(
                        StringsProperties.EXECUTABLETASK_COMMANDCREATIONFAILEDMESSAGE,
                        AgendaUtils.getShortItemName(executable)),
                    i18n.getString(
                        StringsProperties.EXECUTABLETASK_COMMANDCREATIONFAILEDTITLE),
                    JOptionPane.ERROR_MESSAGE);
        } catch(CommandNotOnlineException ex) {
            if(!suppressErrors)
                ModalDialog.showMessageDialog(
                    module.getBean(),
                    i18n.getString(
                        StringsProperties.EXECUTABLETASK_COMMANDNOTONLINEMESSAGE,
                        AgendaUtils.getShortItemName(executable)),
                    i18n.getString(
                        StringsProperties.EXECUTABLETASK_COMMANDNOTONLINETITLE),
                    JOptionPane.ERROR_MESSAGE);
        } catch(CommandNotChairException ex) {
            if(!suppressErrors)
                ModalDialog.showMessageDialog(
                    module.getBean(),
                    i18n.getString(
                        StringsProperties.EXECUTABLETASK_COMMANDNOTCHAIRMESSAGE,
                        AgendaUtils.getShortItemName(executable)),
                    i18n.getString(
                        StringsProperties.EXECUTABLETASK_COMMANDNOTCHAIRTITLE),
                    JOptionPane.ERROR_MESSAGE);
        } catch(CommandNotPlaybackException ex) {
            if(!suppressErrors)
                ModalDialog.showMessageDialog(
                    module.getBean(),
                    i18n.getString(
                        StringsProperties.EXECUTABLETASK_COMMANDNOTPLAYBACKMESSAGE,
                        AgendaUtils.getShortItemName(executable)),
                    i18n.getString(
                        StringsProperties.EXECUTABLETASK_COMMANDNOTPLAYBACKTITLE),
                    JOptionPane.ERROR_MESSAGE);
        } catch(CommandExecutionException ex) {
            // The parameter and context subtypes are handled inside this block by instanceof
            // rather than by their own catch clauses.
            if(!suppressErrors) {
                String msg;
                String dmsg = ex.getDisplayMessage();

                // A null or empty display message gets a subtype-specific text. Any other message
                // is shown through the generic with-reason text, whatever the subtype.
                if(dmsg == null || dmsg.length() == 0) {
                    if(ex instanceof CommandParameterException)
                        msg =
                            i18n.getString(
                                StringsProperties.EXECUTABLETASK_COMMANDPARAMETERBADMESSAGE,
                                AgendaUtils.getShortItemName(executable));
                    else if(ex instanceof CommandContextException)
                        msg =
                            i18n.getString(
                                StringsProperties.EXECUTABLETASK_COMMANDCONTEXTBADMESSAGE,
                                AgendaUtils.getShortItemName(executable));
                    else
                        msg =
                            i18n.getString(
                                StringsProperties.EXECUTABLETASK_COMMANDFAILEDMESSAGE,
                                AgendaUtils.getShortItemName(executable));
                } else {
                    msg =
                        i18n.getString(
                            StringsProperties.EXECUTABLETASK_COMMANDFAILEDWITHREASONMESSAGE,
                            AgendaUtils.getShortItemName(executable), dmsg);
                }

                String title;

                // The title follows the subtype even when the message came from the display
                // message. A CommandParameterException carrying a display message gets the
                // with-reason text under the parameter title.
                if(ex instanceof CommandParameterException)
                    title =
                        i18n.getString(
                            StringsProperties.EXECUTABLETASK_COMMANDPARAMETERBADTITLE);
                else if(ex instanceof CommandContextException)
                    title =
                        i18n.getString(
                            StringsProperties.EXECUTABLETASK_COMMANDCONTEXTBADTITLE);
                else
                    title =
                        i18n.getString(
                            StringsProperties.EXECUTABLETASK_COMMANDFAILEDTITLE);

                ModalDialog.showMessageDialog(module.getBean(), msg, title, JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
