package com.dormelio.util.browser;

import com.dormelio.util.ProcessUtils;

import java.io.IOException;

/**
 * The user's default browser on Mac OS X, started with the system's <tt>open</tt> command,
 * which hands the URL to the application registered for its scheme.
 *
 */
public class MacOSXExternalBrowser implements ExternalBrowser
{
    /*-------------------------------------------------------------------*
     | Implementation of the ExternalBrowser interface
     *-------------------------------------------------------------------*/

    /**
     * The <tt>open</tt> command is part of every Mac OS X system.
     */
    public boolean isAvailable()
    {
        return(true);
    }

    public void launch(String url) throws IOException
    {
        Process p = Runtime.getRuntime().exec(new String[] { "/usr/bin/open", url });
        ProcessUtils.ignoreProcessOutput(p);
    }
}
