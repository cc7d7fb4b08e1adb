package com.dormelio.util.browser;

import com.dormelio.platform.Platform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <tt>BrowserLauncher</tt> allows locating an external browser on the
 * running system and opening a URL in that browser.
 *
 */
public class BrowserLauncher
{
    // The located external browser, or null if none was found
    private static ExternalBrowser browser = null;


    /*-------------------------------------------------------------------*
     | Constructor
     *-------------------------------------------------------------------*/

    /**
     * Constructor is private.  This is a static factory class.
     */
    private BrowserLauncher()
    {
    }


    /*-------------------------------------------------------------------*
     | Methods
     *-------------------------------------------------------------------*/

    static
    {
        // The browser is located once at class load, so one installed later is not found until the
        // class is loaded again.
        browser = locateBrowser();
    }

    /**
     * This method wraps the process of finding an {@link ExternalBrowser}.
     * After the first call to this method, the browser will be cached (since
     * it will not change) for use be any other threads.
     *
     * @return an <tt>ExternalBrowser</tt> that can be used
     */
    private static ExternalBrowser locateBrowser()
    {
        // Return the already-found browser from a previous call.
        if (browser != null)
            return(browser);

        // The platform codes follow the labels below: 1 Windows, 2 Mac OS X, 3 Unix. Any other
        // code leaves browser null, and openURL then throws.
        switch (Platform.getPlatform())
        {
            case 1: // Windows
                browser = new WindowsExternalBrowser();
                break;
            case 2: // Mac OS X
                browser = new MacOSXExternalBrowser();
                break;
            case 3: // Unix: use the first available browser
                List<ExternalBrowser> possibleBrowsers =
                        new ArrayList<ExternalBrowser>();
                // List order is the preference order. The first browser whose command is on PATH
                // wins.
                possibleBrowsers.add(new SdtWebClientUnixExternalBrowser());
                possibleBrowsers.add(new FirefoxUnixExternalBrowser());
                possibleBrowsers.add(new OperaUnixExternalBrowser());
                possibleBrowsers.add(new KonquerorUnixExternalBrowser());
                possibleBrowsers.add(new NetscapeUnixExternalBrowser());

                ExternalBrowser b = null;
                // The search stops at the first available browser. If none is found, browser stays
                // null.
                while (browser == null && possibleBrowsers.size() > 0)
                {
                    b = possibleBrowsers.remove(0);
                    if (b.isAvailable())
                        browser = b;
                }
                break;
            default:
                browser = null;
        }

        return(browser);
    }

    /**
     * Open a browser to a given URL
     *
     * @param url the URL to be opened in an external browser.
     *
     * @throws IOException for a variety of failures to open the external
     *                     browser.
     */
    public static void openURL(String url) throws IOException
    {
        // browser is null for an unrecognised platform or when no Unix browser was found.
        if (browser == null)
            throw(new IOException("Unable to locate browser"));

        browser.launch(url);
    }
}
