package com.dormelio.converters.loader;

import com.dormelio.converters.BulkConverter;
import com.dormelio.converters.ConversionEngine;
import com.dormelio.converters.ImageEntry;
import com.dormelio.converters.PageEntry;
import com.dormelio.converters.StarOfficeLoaderInterface;
import com.dormelio.converters.Utilities;
import com.dormelio.platform.Platform;
import com.dormelio.utility.I18n;
import com.dormelio.utility.ProcessUtils;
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
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XDesktop;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.uno.UnoRuntime;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Loads documents through OpenOffice and exports their pages as images.
 *
 */
public class StarOfficeLoader implements StarOfficeLoaderInterface
{
    /**
     * Localized strings.  Replaced each time the loader is initialized.
     */
    private static I18n i18n = new I18n(new Object()
        {
        });

    /**
     * connect retries once a second for up to 240 tries, so it gives up after about four minutes.
     */
    private static final int MILLISECONDS_PER_WAIT = 1000;
    private static final int SECONDS_TO_WAIT = (60 * 4);

    /** Debug flag. */
    private static final boolean DEBUG = false;

    /**
     * startX11 probes displays :0 to :9 on ports 6000 to 6009, launching X11 between rounds, at
     * most five rounds with half-second pauses.
     */
    private static final int X11_START_TRY_LIMIT = 5;
    private static final long X11_START_SLEEP_TIME = 500L;
    private static final int X11_BASE_PORT = 6000;

    /** Instance number for image file names */
    private static int IMAGE_SEQUENCE = 0;

    /** Start constants for hex conversion. */
    final static char[] hexChars = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * % JPEG quality<br>
     * 1=low quality-small file<br>
     * 100=high quality-large file<br>
     */
    final static int JPEG_QUALITY_PERCENT = 85;

    /**
     * Draw page sizes arrive in hundredths of a millimetre, 2540 to the inch, so PIXELS_PER_MM
     * converts them at 96 dpi. Example: a Width of 21000 gives ceil(21000 * 96 / 2540) = 794
     * pixels.
     */
    final static double PIXELS_PER_INCH = 96;
    final static double MM_PER_INCH = 2540;
    final static double PIXELS_PER_MM = (PIXELS_PER_INCH / MM_PER_INCH);

    private boolean centreImageOnPage = true;
    private XComponent component = null;
    private XMultiServiceFactory factory;
    private boolean starOfficeStarted = false;
    private boolean starOfficeRunning = false;
    private int pageCount = 0;
    private String port;
    private String host;
    private int width;
    private int height;
    private String connectURLString;
    private String starOfficeProgramPath = null;
    Process starOfficeProcess = null;
    private XDesktop desktop = null;
    XUnoUrlResolver urlResolver;
    XMultiServiceFactory serviceManager;
    private ConversionEngine engineData = null;

    /** Mac app name if this is to be run on OS X */
    private String macAppName = "";

    /**
     * Creates a new StarOfficeLoader object.
     *
     * @param host the name of the host to contact
     * @param port the name of the port used for communication
     * @param starOfficeProgramPath the command which can be used to create a new
     *        StarOffice process.
     */
    private StarOfficeLoader(String host, String port, String starOfficeProgramPath)
    {
        // Reached only through loaderFactory; the public no-argument constructor leaves initialize
        // to the caller.
        initialize(host, port, starOfficeProgramPath, new I18n(this));
    }

    /**
     * Create a loader instance.
     */
    public StarOfficeLoader()
    {
    }

    /**
     * Initialize the instance.
     *
     * @param host the name of the host to contact
     * @param port the name of the port used for communication
     * @param starOfficeProgramPath the command which can be used to create a new
     *        StarOffice process.
     * @param i18n the localized strings, or null for the default
     */
    public void initialize(
        String   host, 
        String   port,
        String   starOfficeProgramPath,
        I18n     i18n)
    {
        this.host = host;
        this.port = port;
        this.starOfficeProgramPath = starOfficeProgramPath;

        // i18n is static, so the most recent initialize changes the strings for every loader.
        StarOfficeLoader.i18n = (i18n == null) ? new I18n(this) : i18n;
        // Example: host "localhost" and port "8100" give
        // "uno:socket,host=localhost,port=8100;urp;StarOffice.ServiceManager". The port must match
        // the -accept argument built in connect.
        connectURLString = "uno:socket," + "host=" + host + ",port=" + port + ";urp;" +
            "StarOffice.ServiceManager";
    }

    /**
     * Get an instance of the loader.
     *
     * @param host the name of the host to contact
     * @param port the name of the port used for communication
     * @param starOfficeProgramPath the command which can be used to create a new
     *        StarOffice process.
     *
     * @return StarOfficeLoaderInterface
     */
    public static StarOfficeLoaderInterface loaderFactory(
        String host,
        String port,
        String starOfficeProgramPath)
    {
 
        return new StarOfficeLoader(host, port, starOfficeProgramPath);
    }

    /**
     * Attempt to connect to a new OpenOffice program, or existing program if one
     * already connected to the Loader.
     *
     * @param starOfficeExecutable the command which can be used to create a new
     *        StarOffice process.
     * @param engineData the engine data
     * @param needX11 true if X11 startup is needed
     *
     * @return true if connection succeeded, false otherwise
     */
    public boolean connect(
        String           starOfficeExecutable,
        ConversionEngine engineData,
        boolean          needX11)
    {
         // The -accept argument makes the started process listen on the same port that
         // connectURLString resolves.
         String[] commandNoSh = {
                starOfficeExecutable, "-accept=socket,port=" + port +
                ";urp;StarOffice.ServiceManager", "-headless", "-nolockcheck"
            };

        // Element 2 holds the X display and is replaced by the display startX11 finds.
        String[] commandMac = {
                starOfficeExecutable, "-display", ":0", "-accept=socket,port=" + port +
                ";urp;StarOffice.ServiceManager", "-headless", "-nolockcheck"
            };

        String[] command;
        Runtime  run = Runtime.getRuntime();
        InputStream outStream = null;
        InputStream errStream = null;
        boolean launched = false;

        starOfficeRunning = false;
        this.engineData = engineData;

        try {
            // Cleared so isConnected reports false until a resolve succeeds.
            factory = null;

            // The local UNO bridge must be set up before any attempt; if that fails, no process is
            // started and false is returned.
            serviceManager = Bootstrap.createSimpleServiceManager();
            urlResolver = UnoRuntime.queryInterface(
                    XUnoUrlResolver.class, 
                    serviceManager.createInstance("com.sun.star.bridge.UnoUrlResolver"));
        } catch (Exception ex2) {
           ex2.printStackTrace();
           return false;
        }

        switch (Platform.getOS()) {
            case 201: // Mac classic
                // This is thrown, not reported by returning false.
                throw new RuntimeException("Cannot run OpenOffice on a Mac classic");

            case 202: { // Mac OS X
                if (needX11) {
                    command = commandMac;
                    command[0] = starOfficeExecutable;
                    // startX11 throws a RuntimeException when no X server can be found or started,
                    // and connect does not catch it.
                    command[2] = startX11(); // add the display parameter
                } else {
                    command = commandNoSh; // No X11 command
                    command[0] = starOfficeExecutable;
                }

                break;
            }

            default:
                command = commandNoSh;

                break;
        }


        starOfficeStarted = false;
        starOfficeRunning = false;

        // Each pass tries to resolve a running instance first; only a refused connection starts
        // the process, logs its output and waits a second. A stop request ends the loop with
        // starOfficeRunning false.
        for (int i = 0; i < SECONDS_TO_WAIT && !engineData.isStopping(); i++) {
            BulkConverter.log(3, "Connecting to OpenOffice; " + i);

            try {
                factory = UnoRuntime.queryInterface(
                        XMultiServiceFactory.class, 
                        urlResolver.resolve(connectURLString));

                starOfficeRunning = true;

                break;
            } catch (NoConnectException ex1) {
                if (i == 0) {
                    starOfficeStarted = false;
                }

                // OpenOffice is not answering yet; start it if it isn't started,
                // then wait and try again.
                try {
                    if (!starOfficeStarted) {
                        // The process is started at most once per connect call; later passes only
                        // wait for it to answer.
                        starOfficeProcess = run.exec(command);
                        launched = true;

                        // Don't launch OpenOffice more than once
                        starOfficeStarted = true;
                        outStream = starOfficeProcess.getInputStream();
                        errStream = starOfficeProcess.getErrorStream();

                        if ((outStream == null) || (errStream == null)) {
                            starOfficeStarted = false;
                            starOfficeRunning = false;

                            // Thrown inside the inner try, so the general handler below catches it
                            // and ends the loop.
                            throw new ConnectionSetupException("null process stream");
                        }

                    }

                    // Reading pending output each pass also keeps the process's pipes from filling
                    // during the wait.
                    Utilities.showStream(outStream, "Program Output");
                    Utilities.showStream(errStream, "Program Error Output");

                    Thread.currentThread();
                    Thread.sleep(MILLISECONDS_PER_WAIT);
                } catch (InterruptedException ex) {
                    // An interrupted wait abandons the connection attempt.
                    starOfficeStarted = false;
                    starOfficeRunning = false;

                    break;
                } catch (Exception ex) {
                    starOfficeStarted = false;
                    starOfficeRunning = false;

                    break;
                }
            } catch (ConnectionSetupException ex1) {
                // Setup and argument errors from resolve are not retried.
                starOfficeStarted = false;
                starOfficeRunning = false;

                ex1.printStackTrace();

                break;
            } catch (com.sun.star.lang.IllegalArgumentException ex1) {
                starOfficeStarted = false;
                starOfficeRunning = false;

                ex1.printStackTrace();

                break;
            }
        }

        // After any failure both flags are false, so a process launched here is destroyed now.
        if (!starOfficeRunning) {
            if (launched) {
                starOfficeProcess.destroy();
            }
            starOfficeStarted = false;
        }

        BulkConverter.log(3, "OpenOffice Started; " + starOfficeRunning
            );

        return starOfficeRunning;
    }

    /**
     * This method starts the X11 program on Mac OS-X, unless an X server is
     * already listening.
     *
     * @return the display name of the X server, such as ":0".
     */
    private String startX11()
    {
        Socket s = null;

        // Each round probes the ten display ports; the first that accepts a connection and
        // validates is returned as ":N".
        for (int i = 0; i < X11_START_TRY_LIMIT; i++) {
            for (int port = 0; port < 10; port++) {
                try {
                    s = new Socket("127.0.0.1", X11_BASE_PORT + port);
                } catch (ConnectException e) {
                } catch (SocketException e) {
                } catch (SocketTimeoutException ex) {
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                }

                if ((s != null) && s.isConnected()) {
                    if (validateX11(s)) {
                        return ":" + port;
                    }
                }

                try {
                    if (s != null) {
                        s.close();
                    }
                } catch (IOException ex2) {
                }
            }

            StringBuffer buf = new StringBuffer();

            try {
                // Ask osascript to launch X11 for us.
                Process proc = Runtime.getRuntime().exec(
                        new String[] {"osascript", "-e", "tell application \"X11\" to launch"});

                // Collects osascript's output so it cannot block on a full pipe, then waits up to
                // 8 seconds for it to exit.
                ProcessUtils.getProcessOutput(proc, buf, buf, -1L);
                ProcessUtils.waitFor(proc, 8000L, false);
            } catch (Exception e) {
                e.printStackTrace();

                break;
            }

            // Wait for X11 to load up...
            try {
                Thread.currentThread();
                Thread.sleep(X11_START_SLEEP_TIME);
            } catch (InterruptedException ex) {
                // Interruption stops further rounds and falls through to the exception below.
                break;
            }
        }

        // Reached after five rounds with no X server, or when osascript could not be run.
        throw new RuntimeException("Cannot start X11");
    }

    /**
     * Validate an X11 port.  Here we have to do xtest connect.  For now, assume success.
     *
     * @param s Socket to X11 to validate
     *
     * @return true if successful
     */
    private boolean validateX11(Socket s)
    {
        try {
            // Only the port number is needed, so the probe socket is closed here.
            s.close();
        } catch (IOException ex) {
        }

        return true;
    }

    /**
     * Return true if connected.
     *
     * @return true if connected
     */
    public boolean isConnected()
    {
        // factory is set only by a successful resolve and cleared at the start of each connect.
        return factory != null;
    }

    /**
     * Delete the listed image files, reporting any that cannot be deleted.
     *
     * @param files the image files to delete
     */
    private static void deleteImageFiles(LinkedList files)
    {
        final Iterator iter = files.iterator();

        while (iter.hasNext()) {
            final File file = (File) iter.next();

            if (file.exists() && !file.delete()) {
                System.out.println("Cannot delete: " + file.getPath());
            }
        }
    }

    /**
     * Attempt to stop a previously loaded OpenOffice instance and release the
     * loaded document.
     */
    public void stopStarOffice()
    {
        // Runs only while a connect has left either flag set.
        if (starOfficeStarted || starOfficeRunning)
            try {
                // Try to close  OpenOffice, in all the expected ways.
                try {
                    // Errors are ignored so the remaining shutdown steps still run.
                    desktop = UnoRuntime.queryInterface(XDesktop.class, 
                            factory.createInstance("com.sun.star.frame.Desktop"));
                } catch (Throwable t) {
                }

                try {
                    // The loaded document is disposed before the desktop is terminated.
                    if (component != null) {
                        component.dispose();
                        component = null;
                    }
                } catch (Throwable t) {
                }

                if (desktop != null) {
                    desktop.terminate();
                    desktop = null;
                }

                if (starOfficeProcess != null) {
                    // Blocks without a time limit until the started process exits.
                    starOfficeProcess.waitFor();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }

    /**
     * Load a StarOffice file, convert it into a series of JPEG/PNG/GIF images, and
     * create the WBD file from them.
     *
     * @param source the source StarOffice file to load
     * @param destinationFolder the folder in which the resulting output from the
     *        conversion is placed
     * @param engineData the engine data
     * @param fileIndex the index of this file in a list of files being converted.
     *
     * @return true if operation was successful, false otherwise
     *
     * @throws Exception
     */
    public boolean convertFile(
        File             source,
        File             destinationFolder,
        ConversionEngine engineData,
        int              fileIndex) throws Exception
    {
        StringBuffer         sourceURL;
        XComponentLoader     loader;
        PropertyValue[]      properties;
        XDrawPagesSupplier   pagesSupplier;
        Object               graphicExportFilter;
        XExporter            exporter;
        XFilter              filter;
        PropertyValue[]      convertProperties;
        PropertyValue[]      filterData;
        XDrawPages           pages;
        int                  pageCount;
        String               suffix = null;
        int                  pageWidth = 0;
        int                  pageHeight = 0;
        final LinkedList     imageFilesToDelete = new LinkedList();
        File                 targetFile = null;
        
        width = engineData.getUserWidth();
        height = engineData.getUserHeight();

        sourceURL = new StringBuffer("file:///");

        try {
            sourceURL.append(source.getCanonicalPath().replace(File.separatorChar, '/'));

            loader = UnoRuntime.queryInterface(XComponentLoader.class, 
                    factory.createInstance("com.sun.star.frame.Desktop"));

            properties = new PropertyValue[1];
            properties[0] = new PropertyValue();
            // Hidden opens the document without a visible window.
            properties[0].Name = "Hidden";
            properties[0].Value = Boolean.TRUE;

            // A document already held is reused; the finally block disposes it on every exit, so
            // normally each call loads its source anew.
            if (component == null) {
                    component = UnoRuntime.queryInterface(XComponent.class, loader.loadComponentFromURL(
                                sourceURL.toString(), "_blank", 0, properties));

            }

            pagesSupplier = UnoRuntime.queryInterface(XDrawPagesSupplier.class, 
                    component);

            // Documents without draw pages, such as text documents, cannot be exported page by
            // page and are rejected here.
            if (pagesSupplier == null) {
                BulkConverter.log(0, "No Page Supplier for: " + sourceURL);
                return false;
            }

            graphicExportFilter = factory.createInstance("com.sun.star.drawing.GraphicExportFilter");
            exporter = UnoRuntime.queryInterface(XExporter.class, graphicExportFilter);
            // The same GraphicExportFilter object serves as exporter and filter for every page.
            filter = UnoRuntime.queryInterface(XFilter.class, exporter);

            convertProperties = new PropertyValue[3];
            convertProperties[0] = new PropertyValue();
            convertProperties[0].Name = "URL";

            convertProperties[1] = new PropertyValue();
            convertProperties[1].Name = "MediaType";

            // Formats 1 and 2 pick GIF and PNG; any other value falls back to JPEG.
            switch (engineData.getImageFormat()) {
                case 1: // GIF
                    convertProperties[1].Value = "image/gif";
                    suffix = ".gif";

                    break;

                case 2: // PNG
                    convertProperties[1].Value = "image/png";
                    suffix = ".png";

                    break;

                default: // JPEG
                    convertProperties[1].Value = "image/jpeg";
                    suffix = ".jpg";

                    break;
            }

            convertProperties[2] = new PropertyValue();
            convertProperties[2].Name = "FilterData";
            // JPEG (format 0) also takes a quality setting
            filterData = new PropertyValue[(engineData.getImageFormat() == 0) ? 3 : 2];
            convertProperties[2].Value = filterData;
            filterData[0] = new PropertyValue();
            filterData[0].Name = "PixelWidth";

            filterData[1] = new PropertyValue();
            filterData[1].Name = "PixelHeight";

            if (engineData.getImageFormat() == 0) {
                filterData[2] = new PropertyValue();
                filterData[2].Name = "Quality";
                filterData[2].Value = new Integer(JPEG_QUALITY_PERCENT);
            }

            pages = pagesSupplier.getDrawPages();
            pageCount = pages.getCount();

            BulkConverter.log(3, "page count; " + pageCount + "; " + source.getPath());

            boolean cancelled = false;
            // Pages are counted from 1 for logging and titles, so getByIndex is given i - 1. A
            // stop request ends the loop early, yet the WBD file is still written from the pages
            // done.
            for (int i = 1; i <= pageCount && cancelled == false && !engineData.isStopping(); i++) {
                BulkConverter.log(3, "parse page; " + i + "; " + source.getPath());
                final Integer iInt = new Integer(i);

                // Find an unused image file name in the temp dir.
                while (true) {
                        String s = Platform.getTempDir() + "/image_" + IMAGE_SEQUENCE + suffix;
                        targetFile = new File(s);
                        IMAGE_SEQUENCE++;

                        // IMAGE_SEQUENCE advances on every try, so a name is never reused within a
                        // run, even after a deletion.
                        if (!targetFile.exists()) { // create a new image file name
                            s = s.replace(File.separatorChar, '/');

                            // The filter writes each page to this URL, which must be set before
                            // filter is called.
                            convertProperties[0].Value = "file:///" + s;
                            break;
                        }
                }

                final XDrawPage              page = UnoRuntime.queryInterface(XDrawPage.class, pages.getByIndex(i - 1));
                final XPropertySet           pageProperties = UnoRuntime.queryInterface(XPropertySet.class, page);
                // Height and Width come back as Integer hundredths of a millimetre.
                final double                 mmHeight = ((Integer) pageProperties.getPropertyValue("Height")).doubleValue();
                final double                 mmWidth = ((Integer) pageProperties.getPropertyValue("Width")).doubleValue();
                final double                 ratio = mmWidth / mmHeight;
                final XNamed                 xNamed;
                final String                 title;
                int                          pixelWidth;
                int                          pixelHeight;

                // Example: an A4 portrait page of 21000 by 29700 gives 794 by 1123 pixels.
                pageWidth = (int) Math.ceil(mmWidth * PIXELS_PER_MM);
                pageHeight = (int) Math.ceil(mmHeight * PIXELS_PER_MM);

                // A user width below the page width rescales the height to keep the ratio; a user
                // width of 640 on that A4 page gives a height of ceil(640 * 29700 / 21000) = 906.
                if (engineData.getUserWidth() > 0) {
                    if (engineData.getUserWidth() < pageWidth) {
                        pageHeight = (int) Math.ceil(engineData.getUserWidth() / ratio);
                    }

                    pageWidth = engineData.getUserWidth();
                }

                // The height rule runs second, so when both are set it has the final say and
                // recomputes the width from it.
                if (engineData.getUserHeight() > 0) {
                    if (engineData.getUserHeight() < pageHeight) {
                        pageWidth = (int) Math.ceil(engineData.getUserHeight() * ratio);
                    }

                    pageHeight = engineData.getUserHeight();
                }

                xNamed = UnoRuntime.queryInterface(XNamed.class, page);

                String name = xNamed.getName().trim();

                if (name.length() > 0) {
                    // Line breaks become spaces so the title stays on one line.
                    name = name.replace('\n', ' ');
                    name = name.replace('\r', ' ');

                    final StringBuffer name2 = new StringBuffer(name);

                    for (int k = 0; k < name2.length() - 1; k++) {
                        while (name2.substring(k, k + 2).equals("  ")) {
                            name2.deleteCharAt(k + 1);
                        }
                    }

                    title = name2.toString();
                } else {
                    // Unnamed pages get a localized title that includes the page number.
                    title = i18n.getString(
                            "StarOfficeLoader.Screen", iInt);
                }

                // Resize the image to keep its original proportions.
                double dRatio = (double) pageWidth / (double) pageHeight;
                pixelWidth = pageWidth;
                // The cast truncates, so pixelHeight can come out one below pageHeight.
                pixelHeight = (int) (pixelWidth / dRatio);

                filterData[0].Value = new Integer(pixelWidth);
                filterData[1].Value = new Integer(pixelHeight);

                final XComponent pageComponent = UnoRuntime.queryInterface(XComponent.class, page);
                // Each page becomes the export source just before its own filter call.
                exporter.setSourceDocument(pageComponent);
                filter.filter(convertProperties);

                byte[]           encoding = ConversionEngine.readImage(targetFile);
                final PageEntry  pageEntry = new PageEntry("Screen " +
                                                           (i), pageWidth,
                                                           pageHeight, true);

                // If the image could not be read, the page is left out of the engine data, but its
                // file is still queued for deletion.
                if (encoding != null) {
                    engineData.addPageEntry(pageEntry);

                    final ImageEntry imageEntry = new ImageEntry(encoding,
                                                                 source.getName() +
                                                                 "." + i +
                                                                 suffix,
                                                                 pageWidth,
                                                                 pageHeight);

                    pageEntry.addImageEntry(imageEntry);
                                }

                // Drop the raw bytes, and make sure the image file is deleted later.
                encoding = null;
                imageFilesToDelete.add(targetFile);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            deleteImageFiles(imageFilesToDelete);

            return false;
        } catch (OutOfMemoryError e) { // Out of memory
            e.printStackTrace();
            BulkConverter.log(0, "Out-of-memory error.");
            deleteImageFiles(imageFilesToDelete);

            return false;
        } catch (Throwable t) {
            t.printStackTrace();
            BulkConverter.log(0, "Processing error: " +
                t.getMessage());
            deleteImageFiles(imageFilesToDelete);

            return false;
        } finally {
            // Disposing here releases the document on success and failure alike, so the next call
            // loads a fresh one.
            if (component != null) {
                component.dispose();
                component = null;
            }
        }

        // Create the WBD file
        engineData.createWBDFile();

        // Files are deleted only after the WBD file has been written; a file that cannot be
        // deleted is reported and the method still returns true.
        deleteImageFiles(imageFilesToDelete);

        return true;
    }
}
