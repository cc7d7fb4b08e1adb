/*
 * Lists the property keys for the platform's localizable strings. Each constant stores a dotted
 * key, and propName returns that key, or the constant's own name when no key was given.
 */
package com.dormelio.platform;

import com.dormelio.util.PropertiesEnum;

public enum StringsProperties implements PropertiesEnum
{
    WINPLATFORM_WINNTPREFIX("WinPlatform.winNTPrefix"),
    WINPLATFORM_WIN95KEY("WinPlatform.win95Key"),
    WINPLATFORM_WIN98KEY("WinPlatform.win98Key"),
    WINPLATFORM_WINMEKEY("WinPlatform.winMEKey"),
    WINPLATFORM_WIN2KKEY("WinPlatform.win2KKey"),
    WINPLATFORM_WINXPKEY("WinPlatform.winXPKey"),
    WINPLATFORM_WIN2003KEY("WinPlatform.win2003Key"),
    WINPLATFORM_WINVISTAKEY("WinPlatform.winVistaKey"),
    WINPLATFORM_WIN7KEY("WinPlatform.win7Key"),
    WINPLATFORM_SERVICEPREFIX("WinPlatform.servicePrefix"),
    GENERICPLATFORM_WINPLATFORMNAME("GenericPlatform.winPlatformName"),
    GENERICPLATFORM_MACPLATFORMNAME("GenericPlatform.macPlatformName"),
    GENERICPLATFORM_UNIXPLATFORMNAME("GenericPlatform.unixPlatformName"),
    GENERICPLATFORM_GENERICPLATFORMNAME("GenericPlatform.genericPlatformName"),
    GENERICPLATFORM_PPCARCHNAME("GenericPlatform.ppcArchName"),
    GENERICPLATFORM_X86ARCHNAME("GenericPlatform.x86ArchName"),
    GENERICPLATFORM_SPARCARCHNAME("GenericPlatform.sparcArchName"),
    GENERICPLATFORM_GENERICARCHNAME("GenericPlatform.genericArchName"),
    GENERICPLATFORM_MACXOS("GenericPlatform.macXOS"),
    GENERICPLATFORM_WIN95OS("GenericPlatform.win95OS"),
    GENERICPLATFORM_WIN98OS("GenericPlatform.win98OS"),
    GENERICPLATFORM_WINMEOS("GenericPlatform.winMEOS"),
    GENERICPLATFORM_WINNTOS("GenericPlatform.winNTOS"),
    GENERICPLATFORM_WIN2KOS("GenericPlatform.win2KOS"),
    GENERICPLATFORM_WINXPOS("GenericPlatform.winXPOS"),
    GENERICPLATFORM_WINVISTAOS("GenericPlatform.winVistaOS"),
    GENERICPLATFORM_SOLARISOS("GenericPlatform.solarisOS"),
    GENERICPLATFORM_LINUXOS("GenericPlatform.linuxOS"),
    GENERICPLATFORM_GENERICOS("GenericPlatform.genericOS"),
    GENERICPLATFORM_MEMORYDISPLAY("GenericPlatform.memoryDisplay"),
    GENERICPLATFORM_EXTENDEDMEMORYDISPLAY("GenericPlatform.extendedMemoryDisplay");

    /**
     * Null only for a constant built with the no-argument constructor.
     */
    private String propertyName;

    /**
     * No constant uses this constructor, so every propertyName here is set.
     */
    private StringsProperties()
    {
    }

    private StringsProperties(String propName)
    {
        propertyName = propName;
    }

    /**
     * Because every constant passes a key, this returns the dotted string, for example
     * "GenericPlatform.linuxOS" for GENERICPLATFORM_LINUXOS, and not the name.
     */
    public String propName()
    {
        return(propertyName == null ? name() : propertyName);
    }
}
