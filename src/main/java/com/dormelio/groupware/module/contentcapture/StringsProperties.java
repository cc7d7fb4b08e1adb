package com.dormelio.groupware.module.contentcapture;

import com.dormelio.util.PropertiesEnum;

public enum StringsProperties implements PropertiesEnum
{
    ATTENDEESERVICE_RECORDINGRELEASEDICON("AttendeeService.recordingReleasedIcon"),
    ATTENDEESERVICE_RECORDINGPRESSEDICON("AttendeeService.recordingPressedIcon"),
    ATTENDEESERVICE_CANCLOSESERVERTITLE("AttendeeService.canCloseServerTitle"),
    ATTENDEESERVICE_CANCLOSESERVER("AttendeeService.canCloseServer");

    private String propertyName;

    // Instance constructed with the default name.

    StringsProperties()
    {
    }

    // Instance constructed with explicit name.

    StringsProperties(String propName)
    {
        propertyName = propName;
    }

    // Our Properties name is the propertyName or the enum constant's name.

    public String propName()
    {
        // The no-argument constructor leaves propertyName null, so such a constant falls back to
        // its own name. All constants here give an explicit name.
        return propertyName == null ? name() : propertyName;
    }
}
