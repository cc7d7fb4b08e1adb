/*
 * Runs a recorded file through the client application on its own thread. The constructor stores
 * the file, the feed list and the size. run turns them into command-line style arguments that
 * point at the local attendee port, then obtains and starts the client app.
 */
package com.dormelio.groupware.module.contentcapture;

import com.dormelio.mediastream.MRFile;
import com.dormelio.thinClient.mrfclient.MRFClientApp;

/**
 * Support class for running MRF files through the MRFClientApp.
 */
class MRFClientThread extends Thread
{
    private MRFClientApp clientApp = null;
    private String feeds;
    private int height;
    private MRFile mrFile;
    private int width;

    public MRFClientThread(MRFile mrFile, String feeds, int width, int height)
    {
        super("MRFClient");
        this.mrFile = mrFile;
        this.feeds = feeds;
        this.width = width;
        this.height = height;
        // As a daemon, this thread does not keep the JVM running by itself.
        setDaemon(true);
        setPriority(MAX_PRIORITY);
    }

    public void shutdown()
    {
        // clientApp is set only in run, so calling shutdown before run has reached getInstance
        // exits nothing.
        if (clientApp != null)
        {
            clientApp.exit(0);
        }
    }

    public void run()
    {
        String args[];
        // An empty feeds string drops the "-feeds" pair; the other arguments are the same in both
        // branches.
        if (feeds.length() != 0)
        {
            args = new String[]{
                    "-host", "localhost", "-port", "" + AttendeeIO.getAttendeePort(), "-path",
                    mrFile.getPath(), "-session", mrFile.getHeader().getRecordingName(), "-date",
                    "" + mrFile.getHeader().getTime(), "-feeds", feeds, "-width", "" + width,
                    "-height", "" + height
            };
        }
        else
        {
            args = new String[]{
                    "-host", "localhost", "-port", "" + AttendeeIO.getAttendeePort(), "-path",
                    mrFile.getPath(), "-session", mrFile.getHeader().getRecordingName(), "-date",
                    "" + mrFile.getHeader().getTime(), "-width", "" + width,
                    "-height", "" + height
            };
        }

        clientApp = MRFClientApp.getInstance(args);
        clientApp.start();
    }
}
