/*
 * Runs firefox with the URL as its only argument, once the Unix base class finds firefox on PATH.
 */
package com.dormelio.util.browser;

/**
 * The external Firefox browser on Unix-based systems.
 *
 *
 */
public class FirefoxUnixExternalBrowser extends AbstractUnixExternalBrowser
{
    public FirefoxUnixExternalBrowser()
    {
        setExecCommand("firefox");
    }

    @Override
    public String[] getExecStringArray(String url)
    {
        return new String[] { execCommand, url };
    }
}
