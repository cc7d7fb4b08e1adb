package com.dormelio.util.browser;

import com.dormelio.util.ProcessUtils;

import java.io.IOException;

/**
 * The user's default browser on Windows, started through the URL protocol handler of the shell
 * (<tt>rundll32 url.dll,FileProtocolHandler &lt;url&gt;</tt>), which also serves mailto URLs.
 *
 */
public class WindowsExternalBrowser implements ExternalBrowser
{
    /*-------------------------------------------------------------------*
     | Implementation of the ExternalBrowser interface
     *-------------------------------------------------------------------*/

    /**
     * The protocol handler is part of every Windows system.
     */
    public boolean isAvailable()
    {
        return(true);
    }

    public void launch(String url) throws IOException
    {
        Process p = Runtime.getRuntime().exec(
                new String[] { "rundll32", "url.dll,FileProtocolHandler", url });
        ProcessUtils.ignoreProcessOutput(p);
    }
}
