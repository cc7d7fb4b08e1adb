package com.dormelio.platform;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The version patterns that Platform.checkJavaVersion / checkOSVersion and the presentation
 * loaders pass: "n+" (at least), "n*" (begins with), exact; numeric fields compare as numbers.
 */
public class VersionSupportTest
{
    @Test
    public void patterns()
    {
        assertTrue(VersionSupport.matchVersion("17.0.15", "1.6+"));
        assertTrue(VersionSupport.matchVersion("1.5.0_16", "1.5.0_16+"));
        assertFalse(VersionSupport.matchVersion("1.5.0_9", "1.5.0_16+"));
        assertTrue(VersionSupport.matchVersion("10.10", "10.5+"));
        assertFalse(VersionSupport.matchVersion("10.4.11", "10.5+"));
        assertTrue(VersionSupport.matchVersion("1.6.0_02-b05", "1.6.0_02*"));
        assertFalse(VersionSupport.matchVersion("1.6.0_03", "1.6.0_02*"));
        assertTrue(VersionSupport.matchVersion("3.0.0", "3.0"));
        assertFalse(VersionSupport.matchVersion(null, "11+"));
        assertTrue(Platform.checkJavaVersion("1.6+"));
    }
}
