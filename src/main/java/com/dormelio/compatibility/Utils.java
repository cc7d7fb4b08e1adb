package com.dormelio.compatibility;

import java.io.File;

public class Utils
{
    private static final char extensionSeparator = '.';

    /**
     * Find a named file in the path. If the <CODE>SecurityManager</CODE> denies access to the files in the path or the
     * <CODE>SecurityManager</CODE> does not allow access to the <CODE>File</CODE> object the file cannot be found.
     *
     * @param file The filename to find.
     */
    public static final File findFileInPath(final String file)
    {
        String sep = System.getProperty("path.separator");
        String path = System.getProperty("java.library.path");
        String dirPath = "";
        // Starts at 1 only so the loop is entered. Each pass takes the text before the next
        // separator as one directory.
        int index = 1;

        while (index > 0 || path.length() > 0)
        {
            index = path.indexOf(sep);
            if (index < 0)
            {
                index = path.length();
            }
            dirPath = path.substring(0, index);

            // Empty entries, such as the one between two adjacent separators, are skipped.
            if (!dirPath.equals(""))
            {
                File test = new File(dirPath, file);

                if (test.isFile())
                {
                    return test;
                }
            }
            // After the last entry, index equals the length and path becomes empty. The next pass
            // then finds index 0 and the loop ends.
            if (index + 1 > path.length())
            {
                path = "";
            }
            else
            {
                path = path.substring(index + 1);
            }
        }

        // Reached when no entry holds a regular file of that name.
        return null;
    }

    /**
     * Gets the extension of a file.
     */
    public static final String getExtension(File f)
    {
        String s = f.getName();

        return getExtensionString(s);
    }

    /**
     * Gets the extension of a file.
     */
    public static final String getExtensionString(String s)
    {
        String ext = null;

        if (s == null)
        {
            return null;
        }

        int i = s.lastIndexOf(extensionSeparator);

        // A dot at position 0 or at the end yields no extension. ".profile" and "notes." give
        // null, while "Report.PDF" gives "pdf".
        if ((i > 0) && (i < s.length() - 1))
        {
            ext = s.substring(i + 1).toLowerCase();
        }

        return ext;
    }

    /**
     * If a file does not have an extension provide a DEFAULT. This method creates a File object which may change the
     * case of the name! so the original File should be discarded. If a file does not have an extension a DEFAULT
     * extension is added.
     */
    public static final File setExtensionDefault(File file, String ext)
    {
        String name = file.getName();
        String extension = getExtensionString(name);

        // The comparison ignores case, so "a.PDF" with ext "pdf" keeps its name, while "a.txt"
        // becomes "a.txt.pdf".
        if ((extension == null) || !extension.equalsIgnoreCase(ext))
        {
            name += extensionSeparator + ext;
        }

        return new File(file.getParent(), name);
    }
}
