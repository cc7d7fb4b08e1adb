package com.dormelio.util;

import com.dormelio.platform.Platform;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Debug contains global state (flags) and reporting methods for sending debug
 * messages to a final output. There are seperate methods for debug
 * messages, genereral logging, and for reporting errors and exceptions.
 * IN ADDITION, if the presence of ExTRA is detected, then messages related
 * to errors and exceptions are automatically forwarded to ExTRA for
 * posting/queuing to the crash sytem.
 */
public final class Debug
{
    /**
     * Enabling this flag turns on lockEnter and lockLeave output.
     */
    public static final String DEBUG_LOCKS = "debug.locks";

    /**
     * Each enable of this flag sends one numbered test exception through the exception path.
     */
    public static final String DEBUG_EXTRA = "ExTRA.test";

    // special lock toString constant
    public static final String USE_LOCK_STRING = "use lock.toString()";

    /**
     * the default maximum amount of data written to a log file (bytes)
     */
    public static final long DFT_LOG_LENGTH = (long) 2e6;

    /**
     * no timestamp displayed.
     */
    public static final byte TS_OFF = 0;

    /**
     * a timestamp containing the time-of-day, in hours, minutes, seconds and
     * milliseconds will be displayed in front of each printed line.
     */
    public static final byte TS_TIME = 1;

    /**
     * a timestamp containing the date and time, in hours, minutes and
     * seconds will be displayed in front of each printed line.
     */
    public static final byte TS_DATETIME = 2;

    /**
     * a timestamp containing the raw milliseconds system time will be
     * displayed in front of each printed line.
     */
    public static final byte TS_MILLISECONDS = 3;

    /**
     * the message will be displayed with no thread context.
     */
    public static final byte MSG_NONE = 0x00;

    /**
     * the message describes logging information and is displayable if the
     * user chooses to view this type.
     */
    public static final byte MSG_LOG = 0x01;

    /**
     * the message describes debugging information and is displayable if the
     * user chooses to view this type.
     */
    public static final byte MSG_DEBUG = 0x02;

    /**
     * the message describes an application error and is always displayable.
     */
    public static final byte MSG_ERROR = 0x04;

    /**
     * the message describes an application exception and is always
     * displayable.
     */
    public static final byte MSG_EXCEPTION = 0x08;

    /**
     * the message describes thread activity relating to synchronized blocks,
     * and is displayable if the user chooses to view this type.
     */
    public static final byte MSG_LOCK = 0x10;

    /**
     * combined mask of all error types (error & exception).
     */
    public static final byte MSG_ERRORS = MSG_ERROR | MSG_EXCEPTION;

    /**
     * combined mask of all message types except MSG_LOG.
     */
    public static final byte MSG_NON_LOG = MSG_DEBUG | MSG_ERROR | MSG_EXCEPTION |
            MSG_LOCK;

    /**
     * combined mask of all message types.
     */
    public static final byte MSG_ALL = MSG_NON_LOG | MSG_LOG;

    /**
     * 32 spaces, used in chunks to indent continuation lines.
     */
    private static final String WHITESPACE =
            "                                ";

    private static final int DFT_HISTORY_LEN = 50;

    /**
     * The registry of flags by name. It is guarded by synchronizing on the map itself.
     */
    private static HashMap<String, DebugFlag> flags =
            new HashMap<String, DebugFlag>();

    /**
     * The recent output lines. Exception reports attach them as the "console" property.
     */
    private static HistoryBuffer history = new HistoryBuffer(DFT_HISTORY_LEN);

    /**
     * where debugging messages are written
     */
    private static PrintStream log = System.err;

    /**
     * the File object for the log stream
     */
    private static File file = null;

    /**
     * timestamp setting, or zero
     */
    private static byte timestamp = TS_OFF;

    /**
     * the file suffix (excluding '.') of the log file, or null
     */
    private static String fileSuffix = null;

    /**
     * max output file length after which the output is rotated to a different
     * file
     */
    private static long maxlen = -1;

    /**
     * mask of message types for which thread group names are shown
     */
    private static byte showThreadGroup = MSG_LOCK;

    /**
     * mask of message types for which thread names are shown
     */
    private static byte showThread = MSG_LOCK;

    /**
     * indicates whether lock messages are enabled
     */
    private static boolean showLocks = false;

    private static Class extraCls = null;

    private static Method extraPost = null;

    private static Method extraInit = null;

    /**
     * list holding exception-listeners
     */
    private static ArrayList<ExceptionListener> exceptionListenerList =
            new ArrayList<ExceptionListener>();

    /**
     * guards replacement of exceptionListenerList
     */
    private static final Object exceptionListenerLock = new Object();

    /*
     * The event passed to exception listeners.
     */
    public static class ExceptionEvent extends EventObject
    {

        // the name of the class and method that caught the exception
        private String catcher;

        // the exception that was reported
        private Throwable exception;


        // the extra properties map
        private Properties extraProps;


        public ExceptionEvent(String where, Throwable exc, Properties props)
        {
            // EventObject rejects a null source, so exc must not be null. toString also
            // dereferences it.
            super(exc);
            catcher = where;
            exception = exc;
            extraProps = props;
        }


        public String getCatcher()
        {
            return catcher;
        }


        public Throwable getException()
        {
            return exception;
        }


        public Properties getExtraProperties()
        {
            return extraProps;
        }


        public String toString()
        {
            return catcher + " caught " + exception.getClass().getName() + ": " +
                    exception.getMessage();
        }
    }

    /**
     * Interface to receive exception notifications.
     */
    public interface ExceptionListener extends EventListener
    {
        void exceptionReported(ExceptionEvent e);
    }

    /**
     * ExTRA configured group
     */
    public static class ExTRAGroup extends ThreadGroupLocal
    {
        public ExTRAGroup(String name) {
            super(name);
        }

        public ExTRAGroup(ThreadGroup parent, String name) {
            super(parent, name);
        }

        public void uncaughtException(Thread t, Throwable e) {
            // ThreadDeath is what Thread.stop throws into a thread, so it is not treated as an
            // error. Every other uncaught throwable is reported with a stack trace.
            if (!(e instanceof ThreadDeath)) {
                exception(ExTRAGroup.class, "uncaughtException", e, true);
            }
        }
    }

    private static ExTRAGroup extraGroup = null;

    static class LockInfo
    {
        public Object obj;
        public int id;
        public int ref;
    }


    /**
     * The static block tries to find ExTRA through reflection so this class has no compile-time
     * dependency on it. When the class is absent, exceptions are only logged locally and passed to
     * the listeners.
     */
    static
    {
        // Creating debug.locks here ensures the flag exists and its listener is attached before
        // any lockEnter or lockLeave call.
        DebugFlag debugLocks = getDebugFlag(DEBUG_LOCKS);
        PropertyChangeListener pclLocks =
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent e)
                    {
                        DebugFlag dbLocks = (DebugFlag) e.getSource();
                        showLocks = dbLocks.isEnabled();
                    }
                };
        debugLocks.addPropertyChangeListener("debugEnabled", pclLocks);
        showLocks = debugLocks.isEnabled();

        try
        {
            Class[] postSig = new Class[]{
                    String.class,
                    Throwable.class,
                    String.class,
                    java.util.Map.class
            };
            Class[] emptySig = new Class[]{
            };
            // A failure anywhere from here to the end of this try clears extraPost and extraInit
            // together, so exceptions are never posted and isExtraConfigured returns false.
            // extraCls may stay set.
            extraCls = Class.forName("com.dormelio.extra.ExTRA");
            extraPost = extraCls.getMethod("postException", postSig);
            extraInit = extraCls.getMethod("isInitialized", emptySig);

            // Each handler registration has its own try, so a missing setMessageHandler or
            // setErrorHandler does not disable exception posting.
            try
            {
                // register debugger output handlers with ExTRA
                Method m = null;
                Method reg = extraCls.getMethod("setMessageHandler",
                        new Class[]{Method.class});
                // ExTRA is handed these exact message and error signatures. Renaming them or
                // changing their parameters makes getMethod throw, and the catch below silently
                // drops the handler.
                m = Debug.class.getMethod("message",
                        new Class[]{Object.class, String.class, String.class});
                reg.invoke(null, new Object[]{m});
            }
            catch (Throwable t)
            {
                // no message handler
            }
            try
            {
                // register debugger output handlers with ExTRA
                Method m = null;
                Method reg = extraCls.getMethod("setErrorHandler",
                        new Class[]{Method.class});
                m = Debug.class.getMethod("error",
                        new Class[]{Object.class, String.class, String.class});
                reg.invoke(null, new Object[]{m});
            }
            catch (Throwable t)
            {
                // no error handler
            }


            final DebugFlag testExTRA = getDebugFlag(DEBUG_EXTRA);
            PropertyChangeListener pclExTRA =
                    new PropertyChangeListener() {
                        private int counter = 0;

                        public void propertyChange(PropertyChangeEvent e)
                        {
                            DebugFlag flag = (DebugFlag) e.getSource();
                            // Only enabling the ExTRA.test flag generates a test exception.
                            // Disabling it does nothing. Each enable reports one new, numbered
                            // exception.
                            if (!flag.isEnabled())
                            {
                                return;
                            }

                            final Throwable t = new RuntimeException(
                                    "Test Exception #" + ++counter);
                            // The test exception is reported from a new thread rather than from
                            // inside the flag's property-change callback.
                            Thread reporter = new Thread("ExTRA Test Thread") {
                                public void run()
                                {
                                    Debug.exception(this, "propertyChange", t, false);
                                }
                            };
                            reporter.start();
                        }
                    };
            testExTRA.addPropertyChangeListener("debugEnabled",
                    pclExTRA);
        }
        catch (Throwable t)
        {
            extraPost = null;
            extraInit = null;
        }
    }


    /**
     * This returns false when the reflection lookup failed or when invoking isInitialized throws,
     * so callers treat any ExTRA problem as "not configured".
     */
    private static boolean isExtraConfigured()
    {
        if (extraInit == null)
        {
            return false;
        }
        try
        {
            boolean xInit =
                    ((Boolean) extraInit.invoke(null, new Object[]{})).booleanValue();
            return xInit;
        }
        catch (Exception x)
        {
            return false;
        }
    }


    public static ThreadGroup getTrappingGroup(ThreadGroup tg)
    {
        // An ExTRAGroup is returned as it is, and unless ExTRA is initialized the given group is
        // returned unchanged.
        if (tg instanceof ExTRAGroup)
        {
            return tg;
        }
        if (!isExtraConfigured())
        {
            return tg;
        }
        int nGroups = tg.activeGroupCount();
        // The active group count is only an estimate. The five extra slots leave room for groups
        // created between the count and the enumerate call.
        ThreadGroup[] groups = new ThreadGroup[nGroups + 5];
        // Only direct children are searched, not deeper descendants. The first ExTRAGroup found is
        // reused rather than creating another.
        nGroups = tg.enumerate(groups, false);
        for (int ix = 0; ix < nGroups; ix++)
        {
            if (groups[ix] instanceof ExTRAGroup)
            {
                return groups[ix];
            }
        }
        // The serial is taken under a lock so concurrent callers get distinct group names:
        // "ExTRAgroup-1", "ExTRAgroup-2", and so on.
        int n = 0;
        synchronized (extraGroupSerial)
        {
            n = ++extraGroupSerial[0];
        }
        return new ExTRAGroup(tg, "ExTRAgroup-" + n);
    }


    public static ThreadGroup getTrappingGroup()
    {
        return getTrappingGroup(Thread.currentThread().getThreadGroup());
    }


    public static ThreadGroup getExtraGroup()
    {
        if (extraGroup == null)
        {
            // The cast holds only when getTrappingGroup returns an ExTRAGroup, which needs ExTRA
            // to be initialized or the current thread to be in an ExTRAGroup already. Otherwise it
            // throws ClassCastException. The result is cached after the first call.
            extraGroup = (ExTRAGroup) getTrappingGroup();
            System.err.println("ExTRA ThreadGroup parent=" + extraGroup.getParent());
        }
        return extraGroup;
    }

    private static final int[] extraGroupSerial = new int[]{
            0
    };


    /**
     * get (or create) the named debug flag
     *
     * @param name the flag name
     */
    public static DebugFlag getDebugFlag(String name)
    {
        return getDebugFlag(name, false, null);
    }


    /**
     * get (or create) the named debug flag
     *
     * @param name      the flag name
     * @param initState the initial state of a newly created flag
     */
    public static DebugFlag getDebugFlag(String name, boolean initState)
    {
        return getDebugFlag(name, initState, null);
    }


    /**
     * get (or create) the named debug flag; a newly created flag is also
     * enabled if the system property "com.dormelio.debugFlag.&lt;name&gt;"
     * is true
     *
     * @param name      the flag name
     * @param initState the initial state of a newly created flag
     * @param lst       an optional listener to add to the flag
     */
    public static DebugFlag getDebugFlag(String name, boolean initState,
            PropertyChangeListener lst)
    {
        DebugFlag flag = null;
        synchronized (flags)
        {
            if (flags.containsKey(name))
            {
                flag = flags.get(name);
            }
            else
            {
                // The system property "com.dormelio.debugFlag.<name>" can only turn a new flag
                // on. It never turns off a flag that initState enables.
                boolean override = Boolean.getBoolean("com.dormelio.debugFlag." + name);
                flag = new DebugFlag(name);
                // setEnabled is called only when initState is true or the wanted state differs
                // from the new flag's default, so flags that need no change are never touched.
                if (initState || override != flag.isEnabled())
                {
                    flag.setEnabled(initState || override);
                }
                // Flags are created once per name and kept for the life of the class. Later calls
                // with a different initState do not change an existing flag.
                flags.put(name, flag);
            }
        }
        // The listener is added outside the lock. It is added on every call, including for flags
        // that already existed.
        if (lst != null)
        {
            flag.addPropertyChangeListener(lst);
        }
        // Any call with initState true is logged together with the caller's stack trace, even when
        // the flag already existed.
        if (initState)
        {
            message(Debug.class, "getDebugFlag",
                    "Flag '" + name + "' is initialized to " + initState + "\n" +
                            getStackTrace(new Exception()));
        }
        return flag;
    }


    public static boolean exists(String name)
    {
        boolean exists = false;
        synchronized (flags)
        {
            exists = flags.containsKey(name);
        }
        return exists;
    }


    public static void clearAllDebugFlags()
    {
        synchronized (flags)
        {
            Iterator i = flags.values().iterator();
            while (i.hasNext())
            {
                DebugFlag flag = (DebugFlag) i.next();
                flag.setEnabled(false);
            }
        }
    }


    public static void setTimestampType(byte kind)
    {
        timestamp = kind;
    }


    public static byte getTimestampType()
    {
        return timestamp;
    }


    public static void setShowThreadMask(byte show)
    {
        showThread = show;
    }


    public static byte getShowThreadMask()
    {
        return showThread;
    }


    public static void setShowThreadGroupMask(byte show)
    {
        showThreadGroup = show;
    }


    public static byte getShowThreadGroupmask()
    {
        return showThreadGroup;
    }


    public static Iterator iterator()
    {
        return flags.values().iterator();
    }


    /**
     * direct output to the given stream; a previously opened log file is
     * closed and log rotation is disabled
     */
    public static void setLogStream(PrintStream str)
    {
        // Only a stream this class opened for a file is closed. Caller-supplied streams and
        // System.err are never closed here.
        if (file != null)
        {
            log.close();
        }
        file = null;
        log = str;
        // Rotation works only for files set through setLogFile. A plain stream has no size limit.
        maxlen = -1;
    }


    public static PrintStream getLogStream()
    {
        return log;
    }


    public static void replayHistory(PrintStream strm)
    {
        replayHistory(strm, history.getLength());
    }


    public static void replayHistory(PrintStream strm, int count)
    {
        // A count larger than the stored history replays everything held, at most 50 lines.
        String[] messages = history.getRecent(count);
        for (int ix = 0; ix < messages.length; ix++)
        {
            strm.println(messages[ix]);
        }
    }


    public static String[] getHistory()
    {
        return history.getRecent(history.getLength());
    }


    public static String[] getHistory(int count)
    {
        return history.getRecent(count);
    }


    public static void setLogFile(File logFile) throws IOException
    {
        setLogFile(logFile, DFT_LOG_LENGTH);
    }


    /**
     * direct output to the given file, appending to it; the file is rotated
     * once it would exceed maxlength bytes
     */
    public static void setLogFile(File logFile, long maxlength) throws IOException
    {
        // The new stream is opened before the current one is closed, so an IOException leaves the
        // previous log in use.
        FileOutputStream str = new FileOutputStream(logFile.getCanonicalPath(), true);
        PrintStream print = new PrintStream(str);
        String name = logFile.getName();
        // The suffix is the text after the last dot. For example, "debug.log" gives "log", and a
        // name with no dot gives null. rename uses it to keep the extension last.
        int dot = name.lastIndexOf('.');
        if (file != null)
        {
            log.close();
        }
        log = print;
        file = new File(logFile.getAbsolutePath());
        maxlen = maxlength;
        if (dot >= 0)
        {
            fileSuffix = name.substring(dot + 1);
        }
        else
        {
            fileSuffix = null;
        }
    }


    public static File getLogFile()
    {
        return file;
    }

    /**
     * add a debugging message to the current log
     *
     * @param msg the log message
     */
    public static void log(String msg)
    {
        println(MSG_LOG, msg);
    }


    /**
     * add a proxied debugging message to the current log
     *
     * @param forGrp   forwarded ThreadGroup name
     * @param forThread forwarded thread name
     * @param msg       the log message
     */
    public static void proxyLog(String forGrp, String forThread, String msg)
    {
        println(forGrp, forThread, MSG_LOG, msg);
    }


    /**
     * add a debugging message to the current log
     *
     * @param src    the object caller
     * @param method the method caller
     * @param msg    the log message
     */
    public static void log(Object src, String method, String msg)
    {
        println(MSG_LOG, getClassName(src) + "." + method + ": " + msg);
    }


    /**
     * add a proxied debugging message to the current log
     *
     * @param forGrp   forwarded ThreadGroup name
     * @param forThread forwarded thread name
     * @param src       the object caller
     * @param method    the method caller
     * @param msg       the log message
     */
    public static void proxyLog(String forGrp, String forThread, Object src, String method,
            String msg)
    {
        println(forGrp, forThread, MSG_LOG, getClassName(src) + "." + method + ": " + msg);
    }


    /**
     * add a debugging message to the current log
     *
     * @param msg the debugging message
     */
    public static void message(String msg)
    {
        println(MSG_DEBUG, msg);
    }


    /**
     * add a proxied debugging message to the current log
     *
     * @param forGrp   forwarded ThreadGroup name
     * @param forThread forwarded thread name
     * @param msg       the debugging message
     */
    public static void proxyMessage(String forGrp, String forThread, String msg)
    {
        println(forGrp, forThread, MSG_DEBUG, msg);
    }


    /**
     * add a debugging message to the current log
     *
     * @param src    the object caller
     * @param method the method caller
     * @param msg    the debugging message
     */
    public static void message(Object src, String method, String msg)
    {
        println(MSG_DEBUG, getClassName(src) + "." + method + ": " + msg);
    }


    /**
     * add a timestamped debugging message to the current log
     *
     * @param src    the object caller
     * @param method the method caller
     * @param msg    the debugging message
     * @param time   the time to show in the timestamp
     */
    public static void message(Object src, String method, String msg, long time)
    {
        println(MSG_DEBUG, getClassName(src) + "." + method + ": " + msg, time);
    }


    /**
     * add a proxied debugging message to the current log
     *
     * @param forGrp   forwarded ThreadGroup name
     * @param forThread forwarded thread name
     * @param src       the object caller
     * @param method    the method caller
     * @param msg       the debugging message
     */
    public static void proxyMessage(String forGrp, String forThread, Object src,
            String method, String msg)
    {
        println(forGrp, forThread, MSG_DEBUG, getClassName(src) + "." + method + ": " + msg);
    }


    /**
     * add an application error to the current log
     *
     * @param msg the application error
     */
    public static void error(String msg)
    {
        println(MSG_ERROR, "Application Error: " + msg);
    }


    /**
     * add a proxied application error to the current log
     *
     * @param forGrp   forwarded ThreadGroup name
     * @param forThread forwarded thread name
     * @param msg       the application error
     */
    public static void proxyError(String forGrp, String forThread, String msg)
    {
        println(forGrp, forThread, MSG_ERROR, "Application Error: " + msg);
    }


    /**
     * add an application error to the current log
     *
     * @param src    the object caller
     * @param method the method caller
     * @param msg    the application error
     */
    public static void error(Object src, String method, String msg)
    {
        println(MSG_ERROR, "Application error in " + getClassName(src) + "." + method + ": " + msg);
    }


    /**
     * add a proxied application error to the current log
     *
     * @param forGrp   forwarded ThreadGroup name
     * @param forThread forwarded thread name
     * @param src       the object caller
     * @param method    the method caller
     * @param msg       the application error
     */
    public static void proxyError(String forGrp, String forThread, Object src,
            String method, String msg)
    {
        println(forGrp, forThread, MSG_ERROR, "Application error in " + getClassName(src) + "." + method + ": " + msg);
    }


    /**
     * add an application exception to the current log
     *
     * @param src    the object caller
     * @param method the method caller
     * @param ex     the application exception
     * @param trace  indicates that a stack tace is desired
     */
    public static void exception(Object src, String method, Throwable ex, boolean trace)
    {
        exception(src, method, ex, trace, null);
    }


    /**
     * add a proxied application exception to the current log
     *
     * @param forGrp   forwarded ThreadGroup name
     * @param forThread forwarded thread name
     * @param src    the object caller
     * @param method the method caller
     * @param ex     the application exception
     * @param trace  indicates that a stack tace is desired
     */
    public static void proxyException(String forGrp, String forThread, Object src,
            String method, Throwable ex, boolean trace)
    {
        proxyException(forGrp, forThread, src, method, ex, trace, null);
    }


    /**
     * add an application exception to the current log
     *
     * @param src    the object caller
     * @param method the method caller
     * @param ex     the application exception
     * @param trace  indicates that a stack tace is desired
     * @param msg    an additional message
     */
    public static void exception(Object src, String method, Throwable ex,
            boolean trace, String msg)
    {
        logException(getThreadContext(MSG_EXCEPTION), src, method, ex, trace, msg);
    }


    /**
     * add a proxied application exception to the current log
     *
     * @param forGrp   forwarded ThreadGroup name
     * @param forThread forwarded thread name
     * @param src       the object caller
     * @param method    the method caller
     * @param ex        the application exception
     * @param trace     indicates that a stack tace is desired
     * @param msg       an additional message
     */
    public static void proxyException(String forGrp, String forThread, Object src,
            String method, Throwable ex, boolean trace,
            String msg)
    {
        logException(getProxyContext(forGrp, forThread, MSG_EXCEPTION), src, method, ex, trace, msg);
    }


    /**
     * report the logger status of an exception
     *
     * @param context the thread context prefix, or null
     * @param src     the object caller
     * @param method  the method caller
     * @param ex      the application exception
     * @param trace   indicates that a stack tace is desired
     * @param msg     an additional message
     */
    private static void logException(String context, Object src, String method,
            Throwable ex,
            boolean trace, String msg)
    {
        // display the type of exception and it's source
        StringBuffer entry = new StringBuffer("Application Exception");

        String where = null;
        if (method != null)
        {
            where = getClassName(src) + "." + method;
            entry.append(" in ");
            entry.append(where);
        }

        if (msg != null)
        {
            entry.append("\n");
            entry.append(msg);
        }

        entry.append(": ");

        // record the exception information
        boolean hasValidTrace = false;
        // The trace counts as valid only if some line after the first contains " at " or "\tat ",
        // that is, at least one stack frame was printed.
        if (trace)
        {
            String stackTrace = getStackTrace(ex);
            int linePos = stackTrace.indexOf('\n');
            hasValidTrace = linePos >= 0 &&
                    (stackTrace.indexOf(" at ", linePos) >= 0 ||
                            stackTrace.indexOf("\tat ", linePos) >= 0);
            entry.append(stackTrace);
        }
        else
        {
            entry.append(ex);
        }

        // record memory status for all OOMEs
        if (ex instanceof OutOfMemoryError)
        {
            entry.append("\n" + Platform.getExtendedMemoryStatus());
        }

        // if there should have been a stack trace, but wasn't, fake one
        if (trace && !hasValidTrace)
        {
            entry.append("\nReported by: " + getStackTrace(new Throwable()));
        }

        // add the recent history
        String[] consoleHistory = getHistory();
        // History is read before this entry is printed, so the "console" property holds only the
        // earlier lines. Blank and padding-only lines are skipped.
        StringBuffer consoleText = new StringBuffer(1024);
        for (int ix = 0; ix < consoleHistory.length; ix++)
        {
            if (consoleHistory[ix] != null &&
                    consoleHistory[ix].trim().length() != 0)
            {
                if (consoleText.length() > 0)
                {
                    consoleText.append('\n');
                }
                consoleText.append(consoleHistory[ix]);
            }
        }

        // report it locally
        println(context, entry.toString());

        // and post to ExTRA
        Properties extraProps = fireExceptionListeners(where, ex);
        // The listeners may have filled this Properties object. It is reused, so keys they set
        // travel to ExTRA, except "console", "details", "memory" and "flags", which the code below
        // overwrites.
        if (extraProps == null)
        {
            extraProps = new Properties();
        }

        // send history as an extra property
        if (consoleText.length() > 0)
        {
            extraProps.put("console", consoleText.toString());
        }

        // send other diagnostic properties
        extraProps.put("details", Platform.getDetailedInfo());

        // Report Java heap memory status (this is also sent for non-OOME exceptions)
        extraProps.put("memory", Platform.getExtendedMemoryStatus());

        // send flag list, if possible
        if (flags != null)
        {
            // Only flags whose show() returns true are listed, as a comma-separated list of flag
            // names. The property is omitted when none qualify.
            StringBuilder flagInfo = new StringBuilder();
            synchronized (flags)
            {
                for (String key : flags.keySet())
                {
                    DebugFlag flag = flags.get(key);
                    if (flag.show())
                    {
                        if (flagInfo.length() > 0)
                        {
                            flagInfo.append(", ");
                        }
                        flagInfo.append(key);
                    }
                }
            }
            if (flagInfo.length() > 0)
            {
                extraProps.put("flags", flagInfo.toString());
            }
        }


        // extraPost is null when the ExTRA class or its methods were not found. The local log
        // entry and the listeners have still run by this point. A failed post is logged as a debug
        // message and never rethrown.
        if (extraPost != null)
        {
            Object[] args = new Object[]{
                    where,
                    ex,
                    msg,
                    extraProps
            };
            try
            {
                extraPost.invoke(null, args);
            }
            catch (Throwable t)
            {
                message(Debug.class, "exception", t.toString());
            }
        }
    }


    /**
     * Register a listener interested in hearing about exceptions.
     */
    public static void addExceptionListener(ExceptionListener l)
    {
        synchronized (exceptionListenerLock)
        {
            // make sure this listener isn't added twice
            if (exceptionListenerList.contains(l))
            {
                // Duplicates are ignored, so each listener is notified at most once per exception.
                return;
            }

            // create a new list with our listener added
            ArrayList<ExceptionListener> neoList =
                    new ArrayList<ExceptionListener>(exceptionListenerList);
            // Copy-on-write: the new list is fully built before it is published, so a concurrent
            // fireExceptionListeners sees either the old list or the new one.
            neoList.add(l);

            // let the new list fully replace the old list
            exceptionListenerList = neoList;
        }
    }


    /**
     * Herein a listener sayeth: "you may cease notifying me of your woes".
     */
    public static void removeExceptionListener(ExceptionListener l)
    {
        // Removing a listener that is not registered does nothing and leaves the list object
        // unchanged.
        synchronized (exceptionListenerLock)
        {
            // don't create a new list if the old list doesn't have our listener
            if (!exceptionListenerList.contains(l))
            {
                return;
            }

            // create a new list with our listener removed
            ArrayList<ExceptionListener> neoList =
                    new ArrayList<ExceptionListener>(exceptionListenerList);
            neoList.remove(l);

            // let the new list fully replace the old list
            exceptionListenerList = neoList;
        }
    }


    /**
     * Report an exception to all registered listeners.
     *
     * @param t         the exception to be reported
     * @param where     the location report of the exception
     */
    static Properties fireExceptionListeners(String where, Throwable t)
    {
        ExceptionEvent ev = null;
        Properties props = null;

        // the list is replaced rather than modified, so iterating it is safe
        Iterator it = exceptionListenerList.iterator();

        // Add and remove replace the list rather than modify it, so this iterator never sees a
        // concurrent change and needs no lock.
        while (it.hasNext())
        {
            ExceptionListener l = null;
            try
            {
                l = (ExceptionListener) it.next();
                if (l == null)
                {
                    continue;
                }
                // The Properties object and the event are created only once a non-null listener
                // exists. With no listeners the method returns null. All listeners share one event
                // and one Properties object.
                if (props == null)
                {
                    props = new Properties();
                }
                if (ev == null)
                {
                    ev = new ExceptionEvent(where, t, props);
                }
                l.exceptionReported(ev);
            }
            catch (Throwable t2)
            {
                // A failing listener is logged as an error and does not stop the listeners after
                // it.
                error(Debug.class, "fireExceptionListeners",
                        "Exception while procesing exception " +
                                "listener " + l + ": " + getStackTrace(t2));
            }
        }

        return props;
    }


    /**
     * add a lock enter message to the current log.  The messages to not
     * indicate when an object's monitor is actually awquired, but rather when
     * the cod enters a region that is synchronized on the indicate object.
     *
     * @param src    the object caller
     * @param method the method caller
     * @param lockNm locked object name or null, which indicates that the
     *               System.identityHashCode() value should be displayed, or
     *               the special constant Debug.USE_LOCK_STRING if
     *               lock.tostring() should be used as the object's name
     * @param lock   the object whose lock is being entered
     */
    public static void lockEnter(Object src, String method, String lockNm,
            Object lock)
    {
        // showLocks mirrors the debug.locks flag through the listener registered in the static
        // block. When it is off, lock calls cost only this test.
        if (!showLocks)
        {
            return;
        }

        // The identity hash lets matching ACQUIRE and RELEASE lines be paired even when several
        // locks share a name.
        int id = System.identityHashCode(lock);
        String srcDesc = null;
        if (src == null)
        {
            srcDesc = method;
        }
        else
        {
            srcDesc = getClassName(src) + "." + method;
        }

        String lockDesc = null;
        if (lockNm == null)
        {
            lockDesc = "@" + id;
        }
        else if (lockNm == USE_LOCK_STRING)
        {
            // This branch is reached only when lockNm is the USE_LOCK_STRING constant itself. ==
            // compares references, so an equal String built elsewhere takes the next branch and is
            // printed as a plain name.
            lockDesc = lock + "@" + id;
        }
        else
        {
            lockDesc = lockNm + "@" + id;
        }

        println(MSG_LOCK, srcDesc + " - ACQUIRE " + lockDesc);
    }


    /**
     * add a lock leave message to the current log.  The messages to not
     * indicate when an object's monitor is actually relinquished, but rather
     * when the code leaves a region that is synchronized on the indicate
     * object.
     *
     * @param src    the object caller
     * @param method the method caller
     * @param lockNm locked object name or null, which indicates that the
     *               System.identityHashCode() value should be displayed, or
     *               the special constant Debug.USE_LOCK_STRING if
     *               lock.tostring() should be used as the object's name
     * @param lock   the object whose lock is being exited
     */
    public static void lockLeave(Object src, String method, String lockNm,
            Object lock)
    {
        if (!showLocks)
        {
            return;
        }

        int id = System.identityHashCode(lock);
        String srcDesc = null;
        if (src == null)
        {
            srcDesc = method;
        }
        else
        {
            srcDesc = getClassName(src) + "." + method;
        }

        String lockDesc = null;
        if (lockNm == null)
        {
            lockDesc = "@" + id;
        }
        else if (lockNm == USE_LOCK_STRING)
        {
            lockDesc = lock + "@" + id;
        }
        else
        {
            lockDesc = lockNm + "@" + id;
        }

        println(MSG_LOCK, srcDesc + " - RELEASE " + lockDesc);
    }

    private static final Swing swing = new Swing();

    public static void setUseSwing(boolean useSwing)
    {
        swing.setUseSwing(useSwing);
    }


    static class SwingDebugWrapper implements Runnable
    {
        Runnable r;

        long timestamp;


        public SwingDebugWrapper(Runnable r)
        {
            this.r = r;
            // The queue time is recorded so that toString can report the age in milliseconds since
            // the Runnable was queued.
            timestamp = System.currentTimeMillis();
            if (UtilDebug.SWING_INVOKE.show())
            {
                message(this, "<init>", "Queuing: " + this);
            }
        }


        public void run()
        {
            try
            {
                if (UtilDebug.SWING_INVOKE.show())
                {
                    message(this, "run", "Starting: " + this);
                }
                r.run();
            }
            catch (Throwable t)
            {
                // Anything the Runnable throws is reported with a trace under the Runnable's class
                // and is not rethrown, so it never reaches the event thread's own handler.
                exception(r, "run", t, true);
            }
            finally
            {
                if (UtilDebug.SWING_INVOKE.show())
                {
                    message(this, "run", "Finished: " + this);
                }
            }
        }


        public String toString()
        {
            return "age=" + (System.currentTimeMillis() - timestamp) + " " +
                    r.getClass().getName() + "@" + System.identityHashCode(r);
        }
    }


    /**
     * cause the Runnable to be invoked at some time in the future on the
     * event dispatching thread of AWT/Swing
     */
    public static void swingInvokeLater(Runnable r)
    {
        swing.invokeLater(new SwingDebugWrapper(r));
    }


    /**
     * cause an AWT/Swing Runnable to be invoked on the event thread and wait
     * until it completes
     */
    public static void swingInvokeAndWait(Runnable r) throws InterruptedException
    {
        swing.invokeAndWait(new SwingDebugWrapper(r));
    }


    /**
     * @return true if the current thread is the AWT/Swing designated
     *         event-dispatching thread
     */
    public static boolean isEventThread()
    {
        return swing.isEventThread();
    }


    /**
     * assures that a Runnable will be run sometime soon on the AWT/Swing
     * event thread.
     */
    public static void swingInvokeOnEventThread(Runnable r)
    {
        swing.invokeOnEventThread(new SwingDebugWrapper(r));
    }


    /**
     * extract the class name from an object; a String maybe passed in order
     * to make calls easier.  null will always return the string "N/A".
     *
     * @param src the object whose clas name is desired
     */
    private static String getClassName(Object src)
    {
        if (src == null)
        {
            return "N/A";
        }

        String full = null;
        // A String argument is taken as a class name, so static code can pass a literal name
        // instead of an object.
        if (src instanceof String)
        {
            // If a String is passed, treat it as the class name.
            full = (String) src;
        }
        else if (src instanceof Class)
        {
            full = ((Class) src).getName();
        }
        else
        {
            full = src.getClass().getName();
        }

        // de-qualify and return the class name
        int loc = full.lastIndexOf(".");
        // The package is stripped. For example, "a.b.C" gives "C", and nested classes keep the
        // "Outer$Inner" form. A name with no dot is returned whole, because lastIndexOf returns
        // -1.
        return full.substring(loc + 1);
    }


    /*
     * now arrange to add additional context
     */
    private static String getThreadContext(byte type)
    {
        String threadGroupNm = null;
        String threadNm = null;

        // show the state of the current thread if so desired
        if ((showThreadGroup & showThread & type) != 0)
        {
            // When both masks select this type, the output is "group.thread". Otherwise only the
            // part whose mask selects it is shown.
            Thread thr = Thread.currentThread();
            ThreadGroup grp = thr.getThreadGroup();
            threadNm = thr.getName();

            if (grp != null)
            {
                threadGroupNm = grp.getName();
            }
        }
        else if ((showThreadGroup & type) != 0)
        {
            ThreadGroup grp = Thread.currentThread().getThreadGroup();
            if (grp != null)
            {
                threadGroupNm = grp.getName();
            }
        }
        else if ((showThread & type) != 0)
        {
            threadNm = Thread.currentThread().getName();
        }

        // Empty names count as absent, so no bare separator is printed. If nothing remains the
        // result is null and println omits the context entirely.
        if (threadGroupNm != null && threadGroupNm.equals(""))
        {
            threadGroupNm = null;
        }

        if (threadNm != null && threadNm.equals(""))
        {
            threadNm = null;
        }

        // convert the thread info to a string
        if (threadGroupNm != null && threadNm != null)
        {
            // Local context has no brackets, while getProxyContext wraps forwarded names in
            // brackets. This keeps proxied lines distinguishable.
            return threadGroupNm + '.' + threadNm;
        }
        else if (threadGroupNm != null)
        {
            return threadGroupNm;
        }
        else if (threadNm != null)
        {
            return threadNm;
        }
        else
        {
            return null;
        }
    }


    private static String getProxyContext(String grp, String thr, byte type)
    {
        // The same show masks apply to forwarded names. For example, group "G" and thread "T" with
        // both masks set give "[G.T]".
        if ((type & showThreadGroup) == 0)
        {
            grp = null;
        }
        if ((type & showThread) == 0)
        {
            thr = null;
        }

        // convert the thread info to a string
        if (thr != null && grp != null)
        {
            return "[" + grp + '.' + thr + "]";
        }
        else if (grp != null)
        {
            return "[" + grp + "]";
        }
        else if (thr != null)
        {
            return "[" + thr + "]";
        }
        else
        {
            return null;
        }
    }


    /**
     * displays a message, preceeded by a timestamp and, optionally, by the
     * name of the current thread or thread group
     */
    private static void println(byte type, String str, long time)
    {
        println(getThreadContext(type), str, time);
    }


    /**
     * displays a message, preceeded by a timestamp and, optionally, by the
     * name of the current thread or thread group
     */
    private static void println(byte type, String str)
    {
        println(getThreadContext(type), str);
    }


    /**
     * displays a message, preceeded by a timestamp and, optionally, by the
     * name of the named thread group or thread
     */
    private static void println(String grp, String thr, byte type, String str)
    {
        println(getProxyContext(grp, thr, type), str);
    }


    /**
     * displays a message, preceeded by a timestamp string and an optional
     * context string
     */
    private static void println(String context, String str)
    {
        println(context, str, System.currentTimeMillis());
    }


    /**
     * displays a message, preceeded by a the current tiestamp using the
     * specified current time
     * <p/>
     * Line-feeds in the message will be converted into multiple lines on
     * output, one per line-feed (including a trailing line feed). Subsequent
     * lines will be prefixed with spaces to lined up under the first line.
     */
    private static synchronized void println(String context, String str, long now)
    {
        // construct the initial part of the line using the timestamp setting
        StringBuffer buf = new StringBuffer();
        Date date;
        DateFormat fmt;
        // TS_OFF and any unknown value fall through with no timestamp. A new SimpleDateFormat is
        // made per call because instances are not safe to share between threads.
        switch (timestamp)
        {
            case TS_TIME:
                date = new Date(now);
                fmt = new SimpleDateFormat("HH:mm:ss SSS");
                buf.append(fmt.format(date));
                buf.append(" ");
                break;

            case TS_DATETIME:
                date = new Date(now);
                fmt = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                buf.append(fmt.format(date));
                buf.append(" ");
                break;

            case TS_MILLISECONDS:
                buf.append(now);
                buf.append(' ');
                break;
        }

        // append any context string etc.
        if (context != null)
        {
            buf.append(context);
            buf.append(": ");
        }
        // prefixLen is the width of the timestamp and context prefix. It goes to rotateLogs before
        // any line is written, because rotation may close and replace log. Continuation lines are
        // then indented by the same width.
        int prefixLen = buf.length();

        // check for needed log rotation
        rotateLogs(str, prefixLen);

        // convert all line feeds to multiple lines on output, one per line-feed
        int prev = 0, nl = 0;
        // Each newline ends one physical output line. Every line goes to both the log stream and
        // the history buffer. A trailing '\n' produces a final line that holds only the
        // indentation.
        while ((nl = str.indexOf('\n', prev)) >= 0)
        {
            buf.append(str.substring(prev, nl));
            log.println(buf);
            history.append(buf.toString());
            buf.setLength(0);
            // Indentation is built from 32-space chunks of WHITESPACE. For example, prefixLen 40
            // gives 32 + 8 spaces, so any prefix width works.
            for (int i = prefixLen; i > 0;)
            {
                if (i > WHITESPACE.length())
                {
                    buf.append(WHITESPACE);
                    i -= WHITESPACE.length();
                }
                else
                {
                    buf.append(WHITESPACE.substring(0, i));
                    i = 0;
                }
            }
            prev = nl + 1;
        }

        // display any remaining text
        buf.append(str.substring(prev));
        log.println(buf);
        history.append(buf.toString());

        // Flushing after every message keeps file.length() current. rotateLogs reads that size
        // from disk to decide whether the next message would reach maxlen.
        log.flush();
    }


    /**
     * produces a stringified stack trace for the specified exception
     */
    public static String getStackTrace(Throwable t)
    {
        StringWriter writer = null;
        PrintWriter printer = null;
        try
        {
            writer = new StringWriter(2048);
            printer = new PrintWriter(writer);

            // A non-null result means printing failed partway. That short description is returned
            // instead of the partial buffer.
            String err = getStackTrace(t, printer);
            if (err != null)
            {
                try
                {
                    printer.flush();
                }
                catch (Throwable ignored)
                {
                }
                try
                {
                    writer.flush();
                    return err;
                }
                catch (Throwable ignored)
                {
                    return err;
                }
            }
            printer.flush();
            return writer.toString();
        }
        catch (OutOfMemoryError oome)
        {
            // Out of memory while tracing is reported by a short fixed string, so recovery needs
            // little further allocation.
            if (t instanceof OutOfMemoryError)
            {
                return "Out-of-memory";
            }
            else
            {
                return "Out-of-memory: processing " + t;
            }
        }
        catch (Throwable t2)
        {
            return "Exception (" + t2 + ") encountered while processing: " + t;
        }
    }


    public static String getStackTrace(Throwable t, PrintWriter print)
    {
        try
        {
            print.print("Exception Trace - ");
            try
            {
                t.printStackTrace(print);
            }
            catch (Throwable t2)
            {
                print.println("Exception (" + t2 + ") encountered while tracing " + t);
            }
            // The getCause chain is printed after the main trace, each link headed "Target
            // Exception Trace - ". A failure printing one link does not stop the rest of the
            // chain.
            for (Throwable wrapped = getWrappedException(t);
                    wrapped != null;
                    wrapped = getWrappedException(wrapped))
            {
                print.print("Target Exception Trace - ");
                try
                {
                    wrapped.printStackTrace(print);
                }
                catch (Throwable t2)
                {
                    print.println("Exception (" + t2 + ") encountered tracing wrapped exception " + wrapped);
                }
            }
            // null signals success. Callers read the trace from the PrintWriter they supplied.
            return null;
        }
        catch (OutOfMemoryError oome)
        {
            if (t instanceof OutOfMemoryError)
            {
                return "Out-of-memory(PrintWriter)";
            }
            else
            {
                return "Out-of-memory: printing " + t;
            }
        }
        catch (Throwable t2)
        {
            return "Exception (" + t2 + ") encountered while printing: " + t;
        }
    }

    public static Throwable getWrappedException(Throwable exc)
    {
        return exc.getCause();
    }

    /**
     * checks to see if it's expected that the log file will become too long;
     * if so it is closed, renamed, and reopened
     * <p/>
     * len is computed as worst-case, and is based on the assumption that all
     * line-feeds within text will be converted into multiple lines.
     *
     * @param text   the text that is about to be added to the current log file
     * @param prefix the length of any log prefix such as a timestamp
     */
    private static void rotateLogs(String text, int prefix)
    {
        // verify that a limit is in effect, otherwise there is nothing to do
        if (file == null)
        {
            return;
        }
        if (maxlen <= 0)
        {
            return;
        }

        // predict the total number of bytes that will be added
        int len = text.length();
        int prefixCount = 1;
        for (int last = text.indexOf('\n'); last >= 0;
                last = text.indexOf("\n", last + 1))
        {
            prefixCount++;
        }
        // Worst-case size estimate: every newline in the text becomes a separate line that carries
        // the prefix plus one line terminator. For example, "a\nb" with a 10-character prefix
        // gives 3 + 2 * (10 + 1) = 25.
        len += prefixCount * (prefix + 1);

        // exit if the file is too small
        if (file.length() + len < maxlen)
        {
            // Rotation happens before the write that would bring the file to maxlen or beyond, so
            // a rotated file stays under the limit unless one message alone exceeds it.
            return;
        }

        // rename the file
        log.close();
        rename(file, fileSuffix);

        // and create a new file
        try
        {
            // This reopens the original path in append mode. After the rename this normally
            // creates a fresh, empty file.
            FileOutputStream stream =
                    new FileOutputStream(file.getCanonicalPath(), true);
            log = new PrintStream(stream);
        }
        catch (Exception ex)
        {
            // replace the log with System.err so that loggin can still happen
            System.err.println("Unable to reopen log file after rotation.\n" +
                    "  " + ex.getMessage());
            // If reopening fails, output falls back to System.err and rotation stops (maxlen -1,
            // file null), so later calls never touch the closed stream.
            log = System.err;
            maxlen = -1;
            file = null;
        }
    }


    /**
     * rename a logfile by inserting the current date before its suffix
     */
    private static void rename(File logfile, String suffix)
    {
        // extract the base file name without the suffix
        String name = logfile.getName();
        String base;
        if (suffix != null)
        {
            String tail = "." + suffix;
            if (name.endsWith(tail))
            {
                base = name.substring(0, name.length() - tail.length());
            }
            else
            {
                // If the name no longer ends with the recorded suffix, the date goes at the very
                // end of the whole name instead.
                base = name;
                suffix = null;
            }
        }
        else
        {
            base = name;
        }

        // construct the new file name and create file object
        DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");
        String dt = fmt.format(new Date());
        String nextName;
        if (suffix != null)
        {
            // The rename keeps the suffix last so the rotated file keeps its type. For example,
            // "debug.log" becomes "debug.<yyyy-MM-dd_HH.mm.ss>.log".
            nextName = base + "." + dt + "." + suffix;
        }
        else
        {
            nextName = base + "." + dt;
        }
        File nextFile = new File(logfile.getParent(), nextName);

        // perform the rename operation
        if (!logfile.renameTo(nextFile))
        {
            // A failed rename is only reported. The caller then reopens the same file in append
            // mode, so that file keeps growing past maxlen.
            System.err.println("rename failed");
        }
    }

    /*
     * History support
     */

    static class HistoryBuffer
    {
        // the ring buffer
        private String[] buf = null;

        // position of last entry
        private int pos = -1;

        // actual number of logical items
        private int len = 0;


        // this is the only way to construct this class
        HistoryBuffer(int maxLen)
        {
            // Positive lengths only, because the ring index arithmetic divides by buf.length.
            if (maxLen <= 0)
            {
                throw new IllegalArgumentException(
                        "History length must be positive: " + maxLen);
            }
            buf = new String[maxLen];
        }


        int getLength()
        {
            return len;
        }


        // add a String to the ring buffer -- which will effectively remove
        // some old little buddy
        void append(String s)
        {
            if (s == null)
            {
                return;
            }
            if (s.length() < 1)
            {
                return;
            }

            // find the next buffer slot, trying not to lose other entries
            if (len == 0)
            {
                // pos always indexes the newest entry. The first entry goes in slot 0, and after
                // that each append overwrites the oldest slot once the buffer is full.
                pos = 0;
            }
            else
            {
                pos = (pos + 1) % buf.length;
            }

            // append to the end of the buffer
            buf[pos] = s;
            // len counts stored entries and never exceeds the capacity, which is 50 for the shared
            // history.
            if (len < buf.length)
            {
                len++;
            }
        }


        // returns up to count of the most recent entries, oldest first
        String[] getRecent(int count)
        {
            // A count larger than len is clamped, while a negative count makes the ArrayList
            // constructor throw IllegalArgumentException.
            ArrayList<String> result = new ArrayList<String>(count);
            if (count > len)
            {
                count = len;
            }
            // Entries are returned oldest first. For example, capacity 50, pos 2 and count 5 give
            // start 48, and the slots read are 48, 49, 0, 1, 2.
            int start = pos - count + 1;
            if (start < 0)
            {
                start += buf.length;
            }
            for (int ix = 0; ix < count; ix++)
            {
                String s = buf[(start + ix) % buf.length];
                if (s != null)
                {
                    result.add(s);
                }
            }

            return result.toArray(new String[result.size()]);
        }


    }

}
