package com.dormelio.converters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Command-line driver. It either converts a list of files once on the calling thread, or watches
 * an input folder and hands new files to a pool of Worker threads. All work starts from the
 * constructor.
 */
public class BulkConverter implements NewFileListener
{
    /* *****************************************************************************************************************
     * Private constants
     ***************************************************************************************************************** */

    /**
     * Option to specify a folder to move completed input files to.
     */
    private static final String COMPLETED_FOLDER_ARG = "-completedfolder";

    /**
     * The size of the buffers used in copy files.
     */
    private final int COPY_BUF_SIZE = 128 * 1024;

    /**
     * Option to specify the format of the Images (GIF, PNG, JPEG)
     */
    private static final String IMAGE_FORMAT_ARG = "-imageformat";

    /**
     * Option to create output and completed folders if they don't exist.
     */
    private static final String CREATE_FOLDER_ARG = "-createfolder";

    /**
     * Default value for spliting WBD files.
     */
    private static final long DEFAULT_SPLIT_SIZE = 20 * 1024 * 1024;

    /**
     * Save all intermediate files while processing.
     */
    private static final String DEBUG_FILES_ARG = "-debugfiles";

    /**
     * Option to specify the input folder.
     */
    private static final String INPUT_FOLDER_ARG = "-inputfolder";

    /**
     * List supported input file formats.
     */
    private static final String LIST_FORMATS_ARG = "-formats";

    /**
     * List supported image formats.
     */
    private static final String LIST_IMAGE_FORMATS_ARG = "-imageformats";

    /**
     * Specify a log file
     */
    private static final String LOG_FILE_ARG = "-log";

    /**
     * Set the log level to Basic.
     */
    private static final String LOG_LEVEL_BASIC_ARG = "-logbasic";

    /**
     * Only log error messages. Logged items go directly to STDERR.
     */
    private static final String LOG_LEVEL_ERROR_ARG = "-logerror";

    /**
     * Set the log level to Progress.
     */
    private static final String LOG_LEVEL_PROGRESS_ARG = "-logprogress";

    /**
     * Set the log level to verbose.
     */
    private static final String LOG_LEVEL_VERBOSE_ARG = "-verbose";

    /**
     * Option to specify the maximum image height.
     */
    private static final String MAX_HEIGHT_ARG = "-maxheight";

    /**
     * Option to specify the maximum image width.
     */
    private static final String MAX_WIDTH_ARG = "-maxwidth";

    /**
     * Option to specify the maximum number of worker threads.
     */
    private static final String MAX_WORKERS_ARG = "-maxworkers";

    /**
     * Maximum Split value, 30 Megabytes.
     */
    private static final long MAX_SPLIT = 30 * 1024 * 1024;

    /**
     * Minimum Split value, 1 Megabyte.
     */
    private static final long MIN_SPLIT = 1024 * 1024;

    /**
     * Option to specify the output folder.
     */
    private static final String OUTPUT_FOLDER_ARG = "-outputfolder";

    /**
     * Should overwrite "*.wbd"
     */
    private static final String OVERWRITE_ARG = "-overwrite";

    /**
     * Option to specify the directory scan period.
     */
    private static final String SCAN_PERIOD_ARG = "-scanperiod";

    /**
     * Option to specify the WBD load file splitsize.
     */
    private static final String SPLIT_SIZE_ARG = "-splitsize";

    /**
     * Version option of the program.
     */
    private static final String VERSION_ARG = "-version";

    /**
     * The "*.wbd" file suffix field, "wbd" or "wbp".
     */
    private static final String WBD_SUFFIX_ARG = "-wbdsuffix";

    /* *****************************************************************************************************************
     * Public constants
     ***************************************************************************************************************** */
    /**
     * The product name.
     */
    public static final String NAME;

    /**
     * The product version.
     */
    public static final String VERSION;

    /* *****************************************************************************************************************
     * Constants for log levels.
     ***************************************************************************************************************** */

    /**
     * Only display error messages.
     */
    public static final int ERROR_LOGGING = 0;

    /**
     * Display simple message. Default set of messages.
     */
    public static final int SIMPLE_LOGGING = 1;

    /**
     * Display progress messages. General flow messages, not output messages for every operation.
     */
    public static final int PROGRESS_LOGGING = 3;

    /**
     * Display all messages. Includes debugging messages.
     */
    public static final int VERBOSE_LOGGING = 3;

    /* *****************************************************************************************************************
     * Private Fields
     ***************************************************************************************************************** */
    private boolean clean = true;
    private File completedFolder = null;
    private String completedFolderName = null;
    private int imageFormat = 2;
    private boolean createFolder = false;
    /**
     * Static so the static log() can run before any instance exists. The static block sets it
     * first.
     */
    private static DateFormat dateFormater;
    private boolean debugFiles = false;
    /**
     * Engine prototypes. accept() picks the engines that handle a file, and engineFactory() makes
     * a fresh engine for each conversion.
     */
    private ArrayList<ConversionEngine> engineInstances = new ArrayList<ConversionEngine>();
    private FolderMonitor folderMonitor = null;
    private LinkedList<String> inputFiles = new LinkedList<String>();
    private String inputFolderName = null;
    /**
     * Shared by every instance and thread. It only rises while the arguments are parsed.
     */
    private static int logLevel;

    private int maxHeight = -1;
    private int maxWidth = -1;
    /**
     * Zero or out-of-range values are replaced in getWork by the processor count.
     */
    private int maxWorkers = 0;
    private File outputFolder = null;
    private String outputFolderName = null;
    private boolean overwrite = false;
    private int scanPeriod = 60;
    private long splitSize = DEFAULT_SPLIT_SIZE;
    /**
     * Workers and the folder monitor share this group so that exit() and cancel() can destroy them
     * together.
     */
    private ThreadGroup threadGroup = new ThreadGroup("PDFConverter Group");

    /**
     * Number of worker threads currently working.
     */
    private int workCount = 0;

    /**
     * Incremented only in the Worker constructor, which runs only under the workQueue lock in
     * getWork, so each thread gets a distinct name.
     */
    private int workerSequence = 1;

    /**
     * Worker Threads.
     */
    private LinkedList<Worker> workThreads = new LinkedList<Worker>();

    /**
     * Queue of work to be done.
     */
    private LinkedList<Convert> workQueue = new LinkedList<Convert>();

    /* *****************************************************************************************************************
     * Static block to get version information.
     ***************************************************************************************************************** */
    static
    {
        // A missing Version bundle or key throws here, and the class then fails to load.
        ResourceBundle b = ResourceBundle.getBundle("com.dormelio.converters.Version");
        NAME = b.getString("Product.name");
        VERSION = b.getString("Product.version");
        dateFormater = new SimpleDateFormat("yyyy MMM dd HH:mm:ss",
                Locale.US);
        logLevel = SIMPLE_LOGGING;
    }

    /**
     * Constructor.
     *
     * @param args Program arguments.
     */
    public BulkConverter(String args[])
    {
        boolean listFormats = false;
        boolean listImageFormats = false;
        String errorMsg = null;
        String usageMessage = "Usage: " + NAME + " [" + CREATE_FOLDER_ARG
                + "] [" + SPLIT_SIZE_ARG + " bytes] " + "[" + MAX_HEIGHT_ARG
                + " height] [" + MAX_WIDTH_ARG + " width] [" + MAX_WORKERS_ARG
                + " count] " + " [" + SCAN_PERIOD_ARG + " seconds] " + "["
                + INPUT_FOLDER_ARG + " path1] [" + OUTPUT_FOLDER_ARG
                + " path2] [" + COMPLETED_FOLDER_ARG + " path3] [" + LOG_FILE_ARG
                + " path] [" + WBD_SUFFIX_ARG + " ( wbd | wbp )] [" + OVERWRITE_ARG
                + "] [[" + LOG_LEVEL_VERBOSE_ARG + "] | [" + LOG_LEVEL_BASIC_ARG
                + "] | [" + LOG_LEVEL_ERROR_ARG + "] | [" + LOG_LEVEL_PROGRESS_ARG
                + "]] | [" + LIST_FORMATS_ARG + "] [" + LIST_IMAGE_FORMATS_ARG
                + "] [" + IMAGE_FORMAT_ARG + " ( gif | png | jpeg | jpg )] ["
                + DEBUG_FILES_ARG + "] " + " [input_file_list]";

        // An empty command line still goes through parsing and ends in exit(1) with this usage
        // text, unless a later check overwrites the message.
        if (args.length == 0)
        {
            errorMsg = usageMessage;
        }

        /* ******************************************************************************************************************
         * Include the PDF and OpenOffice conversion engines.
         ******************************************************************************************************************/
        try
        {
            // Any Throwable from the PDF engine, such as missing classes, leaves it out.
            // OOConversionEngine is always added, and a failure building it is not caught.
            engineInstances.add(new PDFConversionEngine());
        }
        catch (Throwable ex)
        {
        }
        engineInstances.add(new OOConversionEngine());

        /* ******************************************************************************************************************
         * Parse program arguments and setup logging.
         ******************************************************************************************************************/
        PrintStream logStream = null;
        for (int i = 0; i < args.length; i++)
        {
            String arg = args[i];

            if (arg.equalsIgnoreCase(INPUT_FOLDER_ARG))
            {
                // Each value option consumes the following argument through ++i.
                inputFolderName = args[++i];
            }
            else if (arg.equalsIgnoreCase(LOG_FILE_ARG))
            {
                File logFile = null;

                try
                {
                    logFile = new File(args[++i]);
                    logStream = new PrintStream(logFile);
                }
                catch (Exception ex)
                {
                    throw new RuntimeException(
                            "Cannot create log file: "
                                    + logFile.getPath());
                }
            }
            else if (arg.equalsIgnoreCase(OUTPUT_FOLDER_ARG))
            {
                outputFolderName = args[++i];
            }
            else if (arg.equalsIgnoreCase(COMPLETED_FOLDER_ARG))
            {
                completedFolderName = args[++i];
            }
            else if (arg.equalsIgnoreCase(SPLIT_SIZE_ARG))
            {
                // A bad number here or below throws NumberFormatException out of the constructor,
                // and main logs it.
                splitSize = Long.parseLong(args[++i]);
            }
            else if (arg.equalsIgnoreCase(MAX_HEIGHT_ARG))
            {
                maxHeight = Integer.parseInt(args[++i]);
            }
            else if (arg.equalsIgnoreCase(MAX_WIDTH_ARG))
            {
                maxWidth = Integer.parseInt(args[++i]);
            }
            else if (arg.equalsIgnoreCase(MAX_WORKERS_ARG))
            {
                maxWorkers = Integer.parseInt(args[++i]);
            }
            else if (arg.equalsIgnoreCase(WBD_SUFFIX_ARG))
            {
                ConversionEngine.setWBDSuffix(args[++i]);
            }
            else if (arg.equalsIgnoreCase(LOG_LEVEL_ERROR_ARG))
            {
                // Math.max lets the level only rise, so the highest level named wins regardless of
                // option order.
                logLevel = Math.max(logLevel, ERROR_LOGGING);
            }
            else if (arg.equalsIgnoreCase(LOG_LEVEL_BASIC_ARG))
            {
                logLevel = Math.max(logLevel, SIMPLE_LOGGING);
            }
            else if (arg.equalsIgnoreCase(LOG_LEVEL_PROGRESS_ARG))
            {
                logLevel = Math.max(logLevel, PROGRESS_LOGGING);
            }
            else if (arg.equalsIgnoreCase(LOG_LEVEL_VERBOSE_ARG))
            {
                logLevel = Math.max(logLevel, VERBOSE_LOGGING);
            }
            else if (arg.equalsIgnoreCase(SCAN_PERIOD_ARG))
            {
                // Values below 10 seconds are raised to 10.
                scanPeriod = Math.max(10, Integer.parseInt(args[++i]));
            }
            else if (arg.equalsIgnoreCase(CREATE_FOLDER_ARG))
            {
                createFolder = true;
            }
            else if (arg.equalsIgnoreCase(DEBUG_FILES_ARG))
            {
                debugFiles = true;
            }
            else if (arg.equalsIgnoreCase(LIST_FORMATS_ARG))
            {
                listFormats = true;
            }
            else if (arg.equalsIgnoreCase(LIST_IMAGE_FORMATS_ARG))
            {
                listImageFormats = true;
            }
            else if (arg.equalsIgnoreCase(OVERWRITE_ARG))
            {
                overwrite = true;
            }
            else if (arg.equalsIgnoreCase(VERSION_ARG))
            {
                // Printing the version does not stop parsing or processing.
                System.out.println("Version: " + VERSION);
                Iterator<ConversionEngine> iter = engineInstances.iterator();
                while (iter.hasNext())
                {
                    ConversionEngine engine = iter.next();
                    System.out.println(engine.getVersion());
                }
            }
            else if (arg.equalsIgnoreCase(IMAGE_FORMAT_ARG))
            {
                arg = args[++i];
                imageFormat = ConversionEngine.parseImageFormat(arg);
            }
            else if (!arg.startsWith("-"))
            {
                // Assume the argument is a filename.
                File inputFile = new File(arg);
                // A file that no engine accepts is logged and dropped, and the rest of the run
                // continues.
                boolean add = false;

                for (int j = 0; j < engineInstances.size(); j++)
                {
                    if (engineInstances.get(j).accept(inputFile.getParentFile(), inputFile.getName()))
                    {
                        add = true;
                        break;
                    }
                }
                if (add)
                {
                    inputFiles.add(arg);
                }
                else
                {
                    log(ERROR_LOGGING, "Input File: " + arg + " cannot be processed.");
                }
            }
            else
            {
                // Let the engines consume their own options.
                int maxArgsUsed = -1;

                // Each engine returns how many following arguments it consumed, or -1 if the
                // option is not its own. The largest count is skipped; for example, 1 passes over
                // one value before the loop's i++.
                Iterator<ConversionEngine> iter = engineInstances.iterator();

                while (iter.hasNext())
                {
                    ConversionEngine engine = iter.next();
                    maxArgsUsed = Math.max(maxArgsUsed, engine.processArguments(arg, args, i));
                }
                if (maxArgsUsed >= 0)
                {
                    i += maxArgsUsed;
                }
                else
                {
                    errorMsg = "Unknown argument: " + arg + "\n" + usageMessage;
                }
            }
        }

        // Verify program arguments.
        if ((inputFolderName != null)
                && (completedFolderName != null)
                && (inputFiles.size() != 0))
        {
            errorMsg = "Cannot have file list if input or completed folders are specified.";
        }
        // Each failed check overwrites errorMsg, so only the last failure is printed.
        if ((inputFolderName != null) && (outputFolderName == null))
        {
            errorMsg = INPUT_FOLDER_ARG + " requires " + OUTPUT_FOLDER_ARG + " be specified.";
        }
        // Valid sizes run from 1,048,576 to 31,457,280 bytes, and the 20 MB default lies inside
        // that range.
        if ((splitSize < MIN_SPLIT) || (splitSize > MAX_SPLIT))
        {
            errorMsg = "Split size is not between: " + MIN_SPLIT + " and "
                    + MAX_SPLIT;
        }
        if (errorMsg != null)
        {
            System.err.println(errorMsg);
            exit(1);
        }

        // If a log file is provide redirect STDOUT and STDERR to the log file.
        if (logStream != null)
        {
            // Redirection comes after validation, so argument errors still reach the console. From
            // here on, log() writes both error and normal messages to the file.
            System.setOut(logStream);
            System.setErr(logStream);
        }
        dateFormater = new SimpleDateFormat("yyyy MMM dd HH:mm:ss", Locale.US);
        dateFormater.setTimeZone(TimeZone.getDefault());

        // Now that we are setup, carry out the work.
        if (listFormats)
        {
            System.out.println(listFormats());
        }
        if (listImageFormats)
        {
            System.out.println(ConversionEngine.getImageFormats());
        }
        // Listing options end the run even when files or folders were also given.
        if (listFormats || listImageFormats)
        {
            exit(0);
        }

        // With a file list and no output folder, this stays null, and each file's parent folder is
        // used instead.
        if (outputFolderName == null)
        {
            outputFolderName = inputFolderName;
        }
        if (inputFiles.size() > 0)
        {
            // Runs every conversion on this thread and exits when the list is done.
            processInputFileList(inputFiles.toArray(new String[inputFiles.size()]),
                    outputFolderName, splitSize, maxWidth, maxHeight,
                    createFolder, debugFiles, overwrite);
            exit(0);
        }
        else if ((inputFolderName != null) && (outputFolderName != null))
        {
            // Blocks inside processBulkFolder. If neither files nor an input folder were given,
            // the constructor returns with nothing done.
            processBulkFolder(inputFolderName, outputFolderName,
                    completedFolderName, splitSize, maxWidth, maxHeight,
                    createFolder, debugFiles, maxWorkers, overwrite);
        }
    }

    /*******************************************************************************************************************
     * Force shutdown of the worker threads.
     ******************************************************************************************************************/
    public void cancel()
    {
        threadGroup.destroy();
    }

    /**
     * Shutdown the worker threads and exit the VM.
     *
     * @param code The error code for VM shutdown.
     */
    public void exit(int code)
    {
        // folderMonitor is set only in folder mode, so list mode goes straight to the thread
        // group.
        if (folderMonitor != null)
        {
            folderMonitor.cancel();
        }
        threadGroup.destroy();
        System.exit(code);
    }

    /**
     * Add work to the Queue and make sure worker threads are available to process it. Work is posted to the Queue
     * using this method, there is no other method for posting work to the Queue. <P> The "workCount" variable is
     * changed only by the "start()" and "run()" methods of the "Worker" class.
     *
     * @param work A unit of work to add to the Queue.
     */
    private void getWork(Convert work)
    {
        // Ensure that we have worker threads to handle work.
        Worker worker = null;

        // Out-of-range counts fall back to one worker per processor. With 4 processors, 12 is
        // kept, but 0 or 13 becomes 4.
        if ((maxWorkers <= 0)
                || (maxWorkers > (3 * Runtime.getRuntime().availableProcessors())))
        {
            maxWorkers = Runtime.getRuntime().availableProcessors();
        }
        synchronized (workQueue)
        {
            // A null argument queues nothing and only rebalances threads.
            if (work != null)
            {
                // Work goes in at the head and workers take from the tail, so files convert in
                // arrival order.
                workQueue.addFirst(work);
            }
            // At the limit, an idle tail worker is still woken for the queued work.
            while ((workQueue.size() > 0)
                    && ((workThreads.size() < maxWorkers) || !workThreads.getLast().isWorking()))
            {
                if ((workThreads.size() > 0)
                        && !workThreads.getLast().isWorking())
                {
                    // The woken worker moves to the head, which leaves the least recently used
                    // thread at the tail for the next check.
                    worker = workThreads.removeLast();
                    workThreads.addFirst(worker);
                    synchronized (worker)
                    {
                        worker.notify();
                    }
                }
                else
                {
                    if (workThreads.size() < maxWorkers)
                    {
                        worker = new Worker(threadGroup);
                        workThreads.addFirst(worker);
                        worker.start();

                        // Starts one new thread per call. Once running, that thread keeps taking
                        // work until the queue is empty.
                        break;
                    }
                }
            }

            // Clean up threads -- No Work and No Pending Conversions
            while ((workQueue.size() == 0)
                    && (workThreads.size() > 2)
                    && (workCount == 0))
            {
                // Runs only while nothing is queued, no worker is busy and more than two threads
                // exist, so two idle threads are kept.
                worker = workThreads.removeLast();

                if (worker.isWorking())
                {
                    // A busy tail worker here would mean the working flags and workCount disagree.
                    throw new RuntimeException("Attempt to delete a working Worker.");
                }
                worker.interrupt();
            }
        }
    }

    /**
     * Determines if the input file needs to be converted.
     *
     * @param outputFolder The output folder.
     * @param inputFile    The inputFile file.
     * @param clean        If true the WBD files are removed if the input file is newer than the WBD file.
     *
     * @return True if the output folder does not contain a *.wbd file or if the *.wbd file is not newer than the
     *         inputFile file.
     */
    private boolean isNewer(File outputFolder, final File inputFile, boolean clean)
    {

        /*
         * Test for existence of WBD files that are newer than the inputFile PDF.
         */
        File outputs[] = outputFolder.listFiles(new FilenameFilter()
        {
            // Matches the names the engine gives the input's outputs. For example, "deck.pdf"
            // gives the prefix "deck", which matches "deck.wbd", "deck.2.wbd" and "deck._1.wbd",
            // but not "deck-2.wbd" of another input.
            public boolean accept(File folder, String name)
            {
                String wbdName = wbdName(inputFile.getName());
                String prefix = wbdName.substring(0, wbdName.lastIndexOf(".wbd"));

                return name.matches(Pattern.quote(prefix) + "(\\._\\d+)?(\\.\\d+)?\\.wbd");
            }
        });

        /*
         * If existence of WBD file(s) and one such file is newer than the inputFile PDF.
         * Nothing needs to be done. The previous conversion was done completely.
         */
        if ((outputs == null) || (outputs.length == 0))
        {
            // No earlier output exists, so the file needs converting.
            return true;
        }
        // Only the first listed output's time is compared. An output no newer than the input marks
        // the earlier conversion as stale.
        if (outputs[0].lastModified() <= inputFile.lastModified())
        {
            if (clean)
            {
                for (int i = 0; i < outputs.length; i++)
                {
                    // A stale output that cannot be deleted returns false, so the file is skipped
                    // rather than converted beside leftover parts.
                    if (!outputs[i].delete())
                    {
                        return false;
                    }
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Create a list of supported file formats.
     *
     * @return The supported formats separated by semicolons.
     */
    public String listFormats()
    {
        boolean emitSeparator = false;
        StringBuffer str = new StringBuffer();

        Iterator<ConversionEngine> iter = engineInstances.iterator();
        while (iter.hasNext())
        {
            ConversionEngine engine = iter.next();
            String formats[] = engine.getSuffixes();

            for (int i = 0; i < formats.length; i++)
            {
                if (emitSeparator)
                {
                    str.append(";");
                }
                // The first character of each suffix is dropped, so ".pdf" is listed as "pdf".
                str.append(formats[i].substring(1));
                emitSeparator = true;
            }
        }

        return str.toString();
    }

    /**
     * Log a message. Prepend a date/time store and append a newline at the end.
     *
     * @param level   Type of message.
     * @param message The message to log.
     */
    public static void log(int level, String message)
    {
        // Messages above the current level are dropped. ERROR_LOGGING is 0 and is never dropped.
        if (level > logLevel)
        {
            return;
        }

        /**
         * Prepend Data/Time and the Thread's name to the log.
         */
        String timeString = dateFormater.format(new Date()) + " - "
                + Thread.currentThread().getName();

        // Errors go to stderr and everything else to stdout. Locking the stream keeps each line
        // and its flush together across threads.
        if (level == ERROR_LOGGING)
        {
            synchronized (System.err)
            {
                System.err.println(timeString + "; " + message);
                System.err.flush();
            }
        }
        else
        {
            synchronized (System.out)
            {
                System.out.println(timeString + "; " + message);
                System.out.flush();
            }
        }
    }

    /**
     * Main entry for the PDF Converter.
     *
     * @param args Program arguments.
     */
    public static void main(String[] args)
    {
        try
        {
            // All the work, including the call to exit, happens inside the constructor.
            new BulkConverter(args);
        }
        catch (Exception ex)
        {
            // Failures such as a missing value after an option, a bad number or an unwritable log
            // file end up here.
            ex.printStackTrace();
            log(ERROR_LOGGING, ex.getMessage());
        }
    }

    /**
     * Called when a new file is found. Add the new file to the work queue and notify the worker threads.
     *
     * @param inputFile The new file.
     */
    public void newFile(File inputFile)
    {
        // Called by the folder monitor. outputFolder is set in processBulkFolder before monitoring
        // starts, and clean is always true, so stale outputs are deleted before the file is queued
        // again.
        if (isNewer(outputFolder, inputFile, clean))
        {
            try
            {
                log(SIMPLE_LOGGING, "Queue; " + inputFile.getPath());
                // The Convert constructor throws when an existing WBD file is read-only, and the
                // file is then not queued.
                getWork(new Convert(outputFolder, inputFile));
            }
            catch (java.io.IOException ex)
            {
                ex.printStackTrace();
                log(ERROR_LOGGING, ex.getMessage());
            }
        }
    }

    /*******************************************************************************************************************
     * Monitor the input folder and queue new files for conversion.
     ******************************************************************************************************************/
    public void processBulkFolder(String inputFolderName,
                                  String outputFolderName, String completedFolderName, long splitSize,
                                  int maxWidth, int maxHeight, boolean createFolder, boolean debugFiles, int maxWorkers,
                                  boolean overwrite)
    {
        // Stored in fields because Convert.run on the worker threads reads these fields, not the
        // parameters.
        this.splitSize = splitSize;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.createFolder = createFolder;
        this.debugFiles = debugFiles;
        this.maxWorkers = maxWorkers;
        outputFolder = new File(outputFolderName);
        // A missing folder is created only when createFolder is set. A plain file at that path is
        // always an error.
        if (!outputFolder.isDirectory())
        {
            if (outputFolder.exists() || !createFolder)
            {
                throw new RuntimeException("Output folder does not exist: "
                        + outputFolderName);
            }
            outputFolder.mkdirs();
        }
        if (completedFolderName != null)
        {
            completedFolder = new File(completedFolderName);
            if (!completedFolder.isDirectory())
            {
                if (completedFolder.exists() || !createFolder)
                {
                    throw new RuntimeException(
                            "Completed folder does not exist: " + completedFolderName);
                }
                completedFolder.mkdirs();
            }
        }
        // The monitor reports each file through newFile on this object.
        folderMonitor = new FolderMonitor(inputFolderName, createFolder,
                scanPeriod, engineInstances, threadGroup);
        folderMonitor.start(this);
        // Blocks the constructor's thread until the monitor object is notified. An interrupt ends
        // the wait, and the constructor then returns.
        synchronized (folderMonitor)
        {
            try
            {
                folderMonitor.wait();
            }
            catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Process files in the fileList array. This is basically a loop creating conversion engines and then calling
     * "run()".
     *
     * @param fileList    The input file list.
     * @param outputFolderName The output folder.
     * @param splitSize   The preferred maximum split size.
     * @param maxWidth    The maximum width of the snapshotted pages.
     * @param maxHeight   The maximum height of the snapshotted pages.
     * @param createFolder Create a missing output folder
     * @param overwrite   Whether existing output files are overwritten.
     */
    public void processInputFileList(String[] fileList,
                                     String outputFolderName, long splitSize, int maxWidth,
                                     int maxHeight, boolean createFolder, boolean debugFiles, boolean overwrite)
    {
        for (int i = 0; i < fileList.length; i++)
        {
            try
            {
                File inputFile = new File(fileList[i]);
                String fileOutputFolder = outputFolderName;

                // Without an output folder, each file's output goes to its own folder, so
                // "a/x.pdf b/y.pdf" puts x.wbd in "a" and y.wbd in "b".
                if (fileOutputFolder == null)
                {
                    fileOutputFolder = inputFile.getAbsoluteFile().getParent();
                }
                else
                {
                    File outputFolder = new File(outputFolderName);

                    if (!outputFolder.isDirectory())
                    {
                        if (outputFolder.exists() || !createFolder)
                        {
                            throw new RuntimeException("Output folder does not exist: "
                                    + outputFolderName);
                        }
                        outputFolder.mkdirs();
                    }
                }

                /*************************************************************************************************
                 * Run every conversion engine that accepts the input file.
                 *************************************************************************************************/
                for (int j = 0; j < engineInstances.size(); j++)
                {
                    // Every engine that accepts the file runs, one after another.
                    if (engineInstances.get(j).accept(inputFile.getParentFile(), inputFile.getName()))
                    {
                        ConversionEngine conversionEngine = engineInstances.get(j).engineFactory(inputFile, fileOutputFolder, fileOutputFolder,
                                splitSize, maxWidth, maxHeight, debugFiles);
                        conversionEngine.setImageFormat(imageFormat);
                        conversionEngine.setOverwrite(overwrite);
                        conversionEngine.run();
                    }
                }
            }
            catch (Exception ex)
            {
                // The failure is logged, and the next file is still processed.
                ex.printStackTrace();
                log(ERROR_LOGGING, "Exception in processing file; "
                        + fileList[i] + "\n" + ex.getMessage());
            }
        }
    }

    /**
     * Return the WBD version of the supplied input file name.
     *
     * @param inputName The input file name.
     *
     * @return The WBD name.
     */
    private String wbdName(String inputName)
    {
        String wbdName = inputName;

        int endIndex = wbdName.lastIndexOf(".");

        wbdName = wbdName.substring(0, endIndex);
        wbdName += ".wbd";

        return wbdName;
    }

    /* *****************************************************************************************************************
     * Helper class that makes running on a worker thread easier
     ***************************************************************************************************************** */

    /**
     * Helper class that makes running on a worker thread easier
     */
    class Convert implements Runnable
    {
        /**
         * One queued conversion. Its paths are fixed when it is queued, while the split size, size
         * limits and image format are read from the enclosing fields when it runs.
         */
        private File outputFolder;
        private File inputFile;
        private File wbdFile;

        /**
         * Constructor.
         *
         * @param inputFile    The file to be converted.
         * @param outputFolder The folder for the WBD output.
         *
         * @throws IOException Thrown if file issues are detected.
         */
        public Convert(File outputFolder, File inputFile) throws java.io.IOException
        {
            this.outputFolder = outputFolder;
            this.inputFile = inputFile;
            wbdFile = new File(outputFolder, wbdName(inputFile.getName()));
            // Checked at queue time, so an output that cannot be rewritten never reaches a worker.
            if (wbdFile.exists() && !wbdFile.canWrite())
            {
                throw new java.io.IOException("Cannot write to Whiteboard File: "
                        + wbdFile.getPath());
            }
        }

        /**
         * Return the path name of the input file.
         *
         * @return The path name of the input file.
         */
        public String getPath()
        {
            return inputFile.getPath();
        }

        /**
         * Method called by worker threads to process an item from the work queue.
         */
        public void run()
        {
            // Exceptions are caught here so that a failed conversion leaves the worker thread
            // alive.
            try
            {
                for (int i = 0; i < engineInstances.size(); i++)
                {
                    if (engineInstances.get(i).accept(inputFile.getParentFile(), inputFile.getName()))
                    {
                        ConversionEngine engine = engineInstances.get(i).engineFactory(inputFile,
                                outputFolder.getPath(), outputFolder.getPath(), splitSize, maxWidth,
                                maxHeight, debugFiles);

                        engine.setImageFormat(imageFormat);
                        engine.setOverwrite(overwrite);
                        engine.run();

                        /**
                         * Move the completed file to a "completed" folder if it was requested that we do so.
                         */
                        if (completedFolder != null)
                        {
                            // The input is moved by copying and then deleting, which also works
                            // when the completed folder is on another file system.
                            File outputFile = new File(completedFolder, inputFile.getName());
                            FileInputStream iStr = new FileInputStream(inputFile);
                            FileOutputStream oStr = new FileOutputStream(outputFile);
                            byte buf[] = new byte[COPY_BUF_SIZE];
                            int read = 0;

                            // read returns -1 at end of file, and a zero-length read writes
                            // nothing.
                            while (read >= 0)
                            {
                                read = iStr.read(buf);
                                if (read > 0)
                                {
                                    oStr.write(buf, 0, read);
                                }
                            }
                            iStr.close();
                            oStr.close();
                            inputFile.delete();
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                log(ERROR_LOGGING, ex.getMessage());
            }
        }
    }

    /**
     * Pool thread. It takes the oldest queued work, and when the queue is empty it waits on itself
     * until getWork notifies it.
     */
    class Worker extends Thread
    {
        /**
         * Are we a working Thread? Turn "on" and "off" indicates full/available for work.
         */
        private boolean working = false;

        /**
         * Constructor.
         */
        public Worker(ThreadGroup threadGroup)
        {
            super(threadGroup, "Converson Worker " + workerSequence++);
            setPriority(MIN_PRIORITY);
            // Daemon so that waiting workers do not keep the VM alive on their own.
            setDaemon(true);
        }

        /**
         * Is this a working Thread.
         */
        public boolean isWorking()
        {
            synchronized (this)
            {
                return working;
            }
        }

        /**
         * Entry point for a worker thread. Takes work from the queue and waits for notification when the queue is
         * empty.
         */
        @Override
        public void run()
        {
            while (true)
            {
                Convert work;

                synchronized (workQueue)
                {
                    if (workQueue.size() > 0)
                    {
                        // The tail holds the oldest entry, since getWork adds at the head.
                        work = workQueue.removeLast();
                    }
                    else
                    {
                        work = null;
                    }
                }
                if (work != null)
                {
                    log(SIMPLE_LOGGING, "Conversion Start; " + work.getPath());
                    work.run();
                    log(SIMPLE_LOGGING, "Conversion Completed; " + work.getPath());
                }
                if (work == null)
                {
                    // Before waiting, the worker marks itself free and leaves the busy count, and
                    // "Idle" is logged when the last busy worker stops. Both are restored on
                    // waking.
                    synchronized (this)
                    {
                        working = false;
                        if (--workCount == 0)
                        {
                            log(SIMPLE_LOGGING, "Idle");
                        }
                        try
                        {
                            // Woken by getWork's notify or by an interrupt. Either way, the loop
                            // checks the queue again.
                            this.wait();
                        }
                        catch (InterruptedException ex)
                        {
                            ex.printStackTrace();
                        }
                        working = true;
                        workCount++;
                    }
                }
            }
        }

        /**
         * Method for starting the worker thread. Just change the "working" field and increment the "workCount" field,
         * then call start().
         */
        @Override
        public void start()
        {
            // Marked busy and counted before the thread runs, so getWork neither wakes nor trims
            // it while it drains the queue.
            synchronized (this)
            {
                working = true;
                workCount++;
                super.start();
            }
        }
    }
}
