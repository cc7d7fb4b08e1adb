package com.dormelio.platform;

import com.dormelio.compatibility.Utils;
import com.dormelio.utility.I18n;

import java.io.File;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Common operations shared by some platforms.
 */
public class GenericPlatform implements PlatformAPI {
    private Runtime runtime;

    /*
     * Invariant strings;
     */
    private static final String[] extensions = {"apf", "bmp", "cur", "gif",
        "ico", "jpeg", "jpg", "pcx", "pct", "pict", "png", "psd", "tga", "tif",
        "tiff", "ppt", "sxi"};
    /**
     * Parallel to extensions: entry i is the MIME type for extensions[i], so both arrays must keep
     * the same length and order. Several extensions share a type, so the reverse lookup returns
     * the first one listed.
     */
    private static final String[] mimeTypes = {"image/apf", "image/bmp",
        "image/cur", "image/gif", "image/ico", "image/jpeg", "image/jpeg",
        "image/pcx", "image/pict", "image/pict", "image/png", "image/psd",
        "image/targa", "image/tiff", "image/tiff",
        "application/x-ms-powerpoint", "application/vnd.sun.xml.impress"};

    /*
     * Variables.
     */
    protected static final I18n i18n = new I18n(GenericPlatform.class);

    protected int platform;
    protected int opSystem;
    protected int version;
    protected int release;
    protected int bugfix;
    protected boolean hasBugFix;
    protected String patchLevel;
    protected int arch;
    protected boolean addressable64;

    /* The platform application instance. */
    protected PlatformApp application;

    /* Each platform may define available font substitution values. */
    protected Map fontSet;

    /**
     * Creates a new GenericPlatform.
     */
    public GenericPlatform() {
        runtime = Runtime.getRuntime();
        platform = 0;
        opSystem = 0;
        version = 0;
        release = 0;
        bugfix = 0;
        hasBugFix = false;
        patchLevel = null;
        arch = 0;
        addressable64 = false;
        application = null;
        fontSet = null;

        // os.version is split on any of ". - _ , : space". For example "2.6.32-x" gives version 2,
        // release 6 and bugfix 32. A token that is not a number still uses up its slot and leaves
        // that field at 0.
        String info = System.getProperty("os.version");

        if (info != null) {
            StringTokenizer parser = new StringTokenizer(info, ".-_,: ");

            if (parser.hasMoreTokens()) {
                String val = parser.nextToken();

                try {
                    version = Integer.parseInt(val);
                } catch (NumberFormatException ex) {
                    version = 0;
                }
            }

            if (parser.hasMoreTokens()) {
                String val = parser.nextToken();

                try {
                    release = Integer.parseInt(val);
                } catch (NumberFormatException ex) {
                    release = 0;
                }
            }

            if (parser.hasMoreTokens()) {
                String val = parser.nextToken();

                try {
                    bugfix = Integer.parseInt(val);
                    // Set only when a third numeric token exists, so an explicit bugfix of 0 can
                    // be told apart from a missing one.
                    hasBugFix = true;
                } catch (NumberFormatException ex) {
                    bugfix = 0;
                }
            }
        }

        /*
         * Store the sun.os.patch.level property; if the os.version property
         * gave no bugfix value, try to extract one from this string.
         */
        String level = System.getProperty("sun.os.patch.level");

        // An empty or "unknown" patch level counts as absent and leaves patchLevel null.
        if ((level != null) &&
                !"".equals(level) &&
                !"unknown".equalsIgnoreCase(level)) {
            /*
             * Store the patch text string.
             */
            patchLevel = level;

            /*
             * If there is no bugfix already, try to extract one.
             */
            if (!hasBugFix && (bugfix == 0)) {
                // Splits on whitespace, and the first token that parses as an integer becomes the
                // bugfix. For example, "Service Pack 2" gives 2. hasBugFix stays false, so
                // getVersionString shows only the patch text.
                StringTokenizer patchParser = new StringTokenizer(level);

                while (patchParser.hasMoreTokens()) {
                    String val = patchParser.nextToken();

                    try {
                        int levelVal = Integer.parseInt(val);
                        bugfix = levelVal;

                        break;
                    } catch (Throwable t) {
                        // Nothing to do here.
                    }
                }
            }
        }

        info = System.getProperty("os.name");

        // Only SunOS and Linux are recognised here. Any other name leaves platform and opSystem at
        // 0, and opSystem is set only when the major version is at least 5.
        if (info.equalsIgnoreCase("SunOS")) {
            platform = 3;

            if (version >= 5) {
                opSystem = 209;
            }
        } else if (info.equalsIgnoreCase("Linux")) {
            platform = 3;

            if (version >= 5) {
                opSystem = 210;
            }
        }

        /*
         * Determine the processor architecture.
         */
        info = System.getProperty("os.arch").toLowerCase();

        if (info != null) {
            // The value is already lower-cased, which the case-sensitive startsWith("sparc") test
            // below relies on.
            if (info.equalsIgnoreCase("x86") ||
                    info.equalsIgnoreCase("i386") ||
                    info.equalsIgnoreCase("i586") ||
                    info.equalsIgnoreCase("i686") ||
                    info.equalsIgnoreCase("x86_64") ||
                    info.equalsIgnoreCase("amd64")) {
                arch = 101;
            } else if (info.equalsIgnoreCase("ppc") ||
                    info.equalsIgnoreCase("ppc64") ||
                    info.equalsIgnoreCase("powerpc")) {
                arch = 102;
            } else if (info.startsWith("sparc")) {
                arch = 103;
            }

            // The 64-bit flag comes only from the os.arch name, so an unlisted 64-bit name reports
            // false.
            if (info.equalsIgnoreCase("x86_64") ||
                    info.equalsIgnoreCase("amd64") ||
                    info.equalsIgnoreCase("ppc64")) {
                addressable64 = true;
            }
        }
    }

    /** Returns the general platform code. */
    public int getPlatform() {
        return platform;
    }

    /** Returns the OS code. */
    public int getOS() {
        return opSystem;
    }

    /** Returns the architecture code. */
    public int getArch() {
        return arch;
    }

    /** Returns true if the Java Runtime is addressable to 64 bits. */
    public boolean is64BitAddressable() {
        return addressable64;
    }

    /**
     * Returns the system version number.
     */
    public int getVersion() {
        return version;
    }

    /**
     * Returns the system release, or sub-version, number.
     */
    public int getRelease() {
        return release;
    }

    /**
     * Returns the bugfix number; returns 0 if none was specified.
     */
    public int getBugfix() {
        return bugfix;
    }

    /**
     * Returns the <code>patchLevel</code> text string; may be null.
     */
    public String getPatch() {
        return patchLevel;
    }

    /**
     * Returns the version and any patch info as a string.
     */
    public String getVersionString() {
        // For example, version 5, release 10, no bugfix and patch "Generic" gives "5.10 Generic".
        String result = version + "." + release;

        if (hasBugFix) {
            result += ("." + bugfix);
        }

        if (patchLevel != null) {
            result += (" " + patchLevel);
        }

        return result;
    }

    /**
     * Builds a one-line system summary. When the OS or architecture code is 0 (not recognised),
     * the raw system property is appended in parentheses so the line still identifies the system.
     */
    public String getInfo() {
        StringBuffer result = new StringBuffer(64);
        int os = getOS();
        int arch = getArch();

        result.append(Platform.getOSName(os));

        if (os == 0) {
            result.append(" (" + System.getProperty("os.name", "N/A") + ")");
        }

        result.append(" " + getVersionString());
        result.append(" " + Platform.getArchName(arch));

        if (arch == 0) {
            result.append(" (" + System.getProperty("os.arch", "N/A") + ")");
        }

        if (is64BitAddressable()) {
            result.append(" 64-bit");
        }

        return result.toString();
    }

    /**
     * Returns the Java runtime version as a string.
     */
    public String getJavaInfo() {
        StringBuffer result = new StringBuffer(64);

        result.append("Java " + System.getProperty("java.version", "???"));

        if (is64BitAddressable()) {
            result.append(" 64-bit");
        }

        String vendor = System.getProperty("java.vendor");

        if (vendor != null) {
            result.append(" " + vendor);
        }

        String jre = System.getProperty("java.runtime.version");

        if (jre != null) {
            result.append(" JRE=" + jre);
        }

        String jvm = System.getProperty("java.vm.version");

        if (jvm != null) {
            result.append(" JVM=" + jvm);
        }

        String jc = System.getProperty("java.compiler");

        if (jc != null) {
            result.append(" JITC=" + jc);
        }

        // The web launcher version is used only when javawebstart.version is absent.
        String jws = System.getProperty("javawebstart.version");

        if (jws == null) {
            jws = System.getProperty("weblauncher.version");
        }

        if (jws != null) {
            result.append(" JWS=" + jws);
        }

        return result.toString();
    }

    /**
     * Sets the platform application instance.
     */
    public void setApplication(PlatformApp app) {
        application = app;
    }

    /**
     * Performs any initialization required before starting the application;
     * nothing is needed here.
     */
    public void applicationInit() {
    }

    /**
     * Returns the MIME type for a file.
     */
    public String getMimeType(File f) {
        // Directories are rejected rather than typed by the extension in their name.
        if (f.isDirectory()) {
            throw new RuntimeException("Attempted to use directory " + f +
                " as a file.");
        }

        return getMimeTypeInternal(f.getName());
    }

    /**
     * Returns the MIME type for a file name (document name, or a generic name
     * with extension).
     */
    public String getMimeType(String name) {
        return getMimeTypeInternal(name);
    }

    /**
     * Returns the file System's default directory for uploads, downloads, etc.
     */
    public File getDefaultDir() {
        File f = null;
        // The fallback chain is user.home, then user.dir, then "/". The inner lookup is evaluated
        // even when user.home exists.
        String home = System.getProperty("user.home",
                System.getProperty("user.dir", "/"));

        if (home != null) {
            f = new File(home);
        }

        return f;
    }

    /**
     * Returns the File System's temporary files directory.
     */
    public File getTempDir() {
        // java.io.tmpdir is returned as is. Only the fallback locations are created with mkdirs.
        String prop = System.getProperty("java.io.tmpdir");

        if (prop != null) {
            return new File(prop);
        }

        prop = System.getProperty("user.home");

        if (prop != null) {
            File f = new File(prop, ".tmpdir");
            f.mkdirs();

            return f;
        }

        File f = new File("/tmp");
        f.mkdirs();

        return f;
    }

    /**
     * Returns the root for relative log paths: the home directory of the
     * current user, or else the working directory.
     */
    public File getLogRelPathRoot() {
        File f = null;
        String home = System.getProperty("user.home",
                System.getProperty("user.dir", "/"));

        if (home != null) {
            f = new File(home);
        }

        return f;
    }

    /**
     * Returns a system-native pathname to a file.
     */
    public String getNativePath(File path) {
        if (path == null) {
            throw new IllegalArgumentException("Cannot make native path from " +
                "null File object.");
        }

        // The generic form is the path text unchanged. Subclasses convert it to their own syntax.
        return path.toString();
    }

    /**
     * Returns a system-native pathname to a file.
     */
    public String getNativePath(String path) {
        if (path == null) {
            throw new IllegalArgumentException("Cannot make native path from " +
                "null String object.");
        }

        return path;
    }

    /**
     * Returns a current memory status line of text.
     */
    public String getMemoryStatus() {
        long totalMem = runtime.totalMemory();
        long freeMem = runtime.freeMemory();
        long usedMem = totalMem - freeMem;
        // This is a fraction, not a percentage: 48 MB used of 64 MB gives 0.75.
        double percent = (double) usedMem / totalMem;
        String heapsize = System.getProperty("jnlpx.heapsize");
        String heapinfo = "";

        // A launcher value of "NULL,NULL" counts as no heap setting.
        if (heapsize != null && !heapsize.equalsIgnoreCase("NULL,NULL")) {
            heapinfo = " Heap: " + heapsize;
        }

        String memoryDisplay = i18n.getString("Platform.memoryDisplay",
                new Double(percent), new Long(usedMem), new Long(totalMem));

        return memoryDisplay + heapinfo;
    }

    /**
     * Return a file that might be opened for the specified mime type.
     */
    public File findAppByMIME(String mimeType) {
        // The generic platform knows no applications, so callers must accept null.
        return null;
    }

    /**
     * Return a file that might be opened for the specified extension.
     */
    public File findAppByExtension(String extension) {
        return null;
    }

    /**
     * Returns a MIME type based on a file's extension.
     */
    private String getMimeTypeInternal(String name) {
        // Matching is case-insensitive. No extension or an unlisted one yields
        // application/x-octet-stream.
        String ext = Utils.getExtensionString(name);

        if (ext != null) {
            for (int i = 0; i < extensions.length; i++) {
                if (ext.equalsIgnoreCase(extensions[i])) {
                    return mimeTypes[i];
                }
            }
        }

        return "application/x-octet-stream";
    }

    /**
     * Returns the file extension for a MIME type, or an empty string if it is
     * unknown.
     */
    String getExtensionFromMimeInternal(String mime) {
        // The first match wins, so "image/jpeg" gives "jpeg" and "image/tiff" gives "tif". A null
        // or unknown type gives "".
        for (int i = 0; i < extensions.length; i++) {
            if (mimeTypes[i].equalsIgnoreCase(mime)) {
                return extensions[i];
            }
        }

        return "";
    }
}
