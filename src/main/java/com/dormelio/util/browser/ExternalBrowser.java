package com.dormelio.util.browser;

import java.io.IOException;

/**
 * A browser outside this program that can open a URL. {@link BrowserLauncher} picks one for the
 * running platform.
 *
 */
public interface ExternalBrowser
{
    /**
     * Tell whether this browser can be launched on the running system.
     *
     * @return <tt>true</tt> if {@link #launch(String)} can open a URL
     */
    public boolean isAvailable();

    /**
     * Open a URL in this browser.
     *
     * @param url the URL to be opened
     *
     * @throws IOException if the browser cannot be started
     */
    public void launch(String url) throws IOException;
}
