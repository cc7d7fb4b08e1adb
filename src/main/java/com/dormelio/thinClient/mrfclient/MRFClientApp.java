package com.dormelio.thinClient.mrfclient;

/**
 * The session recorder's launcher: reads its options and runs an MRFTranscriber that connects to
 * the attendee port and writes the feeds into a recording.
 * <p>
 * Options: -host NAME -port N -path FILE.mrf [-session NAME] [-date MS] [-feeds a,b,...]
 * [-width W] [-height H]. The feeds are named as MRFFeed.getFeedsName gives them; without
 * -feeds every feed is recorded.
 */
public class MRFClientApp
{
    private static MRFClientApp instance = null;

    private String host = "localhost";
    private String port = null;
    private String path = null;
    private String session = "";
    private long date = System.currentTimeMillis();
    private String[] feeds = null;
    private int width = 0;
    private int height = 0;
    private boolean standalone = false;
    private MRFTranscriber transcriber = null;

    private MRFClientApp(String[] args)
    {
        for (int i = 0; i + 1 < args.length; i += 2)
        {
            String option = args[i];
            String value = args[i + 1];
            if (option.equals("-host"))
                host = value;
            else if (option.equals("-port"))
                port = value;
            else if (option.equals("-path"))
                path = value;
            else if (option.equals("-session"))
                session = value;
            else if (option.equals("-date"))
                date = Long.parseLong(value);
            else if (option.equals("-feeds"))
                feeds = value.split(",");
            else if (option.equals("-width"))
                width = Integer.parseInt(value);
            else if (option.equals("-height"))
                height = Integer.parseInt(value);
            else
                throw new IllegalArgumentException("Unknown option: " + option);
        }
        if (port == null || path == null)
        {
            throw new IllegalArgumentException("-port and -path are required");
        }
    }

    /**
     * Makes the recorder for these options; it replaces any earlier one.
     */
    public static synchronized MRFClientApp getInstance(String[] args)
    {
        instance = new MRFClientApp(args);
        return instance;
    }

    /**
     * Records until exit is called or the connection ends; runs on the calling thread.
     */
    public void start()
    {
        try
        {
            synchronized (this)
            {
                transcriber = new MRFTranscriber(host, port, path, session, date, feeds, width,
                    height);
            }
            transcriber.start();
        }
        catch (java.nio.channels.ClosedSelectorException e)
        {
            // exit closed the recorder
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (transcriber != null)
                transcriber.stop();
        }
    }

    /**
     * Stops recording and closes the recording file; a recorder started from main also ends the
     * program with the code.
     */
    public void exit(int code)
    {
        final MRFTranscriber t;
        synchronized (this)
        {
            t = transcriber;
        }
        if (t != null)
        {
            // the transcriber's own thread closes it
            t.queueOp(new Runnable()
            {
                public void run()
                {
                    t.stop();
                }
            });
        }
        if (standalone)
            System.exit(code);
    }

    public static void main(String[] args)
    {
        final MRFClientApp app = getInstance(args);
        app.standalone = true;
        Runtime.getRuntime().addShutdownHook(new Thread("MRFClientApp shutdown")
        {
            public void run()
            {
                MRFTranscriber t = app.transcriber;
                if (t != null)
                    t.stop();
            }
        });
        app.start();
    }
}
