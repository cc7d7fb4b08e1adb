/*
 * Loads an agenda into a fresh temporary cache folder: it reads the definition, opens the agenda
 * file as a ZIP, extracts each listed file's "Files/<path>" entry into cache/Files, and points
 * that agenda file at its extracted copy. Files with no entry are dropped from the agenda.
 * Cancellation is checked between steps. On cancellation or an I/O error the cache is deleted and
 * the error is passed on; the agenda is marked loaded only after every step succeeds.
 */
package com.dormelio.groupware.agenda;

import com.dormelio.util.event.Operation;
import com.dormelio.util.event.OperationCanceledException;
import com.dormelio.util.event.OperationProgressException;
import com.dormelio.util.log.LogSupport;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Load an agenda from file.
 */
public class LoadAgendaOperation extends Operation
{
    /**
     * Creates a new operation.
     *
     * @param agenda the agenda to load
     * @param name   optional operation name
     */
    public LoadAgendaOperation(Agenda agenda, String name)
    {
        super(agenda, name);
    }

    /**
     * Performs the load operation. Does nothing if the agenda is already
     * loaded.
     *
     * @throws OperationProgressException if there is a problem performing the
     *                                    operation
     */
    @Override
    protected void perform() throws OperationProgressException
    {
        Agenda ag = (Agenda)getObject();
        // Returning here creates no cache folder, so loading twice is harmless.
        if (ag.isLoaded()) {
            // Already loaded
            return;
        }
        File cache = null;
        try {
            // Create cache folder
            String name = AgendaUtils.filterFileName(ag.getName());
            // filterFileName keeps only letters and digits, so a name "Q3 review!" gives the
            // prefix "plan-Q3review"; if that folder exists, "plan-Q3review2", "plan-Q3review3"
            // and so on are tried.
            cache = AgendaUtils.createTempDirectory("plan-"+name);
            cache.deleteOnExit();
            checkCanceled();
            File file = ag.getFile();
            // An agenda with no file still gets an empty cache and is marked loaded below.
            if (file != null) {
                // Load the agenda definition
                ag.readDefinitionFromFile();
                checkCanceled();
                ZipFile zf = null;
                BufferedInputStream in = null;
                try {
                    // Load content of agenda files
                    zf = new ZipFile(file, ZipFile.OPEN_READ);
                    // Create "Files" folder
                    File filesCache = new File(cache, "Files");
                    if (!filesCache.exists()) {
                        filesCache.mkdir();
                        filesCache.deleteOnExit();
                    }
                    // Process agenda files
                    AgendaFile[] files = ag.getFiles();
                    setSize(files.length);
                    for (int i=0; i<files.length; i++) {
                        AgendaFile af = files[i];
                        // Progress runs from 1 to files.length, matching the size set above.
                        setProgressSize(i+1);
                        checkCanceled();
                        // ZIP entry names always use '/', so the prefix is joined with '/' rather
                        // than the native separator.
                        ZipEntry e = zf.getEntry("Files/"+af.getPath());
                        // A missing entry drops the file from the agenda instead of failing the
                        // whole load.
                        if (e == null) {
                            // File does not exist?
                            ag.removeFile(af);
                        }
                        else {
                            in = new BufferedInputStream(zf.getInputStream(e));
                            // Extract to cache
                            File f = new File(filesCache, af.getPath());
                            // The separator is appended so a sibling folder such as "Files2"
                            // cannot pass the prefix test; a path like "../x" resolves outside
                            // filesCache and raises an IOException, which deletes the cache.
                            String base = filesCache.getCanonicalPath();
                            if (!base.endsWith(File.separator)) {
                                base = base + File.separator;
                            }
                            if (!f.getCanonicalPath().startsWith(base)) {
                                throw new IOException("Invalid agenda file path "+af.getPath());
                            }
                            Agenda.readFile(in, f);
                            f.deleteOnExit();
                            // Later reads of this item use the extracted copy, and its size comes
                            // from the bytes actually written.
                            af.setPath(f.getAbsolutePath());
                            af.setSize(f.length());
                            // Closing and clearing the stream per entry keeps the finally block
                            // from closing it twice.
                            in.close();
                            in = null;
                        }
                    }
                }
                finally {
                    // Closes a stream left open when extraction stops partway.
                    if (in != null) {
                        try {
                            in.close();
                        }
                        catch (IOException ex) {
                            // Ignore
                        }
                    }
                    if (zf != null) {
                        try {
                            zf.close();
                        }
                        catch (IOException ex) {
                            // Ignore
                        }
                    }
                }
                checkCanceled();
            }
            // Set agenda cache
            ag.setCache(cache);
            // Reached only after all steps succeed, so a failed load leaves the agenda not loaded.
            ag.setLoaded(true);
            ag.setModified(false);
        }
        catch (OperationCanceledException ex) {
            // Clean up any changes made to the agenda
            if (cache != null && cache.exists()) {
                AgendaUtils.deleteRecursively(cache);
            }
            throw ex;
        }
        catch (IOException ex) {
            // Clean up any changes made to the agenda
            if (cache != null && cache.exists()) {
                AgendaUtils.deleteRecursively(cache);
            }
            LogSupport.error(this, "perform", ex.getMessage());
            // The cause is logged and rethrown with only its message.
            throw new OperationProgressException(ex.getMessage());
        }
    }
}
