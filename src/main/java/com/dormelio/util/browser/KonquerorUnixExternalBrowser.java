/*
 * Runs konqueror with the URL as its only argument, once the Unix base class finds it on PATH.
 */
package com.dormelio.util.browser;

/**
 * The external Konqueror browser.
 *
 *
 */
public class KonquerorUnixExternalBrowser extends AbstractUnixExternalBrowser
{
    public KonquerorUnixExternalBrowser()
    {
        setExecCommand("konqueror");
    }

    @Override
    public String[] getExecStringArray(String url)
    {
        return new String[] { execCommand, url };
    }
}
