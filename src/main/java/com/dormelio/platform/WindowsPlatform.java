package com.dormelio.platform;

import com.dormelio.util.Debug;
import com.dormelio.util.ProcessUtils;
import com.dormelio.util.WorkerThread;
import com.dormelio.util.log.LogSupport;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

/**
 * Defines a platform class for MS-Windows.
 *
 * @see com.dormelio.platform.Platform
 */
public final class WindowsPlatform extends GenericPlatform
{
    /**
     * One millisecond is 1,000,000 nanoseconds.
     */
    private static final int NANOS_PER_MILLI = 1000000;

    private static final String LOOKUP_API = "com.dormelio.platform.windows.WinAppLookup";  // $NON-NLS-1$
    private static final String SYSTEM_API = "java.lang.System";  // $NON-NLS-1$
    private static final String WINTIME_API = "com.dormelio.platform.windows.WinTime";  // $NON-NLS-1$
    private static final String PLATFORM_API = "com.dormelio.platform.windows.WinPlatform";  // $NON-NLS-1$
    private static final String CPUINFO_API = "com.dormelio.platform.windows.WinCPUInfo";  // $NON-NLS-1$
    private static final String SCREEN_READER_INFO_API =
        "com.dormelio.platform.windows.WinScreenReaderInfo";  // $NON-NLS-1$
    private static final String EXECUTABLE_EXTENSION = ".exe";  // $NON-NLS-1$
    /**
     * filterFilename removes these characters.
     */
    private static final String ILLEGAL_FILENAME_CHARACTERS = "/\\:*?\"<>|";  // $NON-NLS-1$

    private static AppLookupAPI lookup = null;
    private static CPUInfoAPI cpuInfo = null;

    /**
     * A non-null class marks the native millisecond source as usable. It is cleared on the first
     * failure.
     */
    private static Class milliTimeCls = null;
    private static Method milliTimeMth = null;
    private static long milliTimeOff = 0;
    private static Class[] milliTimeSig = new Class[0];
    private static Object[] milliTimeArgs = new Object[0];

    /**
     * Same role as the millisecond fields above, for System.nanoTime.
     */
    private static Class nanoTimeCls = null;
    private static Method nanoTimeMth = null;
    private static long nanoTimeOff = 0;
    private static Class[] nanoTimeSig = new Class[0];
    private static Object[] nanoTimeArgs = new Object[0];

    private static ScreenReaderInfoAPI screenReaderInfo = null;

    static
    {
        try
        {
            Class platformCls = Class.forName(PLATFORM_API);
            Class[] getVersionSig = new Class[0];
            Method getVersionMth = platformCls.getMethod("getVersion", getVersionSig);
            Object[] getVersionArgs = new Object[0];
            String version = (String)getVersionMth.invoke(null, getVersionArgs);
            LogSupport.message("Loaded native library WinPlatform, version " + version);
        }
        catch (Throwable t)
        {
            // A failure to load the version is only logged, and only in debug. The other bridges
            // below are attempted regardless.
            if (PlatformDebug.GENERAL.show())
            {
                LogSupport.message(WindowsPlatform.class, "<clinit>", Debug.getStackTrace(t));
            }
        }

        try
        {
            Class cls = Class.forName(LOOKUP_API);
            // A failed load or cast is caught as well, leaving lookup null so the lookup methods
            // return null.
            lookup = (AppLookupAPI)cls.newInstance();
        }
        catch (Throwable t)
        {
            if (PlatformDebug.GENERAL.show())
            {
                LogSupport.message(WindowsPlatform.class, "<clinit>", Debug.getStackTrace(t));
            }

            lookup = null;
        }

        try
        {
            Class cls = Class.forName(CPUINFO_API);
            // When this is null, the CPU queries fall back to GenericPlatform.
            cpuInfo = (CPUInfoAPI)cls.newInstance();
        }
        catch (Throwable t)
        {
            if (PlatformDebug.GENERAL.show())
            {
                LogSupport.message(WindowsPlatform.class, "<clinit>", Debug.getStackTrace(t));
            }

            cpuInfo = null;
        }

        try
        {
            Class cls = Class.forName(SCREEN_READER_INFO_API);
            // When this is null, usingScreenReader reports -1 unless the debug override is on.
            screenReaderInfo = (ScreenReaderInfoAPI)cls.newInstance();
        }
        catch (Throwable t)
        {
            if (PlatformDebug.GENERAL.show())
            {
                LogSupport.message(WindowsPlatform.class, "<clinit>", Debug.getStackTrace(t));
            }

            screenReaderInfo = null;
        }

        try
        {
            milliTimeCls = Class.forName(WINTIME_API);
            milliTimeMth = milliTimeCls.getMethod("milliTime", milliTimeSig);
            // Aligns the native counter with the wall clock once, at class load. For example, if
            // currentTimeMillis() is 1,000,000 and milliTime() returns 400, the offset is 999,600,
            // so a later milliTime() of 450 yields 1,000,050.
            milliTimeOff = System.currentTimeMillis() - ((Long)milliTimeMth.invoke(null, milliTimeArgs)).longValue();
        }
        catch (Throwable t)
        {
            if (PlatformDebug.GENERAL.show())
            {
                LogSupport.message(WindowsPlatform.class, "<clinit>", Debug.getStackTrace(t));
            }

            milliTimeCls = null;
        }

        try
        {
            nanoTimeCls = Class.forName(SYSTEM_API);
            nanoTimeMth = nanoTimeCls.getMethod("nanoTime", nanoTimeSig);
            // The offset here is in nanoseconds. For example, a wall clock of 2,000 ms is
            // 2,000,000,000 ns; if nanoTime() returns 500,000,000, the offset is 1,500,000,000,
            // and a later nanoTime() of 503,000,000 yields 2,003 ms. The product fits in a long
            // only while wall-clock milliseconds stay below Long.MAX_VALUE / 1,000,000.
            nanoTimeOff = System.currentTimeMillis() * NANOS_PER_MILLI - ((Long)nanoTimeMth.invoke(null, nanoTimeArgs)).longValue();
        }
        catch (Throwable t)
        {
            if (PlatformDebug.GENERAL.show())
            {
                LogSupport.message(WindowsPlatform.class, "<clinit>", Debug.getStackTrace(t));
            }

            nanoTimeCls = null;
        }

        // This is logged even without debug, since every currentTimeMillis call will then use the
        // plain system clock.
        if (milliTimeCls == null && nanoTimeCls == null)
        {
            LogSupport.message(WindowsPlatform.class, "<clinit>", "currentTimeMillis() degraded by no milliTime() or nanoTime()");
        }
    }

    /**
     * Creates a new windows platform instance.
     */
    public WindowsPlatform()
    {
        super();

        String name = System.getProperty("os.name"); // $NON-NLS-1$
        // Order matters here. A name starting with the NT prefix never reaches the later keys. The
        // 2003 key shares XP's identifier. The Windows 7 key is matched with startsWith, while the
        // others use indexOf. Any unmatched name gives 0.
        if (name.startsWith(i18n.getString(StringsProperties.WINPLATFORM_WINNTPREFIX)))
        {
            winOS = 403; // Windows NT
        }
        else if (name.indexOf(i18n.getString(StringsProperties.WINPLATFORM_WIN95KEY)) != -1)
        {
            winOS = 400; // Windows 95
        }
        else if (name.indexOf(i18n.getString(StringsProperties.WINPLATFORM_WIN98KEY)) != -1)
        {
            winOS = 401; // Windows 98
        }
        else if (name.indexOf(i18n.getString(StringsProperties.WINPLATFORM_WINMEKEY)) != -1)
        {
            winOS = 402; // Windows ME
        }
        else if (name.indexOf(i18n.getString(StringsProperties.WINPLATFORM_WIN2KKEY)) != -1)
        {
            winOS = 404; // Windows 2000
        }
        else if (name.indexOf(i18n.getString(StringsProperties.WINPLATFORM_WINXPKEY)) != -1)
        {
            winOS = 405; // Windows XP
        }
        else if (name.indexOf(i18n.getString(StringsProperties.WINPLATFORM_WIN2003KEY)) != -1)
        {
            winOS = 405; // Windows XP
        }
        else if (name.indexOf(i18n.getString(StringsProperties.WINPLATFORM_WINVISTAKEY)) != -1)
        {
            winOS = 406; // Windows Vista
        }
        else if (name.startsWith(i18n.getString(StringsProperties.WINPLATFORM_WIN7KEY)))
        {
            winOS = 407; // Windows 7
        }
        else
        {
            winOS = 0; // unknown
        }

        // Make Windows 2k's identifier independent
        if (winOS == 403 && version == 5)
        {
            winOS = 404;
        }

        if (winOS == 403 && version == 6)
        {
            winOS = 405;
        }

        // systeminfo runs on a worker thread so the constructor does not wait for it. details is
        // assigned only when that thread finishes with non-empty output.
        Thread t = new WorkerThread("System Info Gatherer")
            {
                @Override
                public void run()
                {
                    String[] cmd = {"systeminfo"}; // $NON-NLS-1$

                    try
                    {
                        StringBuffer result = new StringBuffer(256);
                        // Error output is collected only when it will be logged.
                        StringBuffer error = PlatformDebug.GENERAL.show() ? new StringBuffer() : null;
                        int status = ProcessUtils.exec(cmd, result, error, -1, false);

                        if (PlatformDebug.GENERAL.show() && status != 0)
                        {
                            LogSupport.message(this, "run", "Error invoking " + cmd[0] + ": " +
                                status + (error != null ? " " + error.toString() : ""));
                        }

                        // Empty output leaves details as it was.
                        if (result.length() > 0)
                        {
                            details = filterOutput(result.toString());

                            if (PlatformDebug.GENERAL.show())
                            {
                                LogSupport.message(this, "run", details);
                            }
                        }
                    }
                    catch (Throwable t)
                    {
                        if (PlatformDebug.GENERAL.show())
                        {
                            LogSupport.message(this, "run", "Exception invoking " + cmd[0] + ": " + // $NON-NLS-1$
                                Debug.getStackTrace(t));
                        }
                    }
                }

                /*
                 * Filters the output of the windows systeminfo command, dropping
                 * identifying lines such as host, owner, directories and network details.
                 */
                private String filterOutput(String in)
                {
                    // Splits on the platform line separator, or "\r\n" if the property is unset.
                    // Empty input yields one blank line, which is skipped, so the result is "".
                    String[] lines = in.split(System.getProperty("line.separator", "\r\n")); // $NON-NLS-1$ $NON-NLS-2$

                    if (lines == null || lines.length == 0)
                    {
                        return ""; // $NON-NLS-1$
                    }
                    else
                    {
                        boolean suppress = false;
                        StringBuilder out = new StringBuilder(in.length());

                        for (int ix = 0; ix < lines.length; ix++)
                        {
                            String trimmed = lines[ix].trim();

                            // Blank lines are always dropped and do not end suppression. While
                            // suppress is set, bracketed list entries are dropped: the addresses
                            // under "IP address" and the items under "Hotfix".
                            if (trimmed.length() < 1 || suppress && trimmed.startsWith("["))
                            {
                                continue;
                            }

                            // Any non-blank line that does not start with "[" ends a suppressed
                            // list.
                            suppress = false;

                            if (trimmed.startsWith("Host Name:") || // $NON-NLS-1$
                                    trimmed.startsWith("Registered Owner:") || // $NON-NLS-1$
                                    trimmed.startsWith("Registered Organization:") || // $NON-NLS-1$
                                    trimmed.startsWith("Product ID:") || // $NON-NLS-1$
                                    trimmed.startsWith("Windows Directory:") || // $NON-NLS-1$
                                    trimmed.startsWith("System Directory:") || // $NON-NLS-1$
                                    trimmed.startsWith("Boot Device:") || // $NON-NLS-1$
                                    trimmed.startsWith("Page File Location") || // $NON-NLS-1$
                                    trimmed.startsWith("Domain:") || // $NON-NLS-1$
                                    trimmed.startsWith("Logon Server:") || // $NON-NLS-1$
                                    trimmed.startsWith("Connection Name:") || // $NON-NLS-1$
                                    trimmed.startsWith("DHCP Enabled:") || // $NON-NLS-1$
                                    trimmed.startsWith("DHCP Server:")) // $NON-NLS-1$
                            {
                                continue;
                            }
                            else if (trimmed.startsWith("IP address")) // $NON-NLS-1$
                            {
                                // The "IP address" header and all of its bracketed entries are
                                // dropped.
                                suppress = true;

                                continue;
                            }
                            else
                            {
                                // Kept lines are trimmed and rejoined with "\n", whatever the
                                // original separator was.
                                out.append(trimmed + "\n"); // $NON-NLS-1$

                                // The Hotfix header line itself is kept. Only its bracketed
                                // entries are dropped.
                                if (trimmed.startsWith("Hotfix")) // $NON-NLS-1$
                                {
                                    suppress = true;
                                }
                            }
                        }

                        return out.toString();
                    }
                }
            };
        t.start();
    }

    /**
     * Gets the identifier of the platform.
     *
     * @return the platform identifier
     */
    @Override
    public int getPlatform()
    {
        return 1; // Windows
    }

    /* The Windows implementation of the OS */
    private int winOS = 0;

    /**
     * Returns the identifier chosen in the constructor, or 0 if the OS name matched no key.
     */
    @Override
    public int getOS()
    {
        return winOS;
    }

    // The rest of this file contains implementations sensitive to a particular
    // Windows operating system.

    /**
     * Gets the number of CPUs present on this system
     *
     * @return the number of CPUs present
     */
    @Override
    public int getCPUCount()
    {
        // Falls back to GenericPlatform when the native CPU bridge did not load.
        if (cpuInfo != null)
        {
            return cpuInfo.getCPUCount();
        }
        else
        {
            return super.getCPUCount();
        }
    }

    /**
     * Gets the clock frequency for the given CPU.
     *
     * @param cpu the zero-based cpu number to interrogate
     * @return the CPU frequency
     */
    @Override
    public long getCPUFrequency(int cpu)
    {
        if (cpuInfo != null)
        {
            return cpuInfo.getCPUFrequency(cpu);
        }
        else
        {
            return super.getCPUFrequency(cpu);
        }
    }

    /**
     * Get a system environment variable
     *
     * @param variableName the name of the variable to read
     * @return the value of the variable, or <code>null</code> if it cannot
     * be determined
     */
    private String getEnvironmentVariable(String variableName)
    {
        try
        {
            // On 1.5 and later, System.getenv is used, which returns null for an unset variable.
            // Older runtimes instead run the shell's echo and read its output.
            if (Platform.checkJavaVersion("1.5+")) // $NON-NLS-1$
            {
                return System.getenv(variableName);
            }
            else
            {
                String cmdProc;

                // command.com is used for the 95/98/ME identifiers. cmd.exe is used for every
                // other value, including 0.
                switch (getOS())
                {
                case 400: // Windows 95
                case 401: // Windows 98
                case 402: // Windows ME
                    cmdProc = "command.com";  // $NON-NLS-1$
                    break;

                default:
                    cmdProc = "cmd.exe";  // $NON-NLS-1$
                    break;
                }

                Process proc = Runtime.getRuntime().exec(
                    new String[]{cmdProc, "/c",  // $NON-NLS-1$
                        "echo", "%" + variableName + "%"});  // $NON-NLS-1$ $NON-NLS-2$

                StringBuffer b = new StringBuffer();
                int result = ProcessUtils.getProcessOutput(proc, b, null, -1);

                // A non-zero exit status from the shell gives null rather than partial output.
                if (result != 0)
                {
                    return null;
                }

                return b.toString().trim();
            }
        }
        catch (Throwable t)
        {
            LogSupport.message(this, "getEnvironmentVariable", Debug.getStackTrace(t));

            return null;
        }
    }

    /**
     * Gets the path a directory in which the current user would
     * want to store preference files for this program.
     *
     * @return the path, or null if it cannot be determined
     */
    @Override
    public File getPreferencesDir()
    {
        // Preference directory order: APPDATA if it names an existing directory, then "Application
        // Data" under user.home if it exists, then user.home itself. The result is null only when
        // user.home is unset.
        String path = getEnvironmentVariable("APPDATA"); // $NON-NLS-1$

        if (path != null && path.length() > 0)
        {
            File dir = new File(path);

            if (dir.exists() && dir.isDirectory())
            {
                return dir;
            }
        }

        /*
         * We prefer to store preference files in the APPDATA folder, but if that is not possible,
         * lets consider some fallback cases.
         */
        String userhome = System.getProperty("user.home"); // $NON-NLS-1$

        if (userhome != null)
        {
            File dir = new File(userhome, "Application Data"); // $NON-NLS-1$

            // Only existence is checked here, not whether it is a directory.
            if (dir.exists())
            {
                return dir;
            }
        }

        if (userhome != null)
        {
            return new File(userhome);
        }

        return null;
    }

    public File nativeLibDir()
    {
        return null;
    }

    /**
     * Gets the base directory for resolving relative paths in log files.
     *
     * @return the relative path root
     */
    @Override
    public File getLogRelPathRoot()
    {
        // Resolved at each call, so it follows the current working directory as an absolute path.
        return new File(new File("").getAbsolutePath()); // $NON-NLS-1$
    }

    /**
     * Turns a base filename into a string that can be used as a file in this
     * OS's file system by removing the characters Windows does not allow.
     *
     * @param filename the string to be turned into a filename
     * @return the filename
     */
    @Override
    public String filterFilename(String filename)
    {
        // Illegal characters are removed, not replaced. For example, "a:b?.txt" becomes "ab.txt",
        // and a name made only of such characters becomes "".
        StringBuffer b = new StringBuffer();

        for (int i = 0; i < filename.length(); i++)
        {
            char ch = filename.charAt(i);

            if (ILLEGAL_FILENAME_CHARACTERS.indexOf(ch) == -1)
            {
                b.append(ch);
            }
        }

        return b.toString();
    }

    /**
     * Finds the default application for a MIME type.
     *
     * @param mimeType the MIME Content-Type
     * @return the base application file, or null if it is not found
     */
    @Override
    public File findAppByMIME(String mimeType)
    {
        return findAppByExtension(getExtensionFromMimeInternal(mimeType));
    }

    /**
     * Finds the default application for a file.
     *
     * @param extension the filename extension
     * @return the base application file, or null if it is not found
     */
    @Override
    public File findAppByExtension(String extension)
    {
        // Returns null when the native lookup bridge did not load.
        if (lookup != null)
        {
            return lookup.findAppByExtension(extension);
        }
        else
        {
            return null;
        }
    }

    /**
     * Finds the application that matches a reference string. This
     * reference may be a full path name, a base name, or a potential
     * application substring in another program's command line. This
     * is intended to translate strings extracted from a non-executable
     * into a the location of an executable file.
     *
     * @param appRef the reference string
     * @return the base application file, or null if it is not found
     */
    @Override
    public File findAppByReference(String appRef)
    {
        // Search order: the reference as given, then with ".exe" appended. Relative references
        // resolve against the working directory.
        File app;

        // If it is a fully-qualified path, just check directly.
        app = new File(appRef);

        if (app.exists() && app.isFile())
        {
            return app;
        }
        else
        {
            if (!appRef.endsWith(EXECUTABLE_EXTENSION))
            {
                app = new File(appRef + EXECUTABLE_EXTENSION);

                if (app.exists() && app.isFile())
                {
                    return app;
                }
            }
        }

        // If it was an unqualified path, search PROGRAMFILES tree for the
        // file, then the PATH folders.
        if (appRef.indexOf(File.separator) == -1)
        {
            String path = getEnvironmentVariable("PROGRAMFILES"); // $NON-NLS-1$

            if (path != null)
            {
                File programFilesDir = new File(path);
                String appName = appRef;

                // The PROGRAMFILES search always looks for the name ending in ".exe", unlike the
                // PATH search, which tries the bare name first.
                if (!appRef.endsWith(EXECUTABLE_EXTENSION))
                {
                    appName = appRef + EXECUTABLE_EXTENSION;
                }

                // A depth of 2 checks the folder, its subfolders and their subfolders. For
                // example, Program Files\A\B\app.exe is found, but a file one level deeper is not.
                app = findFile(programFilesDir, appName, 2);

                if (app != null)
                {
                    return app;
                }
            }

            // Search for the application in the PATH environment variable folders.
            String paths = getEnvironmentVariable("PATH"); // $NON-NLS-1$

            if (paths != null)
            {
                // Empty entries are skipped by the tokenizer, and entries that are not existing
                // directories are ignored.
                StringTokenizer st = new StringTokenizer(paths, File.pathSeparator);

                while (st.hasMoreTokens())
                {
                    File dir = new File(st.nextToken());

                    if (dir.exists() && dir.isDirectory())
                    {
                        app = new File(dir, appRef);

                        if (app.exists() && app.isFile())
                        {
                            return app;
                        }
                        else if (!appRef.endsWith(EXECUTABLE_EXTENSION))
                        {
                            app = new File(dir, appRef + EXECUTABLE_EXTENSION);

                            if (app.exists() && app.isFile())
                            {
                                return app;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Helper function that recurses a directory searching for a file with a specific
     * file name.
     */
    private File findFile(File directory, String name, int recursionDepth)
    {
        if (directory.isDirectory())
        {
            File f = new File(directory, name);

            if (f.exists() && f.isFile())
            {
                return f;
            }
            else if (recursionDepth != 0)
            {
                File[] fs = directory.listFiles();

                // listFiles() returns null for directories that cannot be read
                if (fs != null)
                {
                    for (int i = 0; i < fs.length; i++)
                    {
                        if (fs[i].isDirectory())
                        {
                            f = findFile(fs[i], name, recursionDepth - 1);

                            if (f != null)
                            {
                                return f;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    public boolean launchApp(File app)
    {
        // Launches with no document, so only the shell, "/c" and the application path are passed.
        return launchApp(app, null);
    }

    /**
     * Launches a native program.
     *
     * @param app the application to execute
     * @param document the document to pass to the application, or null
     * @return true if the app is successfully launched
     */
    @Override
    public boolean launchApp(File app, File document)
    {
        String cmdProc;

        switch (getOS())
        {
        case 400: // Windows 95
        case 401: // Windows 98
        case 402: // Windows ME
            cmdProc = "command.com";  // $NON-NLS-1$
            break;

        default:
            cmdProc = "cmd.exe";  // $NON-NLS-1$
            break;
        }

        // The document, when given, becomes a separate fourth argument after the application path.
        String[] cmd = new String[3];

        if (document != null)
        {
            cmd = new String[4];
        }

        cmd[0] = cmdProc;
        cmd[1] = "/c";
        cmd[2] = app.getAbsolutePath();

        if (document != null)
        {
            cmd[3] = document.getAbsolutePath();
        }

        try
        {
            Process p = Runtime.getRuntime().exec(cmd);
            ProcessUtils.ignoreProcessOutput(p);

            return ProcessUtils.isProcessRunning(p);
        }
        catch (IOException ex)
        {
            return false;
        }
    }

    /**
     * Opens a document/folder using the user's default means.
     *
     * @param file the file or folder to open
     * @return true if the file is successfully open
     */
    @Override
    public boolean openFile(File file)
    {
        String cmdProc;

        switch (getOS())
        {
        case 400: // Windows 95
        case 401: // Windows 98
        case 402: // Windows ME
            cmdProc = "command.com";  // $NON-NLS-1$
            break;

        default:
            cmdProc = "cmd.exe";  // $NON-NLS-1$
            break;
        }

        String[] cmd = new String[5];
        cmd[0] = cmdProc;
        cmd[1] = "/c";
        cmd[2] = "start";
        // start treats the first quoted argument as a window title. The empty title makes the
        // quoted path the target instead.
        cmd[3] = "\"\"";
        // Quoting keeps paths containing spaces as a single argument to start.
        cmd[4] = "\"" + file.getAbsolutePath() + "\"";

        try
        {
            Process p = Runtime.getRuntime().exec(cmd);
            ProcessUtils.ignoreProcessOutput(p);

            return ProcessUtils.isProcessRunning(p);
        }
        catch (IOException ex)
        {
            return false;
        }
    }

    /**
     * Returns the current time in milliseconds.
     *
     * @return the milliseconds
     * @see java.lang.System#currentTimeMillis()
     */
    @Override
    public long currentTimeMillis()
    {
        // The clock source falls back from milliTime to nanoTime to System.currentTimeMillis. Each
        // step reuses the offset captured in the static initializer.
        if (milliTimeCls != null)
        {
            try
            {
                return ((Long)milliTimeMth.invoke(null, milliTimeArgs)).longValue() +
                    milliTimeOff;
            }
            catch (Throwable t)
            {
                LogSupport.message(this, "currentTimeMillis", "milliTime failed: " + t); // $NON-NLS-1$

                // Clearing the class makes the switch permanent for the life of the class: later
                // calls skip straight to nanoTime or the system clock, and the offset is never
                // recomputed.
                milliTimeCls = null;
            }
        }

        if (nanoTimeCls != null)
        {
            try
            {
                // Integer division drops the sub-millisecond part of the sum.
                return (((Long)nanoTimeMth.invoke(null, nanoTimeArgs)).longValue() +
                    nanoTimeOff) / NANOS_PER_MILLI;
            }
            catch (Throwable t)
            {
                LogSupport.message(this, "currentTimeMillis", "nanoTime failed: " + t); // $NON-NLS-1$

                nanoTimeCls = null;
            }
        }

        return System.currentTimeMillis();
    }

    /**
     * Determines if there is a screen reader running on the system. Note, this
     * cannot detect all screen readers.
     *
     * @return 1 if we are using a screen reader, 0 if we are not, -1 if unknown
     */
    @Override
    public int usingScreenReader()
    {
        int result;

        // The debug switch forces 1 regardless of the native probe.
        if (PlatformDebug.PRETEND_USING_SCREEN_READER.isEnabled())
        {
            result = 1;
        }
        else if (screenReaderInfo != null)
        {
            result = screenReaderInfo.usingScreenReader();
        }
        else
        {
            result = -1;
        }

        if (PlatformDebug.GENERAL.show())
        {
            // Values other than 1, 0 and -1 are logged as "#" plus the number.
            String resultStr = (result == 1) ? "TRUE" : ((result == 0) ? "FALSE" : (result == -1 ? "UNKNOWN" : "#" + result));
            LogSupport.message(this, "usingScreenReader", "Returned " + resultStr);
        }

        return result;
    }

    /** API for getting CPU information, only available if the implementing class loads. */
    public interface CPUInfoAPI
    {
        int getCPUCount();

        long getCPUFrequency(int cpuNumber);
    }

    /** API for getting screen reader information, only available if the implementing class loads. */
    public interface ScreenReaderInfoAPI
    {
        int usingScreenReader();
    }
}
