package com.dormelio.groupware.agenda;

import com.dormelio.util.event.Operation;
import com.dormelio.util.event.OperationProgressException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Save an agenda to file.
 */
public class SaveAgendaOperation extends Operation
{
    // File to save agenda
    private File file;

    /**
     * Creates a new operation that saves the agenda to its own file.
     *
     * @param agenda the agenda to save
     * @param name   optional operation name
     */
    public SaveAgendaOperation(Agenda agenda, String name)
    {
        this(agenda, null, name);
    }

    /**
     * Creates a new operation.
     *
     * @param agenda agenda to save
     * @param file   the file where the agenda is to be saved
     * @param name   optional operation name
     */
    public SaveAgendaOperation(Agenda agenda, File file,
        String name)
    {
        // Progress size is one step for the definition plus one per file.
        super(agenda, name, agenda.getFileCount()+1);
        this.file = file;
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
        File f = null;
        try {
            Agenda ag = (Agenda)getObject();
            ZipOutputStream out = null;
            try {
                int step = 1;
                File file = this.file;
                // With no explicit file the agenda is saved over its own file.
                if (file == null) {
                    file = ag.getFile();
                }
                // Save to a temporary file. If all goes well, the original
                // agenda file will be replaced with this file after all the
                // content is saved. If the save fails in the middle, the
                // original agenda file will not be changed.
                f = AgendaUtils.createSaveFile(file);
                out = new ZipOutputStream(new BufferedOutputStream(
                    new FileOutputStream(f)));
                checkCanceled();
                setProgressSize(step++);
                // Write agenda definition to "Agenda.ead"
                ZipEntry en = new ZipEntry("Agenda.ead");
                out.putNextEntry(en);
                ag.writeDefinition(out);
                out.closeEntry();
                checkCanceled();
                // Save agenda files
                for (int i=0; i<ag.getFileCount(); i++) {
                    setProgressSize(step++);
                    // Get file info
                    AgendaFile af = ag.getFile(i);
                    // Only the last name element is used. Two files with the same name give a
                    // duplicate entry, which ZipOutputStream rejects with a ZipException, reported
                    // as an OperationProgressException.
                    en = new ZipEntry("Files/"+new File(af.getPath()).getName());
                    out.putNextEntry(en);
                    Agenda.writeFile(out, af);
                    out.closeEntry();
                    checkCanceled();
                }
                out.close();
                setProgressSize(ag.getFileCount()+1);
                checkCanceled();
            }
            catch (IOException ex) {
                System.err.println("IOException saving file "+f);
                ex.printStackTrace();
                throw new OperationProgressException(ex.getMessage());
            }
            finally {
                if (out != null) {
                    try {
                        out.close();
                    }
                    catch (IOException ioex) {
                        // Ignore
                    }
                }
            }
            // The target is deleted first because File.renameTo can fail when the destination
            // exists on some platforms.
            File target = this.file != null ? this.file : ag.getFile();
            if (target.exists() && !target.delete() ) {
                System.err.println("Could not delete original file for replacement: "+target);
                throw new OperationProgressException("Could not delete original file for replacement: "+target);
            }
            // Replace the original file with the file containing the
            // new agenda
            if (!f.renameTo(target))
            {
                System.err.println("Could not rename temporary file "+f+" to original file "+target);
                // The temporary file now holds the only copy of the agenda, so it is kept.
                File saved = f;
                f = null;
                throw new OperationProgressException("Could not rename temporary file "+saved+" to original file "+target);
            }
            // Saving to a new file makes it the agenda's own file, and the agenda counts as
            // unmodified.
            ag.setFile(target);
            ag.setModified(false);
        }
        finally {
            // Removes the temporary file after a failure, unless it holds the only copy of the
            // agenda. After a successful rename f no longer exists, so nothing is deleted.
            if (f != null && f.exists() && !f.delete()) {
                System.err.println("Could not delete temp file");
            }
        }
    }
}
