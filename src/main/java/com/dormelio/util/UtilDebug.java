/*
 * Holds the debug flags for the util package as static constants, each looked up once by its
 * dotted key through DebugFlag.get when the class initializes. Code in the package reads a flag by
 * calling show() on it before writing optional log output, as SwingRunnerSupport does with
 * SWING_INVOKE. The constants are listed in alphabetical order of their names, and every key
 * begins with "util.".
 */
package com.dormelio.util;

/**
 * Debugging flags for the util package.
 */
public abstract class UtilDebug {
    public static final DebugFlag BROWSER_EXTERN = DebugFlag.get("util.browser.useExternal");
    public static final DebugFlag BROWSER_SERVICE = DebugFlag.get("util.browser.useService");
    public static final DebugFlag BROWSER_URL = DebugFlag.get("util.browser.url");
    public static final DebugFlag DEADLOCK_TEST = DebugFlag.get("util.deadlockTest");
    public static final DebugFlag GIF_DATA = DebugFlag.get("util.gif.data");
    public static final DebugFlag GIF_DECODE = DebugFlag.get("util.gif.decode");
    public static final DebugFlag GROWL = DebugFlag.get("util.growl");
    public static final DebugFlag I18N = DebugFlag.get("util.i18n");
    public static final DebugFlag IMAGE_LOADING = DebugFlag.get("util.imageLoading");
    public static final DebugFlag JWS_CONSOLE = DebugFlag.get("util.jwsConsole");
    public static final DebugFlag MODAL_DIALOG = DebugFlag.get("util.modalDialog");
    public static final DebugFlag OBJECT_POOL = DebugFlag.get("util.objectPool");
    public static final DebugFlag PALETTE_LOAD = DebugFlag.get("util.palette.load");
    /**
     * The key differs from the constant name here, as it does for PROXY_DETECT and STATE_CHANGE,
     * so search for a flag by its key string as well as by its name.
     */
    public static final DebugFlag PROCESS_OUTPUT = DebugFlag.get("util.showProcessOutput");
    public static final DebugFlag PROXY_DETECT = DebugFlag.get("util.net.proxyDetection");
    public static final DebugFlag RESOURCE = DebugFlag.get("util.resource");
    public static final DebugFlag RESOURCE_LOAD = DebugFlag.get("util.resourceLoad");
    public static final DebugFlag RESOURCE_READ = DebugFlag.get("util.resourceRead");
    public static final DebugFlag RESOURCE_URL = DebugFlag.get("util.resourceURL");
    public static final DebugFlag RESTART_URL_FAIL = DebugFlag.get("util.restartUrlFail");
    public static final DebugFlag SCREENS = DebugFlag.get("util.screens");
    public static final DebugFlag SERIALIZER_THREAD = DebugFlag.get("util.serializerThread");
    public static final DebugFlag SIGNED_URL = DebugFlag.get("util.signedURL");
    /**
     * Its key nests under the key of STATE_MACHINE, which follows it.
     */
    public static final DebugFlag STATE_CHANGE = DebugFlag.get("util.stateMachine.stateChange");
    public static final DebugFlag STATE_MACHINE = DebugFlag.get("util.stateMachine");
    /**
     * When show() returns true, SwingRunnerSupport logs each wrapped runnable as it is queued,
     * started and finished, with its age in milliseconds.
     */
    public static final DebugFlag SWING_INVOKE = DebugFlag.get("util.swingInvoke");
    public static final DebugFlag THREAD_POOL = DebugFlag.get("util.threadPool");
    public static final DebugFlag TIMERS = DebugFlag.get("util.timers");
    public static final DebugFlag URL_INFO = DebugFlag.get("util.urlInfo");
    public static final DebugFlag VERSION = DebugFlag.get("util.version");
}
