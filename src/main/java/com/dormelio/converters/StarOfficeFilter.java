package com.dormelio.converters;

import java.io.File;

public class StarOfficeFilter
{
    /** Command-line argument path to program directory for Mac OS X */
    public static final String MAC_PATH = "Contents/MacOS/program";

    /** Command-line argument path to NeoOffice directory for Mac OS X */
    public static final String NEO_PATH = "Contents/MacOS";

    /** Command-line argument path to StarOffice executable for Mac OS X */
    public static final String MAC_SOFFICE_PATH = "Contents/MacOS/program/soffice";

    /** Command-line argument path to NeoOffice executable for Mac OS X */
    public static final String NEO_SOFFICE_PATH = "Contents/MacOS/soffice";

    /**
     * Creates a new StarOfficeFilter object.
     */
    private StarOfficeFilter()
    {
    }

    /**
     * Test whether the given application directory path refers to a "NeoOffice.app"
     * NOTE: this method only looksfor the existance of the "NeoOffice" executable and
     * assumes that if it's there then the application is a NeoOffice installation.
     *
     * @param app the path to the "NeoOffice.app"
     *
     * @return true if possible "NeoOffice.app"
     */
    public static boolean isNeoOfficeApp(String app)
    {
        // indexOf gives -1 when ".app" is absent, which leaves index at 3, so any real match gives
        // at least 4.
        int index = app.indexOf(".app") + 4;

        // ".app" must end the path or be followed by a separator, so a name like "Foo.apple" is
        // rejected.
        if (index < 4 || (index < app.length() && app.charAt(index) != File.separatorChar)) {
            return false;
        }

        // Only the bundle path is kept, e.g. "/Applications/NeoOffice.app/Contents" checks
        // "/Applications/NeoOffice.app/Contents/MacOS/soffice".
        File file = new File(app.substring(0, index), NEO_SOFFICE_PATH);

        return file.exists();
    }
}
