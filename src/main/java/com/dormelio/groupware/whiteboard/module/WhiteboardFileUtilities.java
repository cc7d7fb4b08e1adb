package com.dormelio.groupware.whiteboard.module;

/**
 * File name helpers of the whiteboard's file conversion.
 */
public class WhiteboardFileUtilities
{
    private WhiteboardFileUtilities()
    {
    }

    /**
     * @return the extension of a file name with its dot (".odp"), or "" if it has none; a
     *         name whose only dot comes first (".profile") has none
     */
    public static String getFilenameExtension(String name)
    {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot) : "";
    }

    /**
     * @return the file name without its extension
     */
    public static String getFilenameBase(String name)
    {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
