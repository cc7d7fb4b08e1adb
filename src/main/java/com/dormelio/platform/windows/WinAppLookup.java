package com.dormelio.platform.windows;

import com.dormelio.platform.AppLookupAPI;
import com.dormelio.platform.Platform;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryKey;

import java.io.File;
import java.util.StringTokenizer;

public class WinAppLookup implements AppLookupAPI {
    /**
     * Lookup by MIME type is not implemented.
     *
     * @param mimeType document MIME type string, as returned by e.g.
     *                 <code>MimeTypes.mimeTypeFor</code>.
     * @return never returns.
     * @throws UnsupportedOperationException always.
     */
    public File findAppByMIME(String mimeType) {
        throw new UnsupportedOperationException("Method findAppByMIME() not implemented.");
    }

    /**
     * Find an executable app to handle a document's extension.
     * The extension's class is read from
     * <CODE>HKEY_CLASSES_ROOT\.&lt;ext&gt;</CODE>, and the executable is taken
     * from the first quoted part of that class's
     * <CODE>shell\open\command</CODE> value.
     *
     * @param extension document extension string without a leading dot.
     * @return A java.io.File object corresponding to the application path if found,
     *         else null.
     */
    public File findAppByExtension(String extension) {
        String executable = "";
        File execFile = null;

        if (Platform.getPlatform() != 1)
            return (execFile);
        if (!Registry.isConnected())
            return (execFile);

        // HKEY_CLASSES_ROOT\.<EXT>\ -> ext-class
        try {
            RegistryKey hkcrKey = Registry.getTopLevelKey("HKEY_CLASSES_ROOT");
            if (hkcrKey == null)
                return (execFile);

            RegistryKey sxiKey = hkcrKey.openSubKey("." + extension, 1);
            if (sxiKey == null)
                return (execFile);

            String starOfficeKey = sxiKey.getStringValue("");
            sxiKey = hkcrKey.openSubKey(starOfficeKey + "\\shell\\open\\command", 1);
            if (sxiKey == null)
                return (execFile);

            starOfficeKey = sxiKey.getStringValue("");
            StringTokenizer tokens = new StringTokenizer(starOfficeKey, "\"");
            if (!tokens.hasMoreTokens())
                return (execFile);

            executable = tokens.nextToken();
            execFile = new File(executable);
            if (execFile.isFile())
                return execFile;

            return null;
        } catch (Exception e) {
            return (execFile);
        }
    }
}
