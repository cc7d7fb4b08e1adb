/*
 * Checks a quiz file reference and passes it to the module's quiz bean for remote loading. setFile
 * must be called before execution. doexecute first calls validateIsOnlineAndIsChair, then rejects
 * an empty reference, an unparsable URL or a protocol other than agenda, http, ftp or https, each
 * with a CommandParameterException carrying a localized message. The bean receives the string only
 * after every check passes.
 */
package com.dormelio.groupware.quiz.module;

import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.CommandParameterException;
import com.dormelio.engine.command.AbstractCommand;
import com.dormelio.engine.command.LoadQuizCommand;
import com.dormelio.groupware.module.Module;
import com.dormelio.util.I18n;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The LoadQuiz command implementation class.
 */
public class LoadQuizCmd
    extends AbstractCommand
    implements LoadQuizCommand
{
    /**
     * Stays null until setFile is called; null and empty strings both fail the first check in
     * doexecute.
     */
    private String fileURL = null;
    private I18n i18n = I18n.create(this);

    /**
     * Constructs the command with the specified module.
     *
     * @param mod the parent module
     */
    public LoadQuizCmd(Module mod) {
        super(mod);
    }

    /**
     * Set the quiz file reference.
     *
     * @param fileURL the file reference
     */
    public void setFile(String fileURL) {
        this.fileURL = fileURL;
    }

    /**
     * Execute the quiz load command.
     *
     * @exception CommandExecutionException when the command cannot be run
     */
    @Override
    protected void doexecute() throws CommandExecutionException {
        validateIsOnlineAndIsChair();

        if ( fileURL == null || fileURL.length() == 0) {
            throw new CommandParameterException("The file reference must be set",
                    i18n.getString(
                    StringsProperties.LOADQUIZCMD_BADPARAMFILENOTSET));
        }

        try {
            URL u = new URL(fileURL);
            String proto = u.getProtocol().toLowerCase();

            if (!proto.equals("agenda") &&
                !proto.equals("http") &&
                !proto.equals("ftp") &&
                !proto.equals("https")) {

                throw new CommandParameterException("Disallowed URL: "+fileURL,
                        i18n.getString(
                        StringsProperties.LOADQUIZCMD_BADPARAMURLNOTSUPPORTED,
                        fileURL));
            }
        } catch (MalformedURLException mfe) {
            // Reached when java.net.URL cannot parse the string, for example a bare path with no
            // scheme.
            throw new CommandParameterException("Invalid URL: "+fileURL,
                        i18n.getString(
                        StringsProperties.LOADQUIZCMD_BADPARAMINVALIDURL,
                        fileURL));
        }

        // The cast throws ClassCastException if the module's bean is not a QuizBean.
        QuizBean bean = (QuizBean) module.getBean();

        bean.loadRemotely(fileURL);
    }
}
