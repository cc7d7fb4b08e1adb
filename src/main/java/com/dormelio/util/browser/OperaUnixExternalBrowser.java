/*
 * Runs opera with the URL as its only argument, once the Unix base class finds opera on PATH.
 */
package com.dormelio.util.browser;

/**
 * The external Opera browser on Unix-based systems.
 *
 *
 */
public class OperaUnixExternalBrowser extends AbstractUnixExternalBrowser
{
    public OperaUnixExternalBrowser()
    {
        setExecCommand("opera");
    }

    @Override
    public String[] getExecStringArray(String url)
    {
        return new String[] { execCommand, url };
    }
}
