package com.dormelio.platform.macos;

import com.dormelio.platform.AppLookupAPI;
import com.dormelio.platform.MacCommonBase;
import com.dormelio.platform.Platform;
import com.dormelio.util.Resource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * This class implements AppLookupAPI by calling JNI functions in a native
 * library that wraps some functions from Mac OS's LaunchServices APIs.
 * <p>
 * The native library is loaded on first use. The library "LaunchServices"
 * (libLaunchServices.jnilib on Mac OS X) is tried first; if it can't be
 * loaded, a copy bundled as a resource for the current architecture is
 * extracted to a temporary directory and loaded from there.
 * <p>
 * The native calls are run through the Carbon lock obtained from
 * {@code MacCommonBase}.
 */
public class LaunchServicesJNI implements AppLookupAPI {
    public static final int kLSApplicationNotFoundErr = -10814;
    private static MacCommonBase.CarbonLock carbonLock = null;
    private static boolean initialized = false;

    /**
     * Call the LaunchServices APIs to find the path to the application that
     * is most appropriate for an extension.
     *
     * @param ext        Document extension, excluding the leading dot
     * @param pathBuffer buffer in which the application path is placed.
     * @return Mac OS error code, 0 on success.
     */
    private static native int appForExtensionNative(String ext, StringBuffer pathBuffer);

    /**
     * Call the LaunchServices APIs to find the path to the application that
     * is most appropriate for a Creator code.
     *
     * @param creatorCode  A 32-bit value in which characters of the code are placed
     *                     in each byte of the int.
     * @param pathBuffer buffer in which the application path is placed.
     * @return Mac OS error code, 0 on success.
     */
    private static native int appForCreatorNative(int creatorCode, StringBuffer pathBuffer);

    /**
     * Load the JNI library if it isn't already loaded.
     *
     * @return false if for some reason the native library couldn't be loaded
     */
    private static boolean loadJNI() {
        if (!initialized) {
            try {
                System.loadLibrary("LaunchServices");
                initialized = true; // no exception, so loading succeeded
                return true;
            } catch (Throwable t) {
                // Fall back to the bundled copy of the library below.
            }
            File installDir = new File(Platform.getTempDir(),
                    "ELiveConverterDir");
            File library = new File(installDir, "libLaunchServices.jnilib");
            Resource child = null;
            try {
                switch (Platform.getArch()) {
                    case 102:
                        child = new Resource("com/dormelio/platform/macos/ppc/" +
                                "libLaunchServices.jnilib");
                        break;
                    case 101: {
                        if (Platform.is64BitAddressable()) {
                            child = new Resource("com/dormelio/platform/macos/" +
                                    "x86_64/libLaunchServices.jnilib");
                        } else {
                            child = new Resource("com/dormelio/platform/macos/" +
                                    "x86/libLaunchServices.jnilib");
                        }
                        break;
                    }
                    default:
                        // Leave child null
                }
            } catch (Throwable t) {
                t.printStackTrace();
                child = null;
            }
            // If a previously extracted library exists and matches the bundled
            // one byte for byte, try loading it.
            if (library.isFile() && child != null && sameContents(child, library)) {
                try {
                    System.load(library.getPath());
                    initialized = true;
                    return true;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            if (child == null) {
                return false;
            }
            try {
                installDir.mkdirs();
                if (library.exists()) {
                    File rename = new File(installDir, library.getName() + ".old");
                    if (rename.exists()) {
                        rename.delete();
                    }
                    library.renameTo(rename);
                }
                child.save(library.getPath());
                System.load(library.getPath());
                initialized = true;
                return true;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return initialized;
    }

    /**
     * Compare a bundled resource with an extracted file, byte for byte.
     */
    private static boolean sameContents(Resource child, File library) {
        try {
            return Arrays.equals(child.load(), Files.readAllBytes(library.toPath()));
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Lookup by MIME type is not supported on this platform.
     *
     * @param mimeType document MIME type string, as returned by e.g.
     *                 {@code MimeTypes.mimeTypeFor}.
     * @return always null.
     */
    public File findAppByMIME(String mimeType) {
        return null;
    }

    /**
     * Find the app best suited to handle a document based on its extension.
     *
     * @param ext document extension string without a leading dot.
     * @return A java.io.File object corresponding to the application path if found,
     *         else null.
     * @throws IllegalArgumentException if the extension is null or empty.
     */
    public File findAppByExtension(final String ext) {
        final StringBuffer path = new StringBuffer(4096);
        if (!loadJNI()) {
            return null;
        }
        if (ext == null || ext.length() < 1) {
            throw new IllegalArgumentException("Invalid extension binding: " + ext);
        }
        if (carbonLock == null) {
            carbonLock = MacCommonBase.getCarbonLock();
        }
        int err = carbonLock.runCarbonInt(new MacCommonBase.RunnableResult() {
            int result = -1;

            public void run() {
                result = appForExtensionNative(ext, path);
            }

            public int intResult() {
                return result;
            }
        });
        if (err == kLSApplicationNotFoundErr) {
            return null;
        }
        if (err != 0) {
            throw new RuntimeException("Mac OS Error finding app for " +
                    "extension " + ext + ": " + err);
        }
        if (path.length() < 1) {
            return null;
        }
        return new File(path.toString());
    }

    /**
     * Find the app by Creator code.
     *
     * @param creatorCode A 32-bit value in which characters of the code are placed
     *                    in each byte of the int.
     * @return A java.io.File object representing the application if found, else null.
     */
    public File findAppByCreator(final int creatorCode) {
        final StringBuffer path = new StringBuffer(4096);
        if (!loadJNI()) {
            return null;
        }
        if (carbonLock == null) {
            carbonLock = MacCommonBase.getCarbonLock();
        }
        int err = carbonLock.runCarbonInt(new MacCommonBase.RunnableResult() {
            int result = -1;

            public void run() {
                result = appForCreatorNative(creatorCode, path);
            }

            public int intResult() {
                return result;
            }
        });
        if (err == kLSApplicationNotFoundErr) {
            return null;
        }
        if (err != 0) {
            throw new RuntimeException("Mac OS Error finding app for " +
                    "Creator code 0x" + Integer.toHexString(creatorCode) + ": " + err);
        }
        if (path.length() < 1) {
            return null;
        }
        return new File(path.toString());
    }

    ///////////////////////////////////////////////////////////////////////////
    ///// Testing code. ///////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    public static void main(String args[]) {
        LaunchServicesJNI ls = new LaunchServicesJNI();
        for (int ix = 0; ix < args.length; ++ix) {
            try {
                File app = ls.findAppByExtension(args[ix]);
                System.err.println("'" + args[ix] + "' mapped to " + app + " " +
                        (app == null ? "" : (app.isFile() ? "F" :
                                app.isDirectory() ? "D" : (app.exists() ? "?" : ""))));
            } catch (Exception ex) {
                System.err.println("Error processing " + args[ix]);
                ex.printStackTrace();
            }
        }
        System.exit(0);
    }
}
