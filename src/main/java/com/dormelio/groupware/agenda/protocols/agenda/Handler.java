package com.dormelio.groupware.agenda.protocols.agenda;

import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaFile;
import com.dormelio.groupware.agenda.AgendaLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;

/**
 * The handler of the "agenda" URL protocol, which names a file embedded in
 * an open agenda: <CODE>agenda://&lt;agenda id&gt;/files/&lt;file name&gt;</CODE>,
 * with the name form-encoded in UTF-8. The agenda is looked up among the
 * agendas of every library by its ID, and the file by its name.
 */
public class Handler extends URLStreamHandler
{
    /** The path prefix of embedded files. */
    private static final String FILES_PATH = "/files/";

    @Override
    protected URLConnection openConnection(URL u) throws IOException
    {
        return new AgendaURLConnection(u);
    }

    /**
     * Finds the embedded file that the URL names.
     *
     * @param u an agenda URL
     * @return the file on disk
     * @throws IOException if the URL is malformed or names no open agenda or
     * no file of it
     */
    static File resolve(URL u) throws IOException
    {
        int id;
        try {
            id = Integer.parseInt(u.getHost());
        } catch (NumberFormatException ex) {
            throw new FileNotFoundException("Invalid agenda ID in " + u);
        }

        Agenda ag = AgendaLibrary.getAgendaByIDFromAnySession(id);
        if (ag == null) {
            throw new FileNotFoundException("No open agenda with ID " + id);
        }

        String path = u.getPath();
        if (path == null || !path.startsWith(FILES_PATH) || path.length() == FILES_PATH.length()) {
            throw new FileNotFoundException("Not an agenda file URL: " + u);
        }
        String name = URLDecoder.decode(path.substring(FILES_PATH.length()), "UTF-8");

        AgendaFile af = ag.getFileByName(name);
        if (af == null || af.getPath() == null) {
            throw new FileNotFoundException("Agenda " + ag.getName() + " has no file " + name);
        }
        return new File(af.getPath());
    }

    /**
     * A connection that reads an embedded agenda file.
     */
    private static class AgendaURLConnection extends URLConnection
    {
        private File file;

        AgendaURLConnection(URL u)
        {
            super(u);
        }

        @Override
        public void connect() throws IOException
        {
            if (!connected) {
                file = resolve(url);
                connected = true;
            }
        }

        @Override
        public InputStream getInputStream() throws IOException
        {
            connect();
            return new FileInputStream(file);
        }
    }
}
