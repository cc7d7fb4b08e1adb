/*
 * Runs sdtwebclient with the URL as its only argument, once the Unix base class finds it on PATH.
 */
package com.dormelio.util.browser;

/**
 * The external sdtwebclient browser on Unix-based systems.
 *
 *
 */
public class SdtWebClientUnixExternalBrowser extends AbstractUnixExternalBrowser
{
    public SdtWebClientUnixExternalBrowser()
    {
        setExecCommand("sdtwebclient");
    }

    @Override
    public String[] getExecStringArray(String url)
    {
        return new String[] { execCommand, url };
    }
}
