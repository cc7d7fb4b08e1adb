package com.dormelio.util.browser;

import com.dormelio.util.ProcessUtils;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Abstract class which implements {@link ExternalBrowser} for
 * unix-based systems. Default functionality is implemented except
 * for the {@link #getExecStringArray(String)} method.
 *
 *
 */
abstract class AbstractUnixExternalBrowser implements ExternalBrowser
{

    /** The command to launch the browser. */
    protected String execCommand;

    /**
     * Set the shell command that will open a URL in the external browser.
     *
     * @param execCommand shell command to launch the external browser.
     *
     * @see ExternalBrowser#isAvailable()
     * @see ExternalBrowser#launch(String)
     */
    protected void setExecCommand(String execCommand)
    {
        this.execCommand = execCommand;
    }

    /**
     * Get the shell command that will open a URL in the external browser.
     *
     * @return shell command to launch the external browser.
     */
    protected String getExecCommand()
    {
        return execCommand;
    }

    /*-------------------------------------------------------------------*
     | Implementation of the ExternalBrowser interface
     *-------------------------------------------------------------------*/

    public boolean isAvailable()
    {
        // Availability means a regular file named execCommand exists in some PATH directory.
        // Without PATH the browser counts as unavailable.
        String path = System.getenv("PATH");
        if (path != null)
        {
            StringTokenizer st = new StringTokenizer(path, File.pathSeparator);

            File dir;
            while (st.hasMoreTokens())
            {
                dir = new File(st.nextToken());
                // Subclasses must set execCommand in their constructor before isAvailable is
                // called.
                File tool = new File(dir, execCommand);
                if (tool.exists() && tool.isFile())
                    return(true);
            }
        }

        return(false);
    }

    public void launch(String url) throws IOException
    {
        // PATH is searched again on every launch, so a browser removed after it was located fails
        // here with IOException.
        if (!isAvailable())
            throw(new IOException(
                        "The command " + execCommand
                +" is not available to launch this browser"));

        // The array form of exec passes the URL as one argument with no shell parsing, so spaces
        // or shell characters in it are not interpreted.
        Process p = Runtime.getRuntime().exec(getExecStringArray(url));
        // The launcher never waits for the browser process to exit.
        ProcessUtils.ignoreProcessOutput(p);
    }

    /*-------------------------------------------------------------------*
     | Extension point for unix browsers
     *-------------------------------------------------------------------*/

    /**
     * Get the array of Strings that constitutes the <tt>exec</tt> arguments
     * to open a URL in an external browser.  Each String maps to a parameter
     * that would be passed to the arguments of the
     * {@link Runtime#exec(String[])} method.
     *
     * @param url the URL to be opened in an external browser
     *
     * @return String array of all arguments to be used in a
     *         {@link Runtime#exec(String[])} call
     */
    protected abstract String[] getExecStringArray(String url);
}
