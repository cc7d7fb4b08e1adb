package com.dormelio.compatibility;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Class to provide compatibility between different versions of Java.
 */
public class Compatibility
{
    private Compatibility()
    {
    }

    /**
     * Get a ResourceBundle for the <B>Strings</B> resources. The correct locale will be selected.
     *
     * @param pkg The package name
     * @param cls The class to find the class loader for.
     *
     * @return The ResourceBundle for the appropriate locale.
     */
    public static ResourceBundle getResourceFor(final String pkg, final Class cls)
    {
        ResourceBundle rsrc = null;
        ClassLoader loader = cls.getClassLoader();

        // Classes from the bootstrap loader report a null loader, so the system loader stands in
        // and getBundle always gets a non-null loader.
        if (loader == null)
        {
            loader = ClassLoader.getSystemClassLoader();
        }
        // Any lookup failure, including a missing Strings bundle, is swallowed and null is
        // returned, so callers must check for null.
        try
        {
            rsrc = ResourceBundle.getBundle(pkg + ".Strings",
                    Locale.getDefault(), loader);
        }
        catch (Exception ex)
        {
        }

        return rsrc;
    }
}
