package com.dormelio.groupware.agenda;

import com.dormelio.util.event.Operation;
import com.dormelio.util.event.OperationProgressException;
import com.dormelio.util.log.LogSupport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Save an agenda as a text file.
 */
public class SaveAgendaTextOperation extends Operation
{
    /**
     * Whether compound actions should have their contents expanded in the
     * generated text.  Default is false.
     */
    private boolean expandCompoundActions = false;

    // File to save agenda
    private File file;

    /**
     * Creates a new operation.
     *
     * @param agenda agenda to save
     * @param file   the file where the agenda is to be saved
     * @param name   optional operation name
     */
    public SaveAgendaTextOperation(Agenda agenda, File file, String name)
    {
        // Written in a single step, so the progress size is 1.
        super(agenda, name, 1L);
        this.file = file;
    }

    /**
     * Sets whether compound actions should have their contents expanded in the
     * generated text.
     *
     * @param expandCompoundActions Whether to expand compound actions
     */
    public void setExpandCompoundActions(boolean expandCompoundActions)
    {
        // perform reads this flag when it runs, so it must be set before the operation executes.
        this.expandCompoundActions = expandCompoundActions;
    }

    /**
     * Performs the save operation.
     *
     * @throws OperationProgressException if there is a problem performing the
     *                                    operation
     */
    @Override
    protected void perform() throws OperationProgressException
    {
        BufferedWriter out = null;
        try {
            // FileWriter overwrites the file and uses the platform default charset.
            out = new BufferedWriter(new FileWriter(file));
            Agenda ag = (Agenda)getObject();
            ag.writeDefinitionAsText(out, expandCompoundActions);
            out.close();
        }
        catch (IOException ex) {
            LogSupport.error(this, "perform", ex.getMessage());
            throw new OperationProgressException(ex.getMessage());
        }
        finally {
            if (out != null) {
                try {
                    // Closes the writer after a failure; exceptions from this close are ignored.
                    out.close();
                }
                catch (IOException ex) {
                    // Ignore
                }
            }
        }
    }
}
