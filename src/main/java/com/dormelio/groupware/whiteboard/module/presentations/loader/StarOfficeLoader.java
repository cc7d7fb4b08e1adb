package com.dormelio.groupware.whiteboard.module.presentations.loader;

import com.dormelio.groupware.whiteboard.WhiteboardDebug;
import com.dormelio.groupware.whiteboard.module.StarOfficeInformation;
import com.dormelio.groupware.whiteboard.module.StarOfficeLoaderInterface;
import com.dormelio.groupware.whiteboard.module.presentations.PresentationImage;
import com.dormelio.groupware.whiteboard.module.presentations.StringsProperties;
import com.dormelio.gui.ModalDialog;
import com.dormelio.platform.Platform;
import com.dormelio.util.Debug;
import com.dormelio.util.I18n;
import com.dormelio.util.ProcessUtils;
import com.dormelio.util.StringUtils;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.log.LogSupport;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.bridge.XUnoUrlResolver;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.connection.ConnectionSetupException;
import com.sun.star.connection.NoConnectException;
import com.sun.star.container.XNamed;
import com.sun.star.document.XExporter;
import com.sun.star.document.XFilter;
import com.sun.star.drawing.XDrawPage;
import com.sun.star.drawing.XDrawPages;
import com.sun.star.drawing.XDrawPagesSupplier;
import com.sun.star.drawing.XShape;
import com.sun.star.drawing.XShapeDescriptor;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XDesktop;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.presentation.XPresentationPage;
import com.sun.star.text.XText;
import com.sun.star.uno.UnoRuntime;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JProgressBar;

/**
 * Presentation converter based on Open Office (Star Office)<br />
 */
public class StarOfficeLoader implements StarOfficeLoaderInterface
{
    /**
     * Timeout when waiting for StarOffice to start.
     */
    private static final int MILLISECONDS_PER_WAIT = 1000;
    private static final int SECONDS_TO_WAIT = 240;

    /**
     * OSCODE: Mac OSX Leopard or later.
     */
    private static final boolean MAC_LEOPARD
            = Platform.checkOSVersion(202, "10.5+");

    /**
     * Our OS (Mac Leopard or later) does not like OO X-Windows connected via
     * TCP.
     */
    private static final boolean NO_X11_TCP = MAC_LEOPARD;

    private static final int X11_START_TRY_LIMIT = 5;
    private static final long X11_START_SLEEP_TIME = 500L;
    private static final int X11_BASE_PORT = 6000;

    /**
     * Used for temporary filenames
     */
    private static int IMAGE_SEQUENCE = 0;

    /*
     * These constants are known for Open Office. Should parameterize them or
     * ask the program for them, eventually.
     */
    static final int JPEG = 0;
    static final int GIF = 1;
    static final int PNG = 2;

    static final int MODE = JPEG;
    static final int JPEG_QUALITY_PERCENT = 100;
    static final double PIXELS_PER_INCH = 96.0;
    static final double MM_PER_INCH = 2540.0;
    static final double PIXELS_PER_MM = PIXELS_PER_INCH / MM_PER_INCH;

    private XMultiServiceFactory factory;
    private XComponent component = null;
    private boolean starOfficeStarted = false;
    private boolean starOfficeRunning = false;

    private String port;
    private String host;

    private int width;
    private int height;

    private String connectURLString;

    private boolean runConversion = true;

    private PresentationImage[][] images;
    private String[] titles;
    private Map<Integer, List<String>> notes = new HashMap<Integer, List<String>>();
    private Map<Integer, String> altText = new HashMap<Integer, String>();

    private String starOfficeProgramPath = null;

    Process starOfficeProcess = null;

    private XDesktop desktop = null;

    XUnoUrlResolver urlResolver;
    XMultiServiceFactory serviceManager;

    private I18n i18n = null;

    /**
     * Constructor if run-time information is available.
     *
     * @param host the remote host to connect to.
     * @param port the port to connect to.
     * @param starOfficeProgramPath the path of StarOffice.
     */
    private StarOfficeLoader(final String host, final String port,
            final String starOfficeProgramPath)
    {
        initialize(host, port, starOfficeProgramPath, I18n.create(this));
    }

    /**
     * Constructor if run-time information is not available before a given
     * instance is used.
     */
    public StarOfficeLoader()
    {
        // Do nothing
    }

    /**
     * Initializes the StarOfficeLoader.
     *
     * @param host the remote host to connect to.
     * @param port the port to connect to.
     * @param starOfficeProgramPath the path of StarOffice.
     * @param i18n translation support that belongs to the caller.
     */
    public void initialize(final String host, final String port,
            final String starOfficeProgramPath, final I18n i18n)
    {
        this.host = host;
        this.port = port;
        this.starOfficeProgramPath = starOfficeProgramPath;
        // Falls back to this class's own translations when the caller passes none.
        this.i18n = i18n != null ? i18n : I18n.create(this);

        // Must match the -accept argument built in connect. With host "localhost" and port "8100"
        // it reads "uno:socket,host=localhost,port=8100;urp;StarOffice.ServiceManager".
        connectURLString = "uno:socket,host=" + host + ",port=" + port
                + ";urp;StarOffice.ServiceManager";
    }

    /**
     * Scheme for using the StarOfficeLoader via JavaReflection.
     *
     * @param host the remote host to connect to.
     * @param port the port to connect to.
     * @param starOfficeProgramPath the path of StarOffice.
     *
     * @return the StarOfficeInterface.
     */
    public static StarOfficeLoaderInterface loaderFactory(final String host,
            final String port, final String starOfficeProgramPath)
    {
        return new StarOfficeLoader(host, port, starOfficeProgramPath);
    }

    /**
     * Spawns a new Star Office and sets the factory status.
     *
     * @param starOfficeInformation information for starting/checking
     * StarOffice.
     * @param progress the progress bar. This may be <code>null</code> if
     * there is no GUI.
     *
     * @return <code>true</code> if StarOffice was running or could be started.
     */
    public boolean connect(final StarOfficeInformation starOfficeInformation,
            final JProgressBar progress)
    {
        // Both commands pass the same port as connectURLString, so the office listens where the
        // resolver later looks. On the platform handled below, index 0 is replaced by the
        // executable. In commandMac, index 2 (the value after "-display") is replaced by the X11
        // display found.
        String commandNoSh[] = new String[] {
                starOfficeInformation.getStarOfficeProgramPath(),
                "-accept=socket,port=" + port + ";urp;StarOffice.ServiceManager",
                "-headless", "-nolockcheck" };

        String commandMac[] = new String[] {
                starOfficeInformation.getStarOfficeProgramPath(),
                "-display", ":0",
                "-accept=socket,port=" + port + ";urp;StarOffice.ServiceManager",
                "-headless", "-nolockcheck" };

        if (WhiteboardDebug.STAROFFICE.show())
        {
            LogSupport.message(this, "connect", "" + StarOfficeInformation.instance());
        }

        starOfficeRunning = false;

        if (i18n != null)
        {
            setProgressString(progress,
                    i18n.getString(StringsProperties.STAROFFICELOADER_CONNECTING_TO));
        }

        // First we need some starting code to create a urlResolver
        try
        {
            // Cleared first so isConnected stays false unless a resolve below succeeds.
            factory = null;

            // This is the bootstrap factory.
            serviceManager = Bootstrap.createSimpleServiceManager();

            // Create a UrlResolver. We use this one to get a reference to the office.
            Object urlResolverObject =
                serviceManager.createInstance("com.sun.star.bridge.UnoUrlResolver");

            urlResolver = UnoRuntime.queryInterface(
                XUnoUrlResolver.class, urlResolverObject);
        }
        catch (Exception ex)
        {
            // Without a resolver nothing can be tried, so connect fails before any process is
            // started.
            ex.printStackTrace();
            return false;
        }

        Runtime rt = Runtime.getRuntime();
        boolean launched = false;

        String command[];
        setProgressMaximum(progress, SECONDS_TO_WAIT);
        setProgressStringPainted(progress, true);

        switch (Platform.getOS())
        {
            // This is the same OS code that MAC_LEOPARD tests. startX11 throws a RuntimeException
            // when no display can be found. That exception is not caught here, so it leaves
            // connect.
            case 202:
                if (StarOfficeInformation.instance().needsX11())
                {
                    command = commandMac;
                    command[0] = starOfficeInformation.getStarOfficeExecutable();
                    command[2] = startX11();
                } else
                {
                    command = commandNoSh;
                    command[0] = starOfficeInformation.getStarOfficeExecutable();
                }
                break;
            default:
                command = commandNoSh;
                break;
        }

        if (WhiteboardDebug.STAROFFICE.show())
        {
            LogSupport.message(this, "connect", "Querying: " + connectURLString);
        }

        // endConversion clears this flag. It is reset here so a cancel from an earlier run does
        // not stop this one.
        runConversion = true;
        int i = 0;
        // Each pass sleeps MILLISECONDS_PER_WAIT, so the wait lasts about 240 seconds at most. i
        // counts in the same units as the progress maximum set above. The loop ends once the
        // office answers, and also if endConversion is called or starOfficeInformation reports
        // it is no longer running.
        while (i < SECONDS_TO_WAIT && runConversion && !starOfficeRunning
                && starOfficeInformation.isRunning())
        {
            setProgressValue(progress, i);

            // Do not let this be interrupted -- that would hang on to the
            // conversion
            try
            {
                factory = UnoRuntime.queryInterface(
                        XMultiServiceFactory.class,
                        urlResolver.resolve(connectURLString));
                starOfficeRunning = true;
            }
            catch (NoConnectException noConnectEx)
            {
                // A refused first attempt means no office is listening, so the process is launched
                // once. Later refusals while starOfficeStarted is true just wait for it to come
                // up.
                if (i == 0)
                {
                    // Then StarOffice must not be running.
                    starOfficeStarted = false;
                }

                try
                {
                    if (!starOfficeStarted)
                    {
                        if (WhiteboardDebug.STAROFFICE.show())
                        {
                            LogSupport.message(this, "connect", "Starting StarOffice: "
                                    + command[0] + ", " + command[1] + "," + command[2]);
                        }
                        setProgressString(progress,
                                i18n.getString(StringsProperties.STAROFFICELOADER_STARTING_STAROFFICE));
                        // If exec fails, starOfficeStarted stays false, so the next refused
                        // attempt tries to launch again.
                        starOfficeProcess = rt.exec(command);
                        launched = true;

                        //Prevent hanging situations
                        ProcessUtils.ignoreProcessOutput(starOfficeProcess);

                        starOfficeStarted = true;
                    }
                }
                catch (IOException exec)
                {
                    starOfficeStarted = false;
                    starOfficeRunning = false;
                }
            }
            catch (ConnectionSetupException setupEx)
            {
                starOfficeStarted = false;
                starOfficeRunning = false;
                setupEx.printStackTrace();
            }
            catch (com.sun.star.lang.IllegalArgumentException argEx)
            {
                starOfficeStarted = false;
                starOfficeRunning = false;
                argEx.printStackTrace();
            }
            finally
            {
                // Do not let this be interrupted -- that would hang on
                // to the conversion
                try
                {
                    Thread.sleep(MILLISECONDS_PER_WAIT);
                }
                catch (InterruptedException e1)
                {
                    // The interrupt is swallowed and the loop continues. It clears
                    // starOfficeStarted, however, so the next refused resolve launches another
                    // process.
                    starOfficeStarted = false;
                    starOfficeRunning = false;
                }
            }

            i++;
        }

        setProgressString(progress, "");
        setProgressValue(progress, 0);
        // If something prevented us from running, then don't
        // expect it to still be running: a process launched here is destroyed.
        if (!starOfficeRunning)
        {
            if (launched)
            {
                starOfficeProcess.destroy();
            }
            starOfficeStarted = false;
        }

        return starOfficeRunning;
    }

    /**
     * Thread-safe wrapper around setString() method of {@link JProgressBar},
     * that needs to be called in AWT event dispatch thread. Does nothing of
     * <code>progress</code> is <code>null</code>.
     *
     * @param progress Progress bar to wrap.
     * @param string Parameter to setString().
     */
    private void setProgressString(JProgressBar progress, final String string)
    {
        if (progress != null)
        {
            // Swing components must be touched on the event thread. The update is queued, so it
            // may land after later code in the caller has already run.
            SwingRunnerSupport.invokeLater(new Runnable()
            {
                public void run()
                {
                    if (progress != null)
                    {
                        progress.setString(string);
                    }
                }
            });
        }
    }

    /**
     * Thread-safe wrapper around setMaximum() method of {@link JProgressBar},
     * that needs to be called in AWT event dispatch thread. Does nothing if
     * <code>progress</code> is <code>null</code>.
     *
     * @param progress Progress bar to wrap.
     * @param maximum Parameter to setMaximum().
     */
    private void setProgressMaximum(JProgressBar progress, final int maximum)
    {
        if (progress != null)
        {
            SwingRunnerSupport.invokeLater(new Runnable()
            {
                public void run()
                {
                    progress.setMaximum(maximum);
                }
            });
        }
    }

    /**
     * Thread-safe wrapper around setStringPainted() method of
     * {@link JProgressBar}, that needs to be called in AWT event dispatch
     * thread. Does nothing if <code>progress</code> is <code>null</code>.
     *
     * @param progress Progress bar to wrap.
     * @param setting Parameter to setStringPainted().
     */
    private void setProgressStringPainted(JProgressBar progress,
            final boolean setting)
    {
        if (progress != null)
        {
            SwingRunnerSupport.invokeLater(new Runnable()
            {
                public void run()
                {
                    progress.setStringPainted(setting);
                }
            });
        }
    }

    /**
     * Thread-safe wrapper around setValue() method of {@link JProgressBar},
     * that needs to be called in AWT event dispatch thread. Does nothing of
     * <code>progress</code> is <code>null</code>.
     *
     * @param progress Progress bar to wrap.
     * @param value Parameter to setValue().
     */
    private void setProgressValue(JProgressBar progress, final int value)
    {
        if (progress != null)
        {
            SwingRunnerSupport.invokeLater(new Runnable()
            {
                public void run()
                {
                    progress.setValue(value);
                }
            });
        }
    }

    /**
     * Searches for an active X11 and returns a DISPLAY string, or null, if
     * none found.
     *
     * @return an active X11 and returns a DISPLAY string, or null, if
     * none found.
     */
    private String findX11Display()
    {
        if (WhiteboardDebug.STAROFFICE.show())
        {
            LogSupport.message(this, "startX11", "checking if X11 is running");
        }

        // On these systems X11 does not accept TCP. The display is therefore read from the running
        // X server's command line instead of by probing ports.
        if (NO_X11_TCP)
        {
            String shCommand = null;

            if (MAC_LEOPARD)
            {
                // Lists processes with their command lines, keeps X11 entries that carry an auth
                // file and drops the xinitrc wrapper. grep exits non-zero when nothing matches,
                // which leads to the null return below.
                shCommand = "ps -x -O command | grep -i X11 | grep -i ' .auth '"
                        + " | grep -v xinitrc";
            }

            if (shCommand == null)
            {
                return null;
            }

            String cmd[] = new String[]
            {
                "/bin/csh", "-c", shCommand
            };

            StringBuffer out = new StringBuffer();
            StringBuffer err = new StringBuffer();

            if (WhiteboardDebug.STAROFFICE.show())
            {
                LogSupport.message(this, "findX11Display", "checking X11: "
                        + StringUtils.getStringValue(cmd));
            }

            int status = -1;

            try
            {
                // Waits at most 1000 ms for the shell.
                status = ProcessUtils.exec(cmd, out, err, 1000L, false);
            }
            catch (IOException iox)
            {
                LogSupport.message(this, "findX11Display",
                        "Exception getting X11 DISPLAY stdout='" + out
                        + "' stderr='" + err + '\'');
                LogSupport.exception(this, "findX11Display", iox, true);
                return null;
            }

            if (status != 0)
            {
                if (WhiteboardDebug.STAROFFICE.show())
                {
                    LogSupport.message(this, "findX11Display",
                            "Getting X11 DISPLAY, status=" + status
                            + " stdout='" + out + "' stderr='" + err + '\'');
                }
                return null;
            }

            String text = out.toString();

            if (WhiteboardDebug.STAROFFICE.show())
            {
                LogSupport.message(this, "findX11Display", "  output='" + text + '\'');
            }

            // Takes the text from the last colon up to the next space or the end. Output ending in
            // "X :0 -nolisten tcp" gives ":0". With no colon at all, this falls through to return
            // null.
            int pos = text.lastIndexOf(':');

            if (pos >= 0)
            {
                text = text.substring(pos);
                pos = text.indexOf(' ');

                if (pos < 0)
                {
                    pos = text.length();
                }

                return text.substring(0, pos);
            }
        }
        else
        {
            for (int port = 0; port < 10; port++)
            {
                if (WhiteboardDebug.STAROFFICE.show())
                {
                    LogSupport.message(this, "findX11Display", "checking port " + (X11_BASE_PORT + port));
                }

                Socket s = null;

                try
                {
                    s = new Socket("127.0.0.1", port + X11_BASE_PORT);

                    if (s != null && s.isConnected() && validateX11(s))
                    {
                        return ":" + port;
                    }
                }
                catch (ConnectException ce)
                {
                    // Ignored: Not active X11 -- nobody listening at that port
                    // 'Connection Refused' expected
                }
                catch (SocketException se)
                {
                    // Ignored: something else like a firewall in between
                }
                catch (SocketTimeoutException stx)
                {
                    // Ignored: client was only prepared to pend for n seconds
                    // but it did not receive an establish response
                }
                catch (IOException iox)
                {
                    LogSupport.message(this, "startX11", Debug.getStackTrace(iox));
                }
                finally
                {
                    // just want to make sure -- I don't fully understand how
                    // connections look like if they're pending, waiting,
                    // or rejected
                    try
                    {
                        // Runs on every path, including the successful return, because finally
                        // completes before the method returns.
                        if (s != null)
                        {
                            s.close();
                        }
                    }
                    catch (Throwable t)
                    {
                        // ignored
                    }
                }
            }
        }

        return null;
    }

    /**
     * Makes sure X11 is running.
     *
     * @return A String suitable for a DISPLAY environment variable
     */
    private String startX11()
    {
        String startCommand[] = new String[]
        {
            "open", "-a", "X11"
        };

        int i = 0;

        try
        {
            // Makes up to X11_START_TRY_LIMIT rounds. Each round looks for a display; if none is
            // found, it asks to open X11 (waiting at most 8000 ms) and pauses 500 ms before
            // looking again. A failed or non-zero open ends the tries at once.
            while (i < X11_START_TRY_LIMIT)
            {
                String display = findX11Display();

                if (display != null)
                {
                    if (WhiteboardDebug.STAROFFICE.show())
                    {
                        LogSupport.message(this, "startX11", "found X11, DISPLAY=" + display);
                    }
                    return display;
                }

                if (WhiteboardDebug.STAROFFICE.show())
                {
                    LogSupport.message(this, "startX11", "starting X11: "
                            + StringUtils.getStringValue(startCommand));
                }

                StringBuffer buf = new StringBuffer();

                try
                {
                    int status = ProcessUtils.exec(startCommand, buf, buf, 8000L,
                            false);

                    if (WhiteboardDebug.STAROFFICE.show())
                    {
                        LogSupport.message(this, "startX11", "X11 status=" + status
                                + " output='" + buf + '\'');
                    }

                    if (status != 0)
                    {
                        throw new RuntimeException("X11 startup failed.");
                    }
                }
                catch (Throwable t)
                {
                    LogSupport.message(this, "startX11",
                            Debug.getStackTrace(t));
                    break;
                }

                Thread.currentThread().sleep(X11_START_SLEEP_TIME);

                i++;
            }
        }
        catch (InterruptedException ex)
        {
            // Nothing to do
        }

        // Reached after the last try, after a failed open, or after an interrupt. This method
        // never returns null.
        throw new RuntimeException("Cannot determine X11 DISPLAY");
    }

    /**
     * Validate this is X11.
     *
     * @return <code>true</code> if it is.
     */
    private boolean validateX11(Socket s)
    {
        return true;
    }

    /**
     * Returns <code>true</code> iff the factory has been correctly set.
     *
     * @return <code>true</code> iff the factory has been correctly set.
     */
    public boolean isConnected()
    {
        // connect clears factory when it starts, so this reflects only the most recent connect.
        return factory != null;
    }

    /**
     * Stops the StarOffice conversion service, if it was started by this
     * loader.
     */
    public void stopStarOffice()
    {
        // Only an office launched by connect is shut down. One that was already running is left
        // alone.
        if (starOfficeStarted)
        {
            try
            {
                // Get the desktop
                try
                {
                    // The desktop is fetched before the component is disposed, and it is what
                    // terminates the office. If the lookup fails, it fails quietly and desktop
                    // keeps whatever value it already had.
                    Object desktopobject =
                        factory.createInstance("com.sun.star.frame.Desktop");
                    desktop = UnoRuntime.queryInterface(
                        XDesktop.class, desktopobject);
                }
                catch (Throwable t)
                {
                    // Wasn't running, don't need it now
                }

                // Release the component
                try
                {
                    if (component != null)
                    {
                        component.dispose();
                    }
                }
                catch (Throwable t)
                {
                    // Wasn't running, don't need it now
                }

                if (desktop != null)
                {
                    // Close the office.
                    desktop.terminate();
                }

                if (starOfficeProcess != null)
                {
                    // Waits at most 8000 ms for the process to exit. The status is only logged.
                    int exitStatus = ProcessUtils.waitFor(starOfficeProcess, 8000L, false);

                    if (WhiteboardDebug.STAROFFICE.show())
                    {
                        LogSupport.message(this, "stopStarOffice", "Process exit status: "
                                + exitStatus);
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Obtains the presentation text from one page and updates the
     * {@link #altText} member.
     *
     * @param page the StarOffice page to extract text from.
     * @param pageNum the page number
     *
     * @throws Exception if the page/text cannot be obtained.
     */
    public void getTextFromPage(final XDrawPage page, final int pageNum)
        throws Exception
    {
        String totalText = "";

        // Text from every shape that exposes XText is joined with '\n' in page order, then blank
        // lines are removed. The result replaces any earlier entry for pageNum.
        for (int i = 0; i < page.getCount(); i++)
        {
            Object obj = page.getByIndex(i);

            XShape xShape = UnoRuntime.queryInterface(
                    XShape.class, obj);

            if (xShape != null)
            {
                // Extract text from shapes that have it
                XText xText = UnoRuntime.queryInterface(XText.class,
                        xShape);

                if (xText != null)
                {
                    String text = xText.getString();

                    if (totalText.length() > 0)
                    {
                        totalText += '\n';
                    }

                    totalText += text;
                }
            }
        }

        // Strip empty text
        totalText = stripEmptyLines(totalText);

        altText.put(pageNum, totalText);
    }

    /**
     * Strips lines that have nothing but whitespace from this string. Any
     * leading and trailing whitespace is removed.
     *
     * @param str the string to strip.
     *
     * @return the stripped string.
     */
    private String stripEmptyLines(final String str)
    {
        ByteArrayInputStream fis = null;
        InputStreamReader rdr = null;
        BufferedReader bufRdr = null;
        StringBuilder grow = null;

        try
        {
            // Each line is trimmed and blank lines are dropped, so "  a \n\n b" becomes "a\nb".
            // Input with no non-blank line, and input that cannot be read, are returned unchanged.
            fis = new ByteArrayInputStream(str.getBytes("UTF-8"));
            rdr = new InputStreamReader(fis, "UTF-8");
            bufRdr = new BufferedReader(rdr);

            while (true)
            {
                String s = bufRdr.readLine();

                if (s == null)
                {
                    break;
                }

                s = s.trim();

                if (s.length() > 0)
                {
                    if (grow == null)
                    {
                        grow = new StringBuilder();
                    }

                    if (grow.length() > 0)
                    {
                        grow.append('\n');
                    }

                    grow.append(s);
                }
            }
        }
        catch (EOFException ignored)
        {
            // Ignored -- 'Last line' to read
        }
        catch (Throwable t)
        {
            LogSupport.exception(this, "stripEmptyLines", t, true,
                    "Reading string " + str);
            return str;
        }
        finally
        {
            if (bufRdr != null)
            {
                try
                {
                    bufRdr.close();
                }
                catch (Throwable ignored)
                {
                    // Ignored
                }
            }

            if (rdr != null)
            {
                try
                {
                    rdr.close();
                }
                catch (Throwable ignored)
                {
                    // Ignored
                }
            }

            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (Throwable ignored)
                {
                    // Ignored
                }
            }
        }

        if (grow == null)
        {
            return str;
        }

        return grow.toString();
    }

    /**
     * Obtains the presentation speaker notes from one page and updates the
     * {@link #notes} member.
     *
     * @param page the StarOffice page to extract the notes from.
     * @param pageNum the page number
     *
     * @throws Exception if the page cannot be obtained.
     */
    public void getNotesFromPage(final XDrawPage page, final int pageNum)
        throws Exception
    {
        XPresentationPage presentationPage =
                UnoRuntime.queryInterface(XPresentationPage.class, page);

        List<String> noteValue = new ArrayList<String>();

        if (presentationPage != null)
        {
            XDrawPage notesPage = presentationPage.getNotesPage();
            int count = notesPage.getCount();

            for (int i = 0; i < count; i++)
            {
                XShape xShape = UnoRuntime.queryInterface(
                        XShape.class, notesPage.getByIndex(i));

                if (xShape != null)
                {
                    XShapeDescriptor xShapeDesc =
                            UnoRuntime.queryInterface(XShapeDescriptor.class, xShape);

                    if (xShapeDesc != null)
                    {
                        // Check if this is a NotesShape
                        String shapeType = xShapeDesc.getShapeType();

                        if (shapeType.contains("NotesShape"))
                        {
                            // Extract text from shapes that have it
                            XText xText = UnoRuntime.queryInterface(
                                    XText.class, xShape);

                            if (xText != null)
                            {
                                String text = xText.getString();

                                // split on newline and add one by one
                                String[] bits = text.split("\n");

                                for (String note : bits)
                                {
                                    noteValue.add(note.trim());
                                }
                            }
                        }
                    }
                }
            }
        }

        // A page without XPresentationPage still gets an entry: an empty list.
        notes.put(pageNum, noteValue);
    }

    /**
     * Converts one file into scaled images subject to a maximum bounding size.
     *
     * @param starOfficeInformation information for starting/checking
     * StarOffice.
     * @param source the file to convert.
     * @param destinationFolder the destination directory; not used.
     * @param progress the progress bar, or <code>null</code> if there is no
     * GUI.
     * @param screenWidth the maximum width that any image of this
     * presentation should have.
     * @param screenHeight the maximum height that any image of this
     * presentation should have.
     * @param forceWidth if <code>true</code> the screen width will
     * stretched to match the screenWidth.
     * @param forceHeight if <code>true</code> the screen height will
     * stretched to match the screenHeight.
     * @param fileIndex index of actual file (used for progress messages).
     * @param fileTotal total files to convert (used for progress messages).
     * @param slideType slide type (to return thumbnail properly).
     *
     * @return Returns <code>true</code> if conversion was successful.
     */
    public boolean convertFile(final StarOfficeInformation starOfficeInformation,
            final File source, final File destinationFolder,
            final JProgressBar progress,
            final int screenWidth, final int screenHeight, final boolean forceWidth,
            final boolean forceHeight,
            final int fileIndex, final int fileTotal,
            final int slideType)
    {
        int pageWidth = 0;
        int pageHeight = 0;
        Rectangle area = new Rectangle(0, 0, 0, 0);
        FileInputStream stream;

        runConversion = true;

        width = screenWidth;
        height = screenHeight;

        StringBuffer sourceURL = new StringBuffer("file:///");

        setProgressString(progress,
                i18n.getString(StringsProperties.STAROFFICELOADER_PROGRESS_STRING, source.getName()));

        setProgressValue(progress, 0);

        // Convert the file
        try
        {
            sourceURL.append(source.getCanonicalPath().replace(File.separatorChar,
                    '/'));

            // Get the desktop, which serves as the component loader
            Object desktopObj = factory.createInstance("com.sun.star.frame.Desktop");

            XComponentLoader xcomponentloader =
                    UnoRuntime.queryInterface(
                    XComponentLoader.class, desktopObj);

            // Now set the property to load the file hidden. This
            // prevents the window from showing.
            PropertyValue p[] = new PropertyValue[1];
            p[0] = new PropertyValue();
            p[0].Name = "Hidden";
            p[0].Value = Boolean.TRUE;

            // Load an existing component
            if (component == null)
            {
                Object loadedObject =
                        xcomponentloader.loadComponentFromURL(
                        sourceURL.toString(), "_blank", 0, p);

                // Since we are don't want to show the component, we
                // take the lesser-privileged XComponent rather than the
                // more powerful XFrame
                component = UnoRuntime.queryInterface(
                        XComponent.class, loadedObject);
            }

            XDrawPagesSupplier xDrawPagesSupplier =
                    UnoRuntime.queryInterface(
                    XDrawPagesSupplier.class, component);

            Object graphicObject = null;

            // Create a GraphicExportFilter object to export graphics
            // from the document. (It converts a page into a graphic.)
            graphicObject =
                    factory.createInstance("com.sun.star.drawing.GraphicExportFilter");
            XExporter xexporter =
                    UnoRuntime.queryInterface(
                    XExporter.class, graphicObject);
            XFilter xfilt =
                    UnoRuntime.queryInterface(XFilter.class, xexporter);
            PropertyValue fp[] = new PropertyValue[3];

            // property "URL"
            fp[0] = new PropertyValue();
            fp[0].Name = "URL";

            // property "MediaType"
            fp[1] = new PropertyValue();
            fp[1].Name = "MediaType";
            String strMediaType = "image/jpeg";
            String extension = ".jpg";

            // Only PNG gets its own media type. GIF and any unknown slideType are exported as JPEG
            // with a .jpg name.
            switch (slideType)
            {
                case PNG:
                    strMediaType = "image/png";
                    extension = ".png";
                    break;

                case GIF:
                case JPEG:
                default:
                    strMediaType = "image/jpeg";
                    extension = ".jpg";
                    break;
            }

            fp[1].Value = strMediaType;

            // property "FilterData"
            fp[2] = new PropertyValue();
            fp[2].Name = "FilterData";

            PropertyValue fp2[] = new PropertyValue[(slideType != PNG) ? 3 : 2];
            fp[2].Value = fp2;

            fp2[0] = new PropertyValue();
            fp2[0].Name = "PixelWidth";

            fp2[1] = new PropertyValue();
            fp2[1].Name = "PixelHeight";

            if (slideType != PNG)
            {
                fp2[2] = new PropertyValue();
                fp2[2].Name = "Quality";
                fp2[2].Value = new Integer(JPEG_QUALITY_PERCENT);
            }

            // Get the draw pages
            XDrawPages xdp =
                    xDrawPagesSupplier.getDrawPages();

            // Get the number of pages, and set the progress bar
            int numpages = xdp.getCount();
            setProgressMaximum(progress, numpages);

            // Prepare the array to hold the presentation images
            images = new PresentationImage[numpages][];
            titles = new String[numpages];

            // Export each page to files.
            int pageIndex = 1;
            String fileNameStringBuffer;

            String title;

            // endConversion, or StarOffice stopping, ends this loop early. The method still
            // returns true. Entries for pages not reached stay null, and getImageCount still
            // reports numpages.
            while (pageIndex <= numpages && runConversion
                    && starOfficeInformation.isRunning())
            {
                /*
                 * Avoid overwriting any name, esp. in a hosted environment.
                 */
                do
                {
                    // IMAGE_SEQUENCE is static, so all loaders share one counter. It advances on
                    // every attempt, so a name found to exist is not tried again.
                    fileNameStringBuffer = Platform.getTempDir() + "/image_" 
                            + IMAGE_SEQUENCE + extension;

                    File test = new File(fileNameStringBuffer);
                    IMAGE_SEQUENCE++;

                    if (!test.exists())
                    {
                        fileNameStringBuffer = fileNameStringBuffer
                                .replace(File.separatorChar, '/');
                        break;
                    }
                } while (true);

                // The export filter writes to the URL in fp[0]. The same fp array is reused for
                // every page, so this value and the pixel sizes set below are refreshed each time
                // round.
                fp[0].Value = "file:///" + fileNameStringBuffer;

                // Update the progress information.
                setProgressValue(progress, pageIndex);

                if (i18n != null)
                {
                    setProgressString(progress,
                            i18n.getString(StringsProperties.STAROFFICELOADER_PROGRESS_STRING1,
                            "" + pageIndex, "" + numpages));
                }

                // Get the specified draw page from the draw pages container.
                Object drawPageObj = xdp.getByIndex(pageIndex - 1);

                XDrawPage xDrawPage =
                        UnoRuntime.queryInterface(XDrawPage.class,
                        drawPageObj);

                // Get the text from the page, extract notes
                getNotesFromPage(xDrawPage, pageIndex);
                getTextFromPage(xDrawPage, pageIndex);

                // Determine the scale factor to use when exporting
                // the page.
                XPropertySet xDrawPageProperties = UnoRuntime
                        .queryInterface(XPropertySet.class, xDrawPage);

                double pageHeightD =
                        ((Integer) xDrawPageProperties.getPropertyValue("Height"))
                        .doubleValue();
                double pageWidthD =
                        ((Integer) xDrawPageProperties.getPropertyValue("Width"))
                        .doubleValue();

                double pageRatio = pageWidthD / pageHeightD;

                // Page Width and Height come from UNO in 1/100 mm, so PIXELS_PER_MM is 96 / 2540,
                // about 0.0378 pixels per unit. A 28000 by 21000 page becomes ceil(1058.3) = 1059
                // by ceil(793.7) = 794 pixels.
                pageWidth = (int) Math.ceil(pageWidthD * PIXELS_PER_MM);
                pageHeight = (int) Math.ceil(pageHeightD * PIXELS_PER_MM);

                // When the page is wider than screenWidth, the height is rescaled from the
                // unrounded ratio. With screenWidth 800 and ratio 1.3333 the size becomes 800 by
                // 600. When the page is narrower, only the width is stretched to screenWidth and
                // the height keeps the value computed above.
                if (forceWidth)
                {
                    if (screenWidth < pageWidth)
                    {
                        pageHeight = (int) Math.ceil(screenWidth / pageRatio);
                    }

                    pageWidth = screenWidth;
                }

                // This runs after the width step, so it sees the height that forceWidth already
                // set. With either flag set, the height always ends at screenHeight. The width is
                // recomputed only if the height had to shrink.
                if (forceHeight)
                {
                    if (screenHeight < pageHeight)
                    {
                        pageWidth = (int) Math.ceil(screenHeight * pageRatio);
                    }

                    pageHeight = screenHeight;
                }

                // Now get the name
                XNamed xnamed =
                        UnoRuntime.queryInterface(XNamed.class,
                        xDrawPage);

                // Examine the name, create the title
                String pageName = xnamed.getName().trim();

                // Newlines and carriage returns become spaces and doubled spaces are reduced, so
                // "Intro\n Part" becomes "Intro Part". A blank name gets a generated, translated
                // title carrying the page number instead.
                if (pageName.length() > 0)
                {
                    // Normalize it: no newlines
                    pageName = pageName.replace('\n', ' ');
                    pageName = pageName.replace('\r', ' ');

                    StringBuffer st = new StringBuffer(pageName);
                    int max = st.length() - 1;
                    for (int pos = 0; pos < max; pos++)
                    {
                        if (st.substring(pos, pos + 2).equals("  "))
                        {
                            st.deleteCharAt(pos + 1);
                            max--;
                        }
                    }
                    title = st.toString();
                }
                else
                {
                    // Use generated name
                    title = i18n.getString(StringsProperties.STAROFFICELOADER_SCREEN,
                            new Integer(pageIndex));
                }

                if (WhiteboardDebug.STAROFFICE.show())
                {
                    LogSupport.message(this, "convertFile", "Processing "
                            + pageIndex + ": " + pageWidth + "x"
                            + pageHeight + ' ' + title);
                }

                // exportHeight is pageWidth / (pageWidth / pageHeight), which is pageHeight again
                // up to rounding. So 800 by 600 exports as 800 by 600 before the int casts
                // truncate.
                double ratio = pageWidth / (double) pageHeight;
                double exportWidth = pageWidth;
                double exportHeight = exportWidth / ratio;

                fp2[0].Value = new Integer((int) exportWidth);
                fp2[1].Value = new Integer((int) exportHeight);

                // Filter the page
                XComponent xComponent =
                    UnoRuntime.queryInterface(XComponent.class,
                    xDrawPage);
                xexporter.setSourceDocument(xComponent);
                // Writes the page to the temporary file named in fp[0], using the media type and
                // the PixelWidth/PixelHeight set above. The file is read back straight after.
                xfilt.filter(fp);

                // Read it back in
                File file = new File(fileNameStringBuffer.replace('/',
                        File.separatorChar));
                // If the read fails or an error skips the delete below, the file is still removed
                // when the JVM exits.
                file.deleteOnExit();

                // The whole image is held in memory, and the int cast assumes the file is under 2
                // GB. A short read shows a dialog and abandons the whole conversion with false.
                // The finally block still disposes the component.
                byte[] buffer = new byte[(int) file.length()];

                stream = new FileInputStream(file);

                try
                {
                    if (stream.read(buffer) != buffer.length)
                    {
                        ModalDialog
                                .showMessageDialog(progress, i18n.getStringLegacy(
                                        "StarOfficeLoader.Incomplete_read_of_")
                                        + file.getCanonicalPath());
                        return false;
                    }
                }
                finally
                {
                    try
                    {
                        // Catch possible exception so that it does not
                        // intercept any more important one
                        stream.close();
                    }
                    catch (Exception ignored)
                    {
                    }
                }

                // Add this image to the list
                area.width = pageWidth;
                area.height = pageHeight;

                images[pageIndex - 1] = new PresentationImage[1];
                images[pageIndex - 1][0] = new PresentationImage(file.getName(),
                        strMediaType, buffer, area);

                titles[pageIndex - 1] = title;

                // Remove the file
                file.delete();
                pageIndex++;
            }

            return true;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            return false;
        }
        catch (OutOfMemoryError e)
        {
            ModalDialog.showMessageDialog(progress,
                    i18n.getString(StringsProperties.STAROFFICELOADER_MEMORYERROR),
                    i18n.getString(StringsProperties.STAROFFICELOADER_MEMORYERRORTITLE),
                    0);
            return false;
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
            return false;
        }
        finally
        {
            if (component != null && i18n != null)
            {
                setProgressString(progress,
                        i18n.getString(StringsProperties.STAROFFICELOADER_PROGRESS_STRING2));
            }

            try
            {
                // Release the component
                if (component != null)
                {
                    // Disposed and cleared even on failure, so the next convertFile and
                    // stopStarOffice do not reuse this document.
                    component.dispose();
                    component = null;
                }
            }
            catch (Throwable t)
            {
            }
        }
    }

    /**
     * Returns the array of PresentationImages for the slide at the given
     * index.
     *
     * @param slideIndex the index of the slide to obtain images for.
     *
     * @return the image for the slide.
     */
    public PresentationImage[] getImages(final int slideIndex)
    {
        // Throws NullPointerException before any convertFile call. Throws
        // ArrayIndexOutOfBoundsException for an index outside 0 to getImageCount() - 1.
        return images[slideIndex];
    }

    /**
     * Returns a title for this slide.
     *
     * @param slideIndex the slide to examine for a title.
     *
     * @return the slide title.
     */
    public String getTitle(final int slideIndex)
    {
        return titles[slideIndex];
    }

    /**
     * Returns the notes that corresponds to the slide in the given index.
     *
     * @param slideIndex slide index
     *
     * @return the notes (lines) in a list.
     */
    public List<String> getSlideNotes(final int slideIndex)
    {
        // Keyed by the 1-based page number that convertFile used. Returns null for a page never
        // processed.
        return notes.get(slideIndex);
    }

    /**
     * Returns the "alt" text for this slide. This is the concatenation of
     * the text in every shape that contains text.
     *
     * @param slideIndex slide index
     *
     * @return the text on the slide
     */
    public String getSlideAltText(final int slideIndex)
    {
        return altText.get(slideIndex);
    }

    /**
     * Returns the number of images in the presentation.
     *
     * @return the number of images in the presentation.
     */
    public int getImageCount()
    {
        // Returns 0 before the first conversion.
        if (images != null)
        {
            return images.length;
        }
        else
        {
            return 0;
        }
    }

    public void endConversion()
    {
        runConversion = false;
    }

    /**
     * Container for image buffers and geometry.
     */
    class ImageEntry
    {
        byte[] buffer;
        String fileName;
        String title;
        int width;
        int height;

        /**
         * Constructor.
         *
         * @param buffer the buffer that holds the image
         * @param fileName the name of the file.
         * @param title the title that the user sees.
         * @param width the width in presentation units
         * @param height the height in presentation units.
         */
        public ImageEntry(byte[] buffer, String fileName, String title,
                int width, int height)
        {
            this.buffer = buffer;
            this.fileName = fileName;
            this.title = title;
            // Converts presentation units to pixels with truncation, so a width of 28000 becomes
            // 1058.
            this.width = (int) (width * PIXELS_PER_MM);
            this.height = (int) (height * PIXELS_PER_MM);
        }
    }

}
