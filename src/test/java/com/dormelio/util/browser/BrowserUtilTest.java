package com.dormelio.util.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Help links: BrowserUtil.gotoURL hands the URL to a browser command found on PATH. BrowserLauncher
 * reads PATH once when it loads, so each case runs in a JVM of its own.
 */
public class BrowserUtilTest
{
    /** Started in the child JVM: opens the URL given as the argument. */
    public static void main(String[] args) throws Exception
    {
        BrowserUtil.gotoURL(args[0]);
    }

    private static int run(String path, String url) throws Exception
    {
        ProcessBuilder pb = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), BrowserUtilTest.class.getName(), url);
        pb.environment().put("PATH", path);
        pb.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
        Process p = pb.start();
        p.waitFor(60, TimeUnit.SECONDS);
        return p.exitValue();
    }

    @Test
    public void urlReachesTheBrowserOnPath() throws Exception
    {
        File bin = Files.createTempDirectory("browser").toFile();
        File seen = new File(bin, "seen.txt");
        File script = new File(bin, "opera");
        Files.write(script.toPath(),
            ("#!/bin/sh\nprintf '%s' \"$1\" > '" + seen.getPath() + "'\n").getBytes("UTF-8"));
        script.setExecutable(true);

        String url = "http://127.0.0.1:8080/help?topic=a b&x=1";
        assertEquals(0, run(bin.getPath() + File.pathSeparator + "/usr/bin:/bin", url));
        for (int i = 0; i < 50 && seen.length() == 0; i++)
            Thread.sleep(100);
        assertEquals(url, new String(Files.readAllBytes(seen.toPath()), "UTF-8"));

        // with no browser on PATH, gotoURL fails ("Unable to locate browser")
        assertNotEquals(0, run(new File(bin, "empty").getPath(), url));
    }
}
