/*
 * Runs netscape with the URL as its only argument, once the Unix base class finds it on PATH.
 */
package com.dormelio.util.browser;

/**
 * The external Netscape browser.
 *
 *
 */
public class NetscapeUnixExternalBrowser extends AbstractUnixExternalBrowser
{
    public NetscapeUnixExternalBrowser()
    {
        setExecCommand("netscape");
    }

    @Override
    public String[] getExecStringArray(String url)
    {
        return new String[] { execCommand, url };
    }
}
