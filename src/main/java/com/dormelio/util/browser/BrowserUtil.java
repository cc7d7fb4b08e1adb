package com.dormelio.util.browser;

import com.dormelio.platform.Platform;
import com.dormelio.util.UtilDebug;
import com.dormelio.util.log.LogSupport;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Support for opening a URL using the default browser.
 *
 *
 */
public class BrowserUtil {
    /**
     * isWindows is assigned after the try block, so it is set even when the JNLP lookup fails.
     */
    private static final boolean isWindows;

    private static Object basicService;
    private static Method showDocMethod;

    static {
        basicService = null;
        showDocMethod = null;

        try {
            // JNLP is reached by reflection, so this class loads where javax.jnlp is absent. Any
            // failure leaves showDocMethod null, and gotoURL then uses BrowserLauncher.
            Class serviceManagerClass = Class.forName("javax.jnlp.ServiceManager");
            Method lookupMethod = serviceManagerClass.getMethod("lookup", String.class);

            basicService = lookupMethod.invoke(null, "javax.jnlp.BasicService");

            Method check = basicService.getClass().getMethod("isWebBrowserSupported");
            // showDocument is used only when the service reports browser support.
            if ((Boolean)check.invoke(basicService)) {
                showDocMethod = basicService.getClass().getMethod("showDocument", URL.class);
            }
        } catch (Throwable ex) {
            showDocMethod = null; // just in case if somethign went wrong
        }

        // platform 1 is Windows
        isWindows = Platform.getPlatform() == 1;
    }

    /**
     * The class is no instantiated. It provides a static utility method.
     */
    private BrowserUtil() {
    }

    /**
     * Open the URL using the JNLP basic service when available, otherwise
     * locate an external browser on the system and launch the URL in it.
     *
     * @param   address URL to open
     * @exception   IOException if the URL cannot be opened
     */
    public static final void gotoURL(String address) throws IOException {
        // The BROWSER_EXTERN debug flag forces the BrowserLauncher path.
        if (showDocMethod != null && !UtilDebug.BROWSER_EXTERN.show()) {
            URL url = null;
            try {
                url = new URL(address);
            } catch (MalformedURLException mue) {
                LogSupport.exception(BrowserUtil.class, "gotoURL", mue, true,
                        "Processing URI: " + address);
            }

            // A malformed address, or a mailto URL on Windows unless BROWSER_SERVICE is set, skips
            // the service. The raw address then goes to BrowserLauncher.
            if (url != null &&
                (!isWindows || !"mailto".equalsIgnoreCase(url.getProtocol()) || UtilDebug.BROWSER_SERVICE.show())) {
                try {
                    if (UtilDebug.BROWSER_URL.show()) {
                        LogSupport.message("Opening URL: " + url);
                        LogSupport.message("   show doc: " + showDocMethod);
                    }
                    showDocMethod.invoke(basicService, url);
                    if (UtilDebug.BROWSER_URL.show()) {
                        LogSupport.message("   returned: " + showDocMethod);
                    }
                    return;
                } catch (Throwable ex) {
                    // Method.invoke wraps exceptions from showDocument in
                    // InvocationTargetException, so the cause is logged. The call then falls
                    // through to BrowserLauncher.
                    if (ex instanceof IOException) {
                        throw (IOException) ex;
                    }
                    Throwable cause = null;
                    if (ex instanceof InvocationTargetException) {
                        cause = ex.getCause();
                    }
                    LogSupport.exception(BrowserUtil.class, "gotoURL",
                            cause != null ? cause : ex, true,
                            "Processing URL: " + address);
                }
            }
        }
        LogSupport.message("Launching '" + address + "' using BrowserLauncher");
        // This throws IOException when no external browser was located.
        BrowserLauncher.openURL(address);
    }
}
