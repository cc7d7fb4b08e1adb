/*
 * Adapts the generic platform layer to Mac systems by reaching Mac-only file and folder APIs
 * through reflection, so the class loads even where those libraries are absent. The constructor
 * probes com.apple.eio.FileManager first and falls back to com.apple.mrj.MRJFileUtils. It stores
 * the chosen getFileType and findFolder methods and a temporary-folder id, and later calls to
 * getFileType, getMimeType and getTempDir pass arguments shaped for that choice. Four-character
 * Mac type codes convert both ways between strings and packed ints. About and Quit menu events
 * reach the PlatformApp given to setApplication once applicationInit has wired them, and
 * CarbonLock runs tasks and then reads their results back from a RunnableResult.
 */
package com.dormelio.platform;

import com.dormelio.utility.I18n;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

/**
 * This is a platform API abstraction.
 */
public abstract class MacCommonBase extends GenericPlatform {
    /**
     * The Mac platforms look their strings up by plain key (MacOSXPlatform's static
     * VOLUMES_DIR among them), so they keep a static I18n of their own.
     */
    protected static final I18n i18n = new I18n(MacCommonBase.class);

    /**
     * True once com.apple.eio.FileManager.getFileType is found; it decides whether getFileType and
     * findFolder are called with a path string and an int code, or with a File and an MRJOSType.
     */
    private boolean usesEio;

    /**
     * Helper object that connects the about and quit handlers of this object
     * to the application.
     */
    private Object mrjHelper;
    /**
     * Static method chosen by the constructor; stays null if neither library supplied one.
     */
    private Method getFileType;
    /**
     * Argument passed to findFolder to name the temporary folder: a boxed int code under eio,
     * otherwise the value of the MRJFileUtils kTemporaryFolderType field.
     */
    private Object tmpFolderType;
    private Method findFolder;

    /*
     * Invariant strings;
     */
    private static final String[] macTypes = {"BMPf", "BMP ", "BMPp", "GIFf",
        "GIF ", "ICO ", "JPEG", "JFIF", "PCXx", "PICT", "PNGf", "PNG ", "8BPS",
        "TPIC", "TIFF", "SLD8"};
    /**
     * Parallel to macTypes: entry i is the MIME type for macTypes[i], so both arrays must keep the
     * same length and order.
     */
    private static final String[] mimeTypes = {"image/bmp", "image/bmp",
        "image/bmp", "image/gif", "image/gif", "image/ico", "image/jpeg",
        "image/jpeg", "image/pcx", "image/pict", "image/png", "image/png",
        "image/psd", "image/targa", "image/tiff",
        "application/x-ms-powerpoint"};

    /**
     * Creates a new MacCommonBase object.
     */
    protected MacCommonBase() {
        usesEio = false;
        mrjHelper = null;
        getFileType = null;
        tmpFolderType = null;
        findFolder = null;

        // Probe for the eio API; any failure leaves usesEio false and selects the MRJ branch
        // below.
        try {
            Class fileMgr = Class.forName("com.apple.eio.FileManager");
            getFileType = fileMgr.getDeclaredMethod("getFileType",
                    new Class[] {String.class});
            usesEio = true;
        } catch (Exception ex) {
        }

        if (usesEio) {
            try {
                Class fileMgr = Class.forName("com.apple.eio.FileManager");
                findFolder = fileMgr.getDeclaredMethod("findFolder",
                        new Class[] {int.class});
                // The eio findFolder takes an int, so the folder id is the packed form of "temp",
                // boxed because findMacFolder passes it through reflection.
                tmpFolderType = new Integer(convertFileType("temp"));
            } catch (Exception ex) {
            }
        } else {
            // MRJ fallback, whose getFileType takes a File rather than a path string.
            try {
                Class fileUtils = Class.forName(
                        "com.apple.mrj.MRJFileUtils");
                getFileType = fileUtils.getDeclaredMethod("getFileType",
                        new Class[] {File.class});
            } catch (Exception ex) {
            }

            try {
                Class fileUtils = Class.forName(
                        "com.apple.mrj.MRJFileUtils");
                Class osType = Class.forName("com.apple.mrj.MRJOSType");
                findFolder = fileUtils.getDeclaredMethod(
                        "findFolder", new Class[] {osType});

                // The static field is read with a null receiver; a failure here is printed and
                // leaves findFolder or tmpFolderType null.
                Field tmpFolderField = fileUtils.getDeclaredField(
                        "kTemporaryFolderType");
                tmpFolderType = tmpFolderField.get(null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the general platform code.
     *
     * @see com.dormelio.platform.GenericPlatform#getPlatform()
     */
    public int getPlatform() {
        // A fixed code, not the platform field that the superclass constructor fills from os.name.
        return 2;
    }

    /**
     * @see com.dormelio.platform.GenericPlatform#getJavaInfo()
     */
    public String getJavaInfo() {
        String mrjVers = System.getProperty("mrj.version");

        if (mrjVers != null) {
            return super.getJavaInfo() + " MRJ " + mrjVers;
        }

        return super.getJavaInfo();
    }

    /**
     * @see com.dormelio.platform.GenericPlatform#applicationInit()
     */
    public void applicationInit() {
        // Handlers are wired only when setApplication ran before this call; otherwise nothing is
        // registered.
        if (application != null) {
            try {
                Class appUtils = Class.forName(
                        "com.dormelio.platform.macos.MacAppUtils");

                /*
                 * This must be the signature of the target method in this
                 * object.
                 */
                Method setAbout = appUtils.getDeclaredMethod(
                        "setAboutHandler",
                        new Class[] {Object.class, Method.class});
                Method setQuit = appUtils.getDeclaredMethod(
                        "setQuitHandler",
                        new Class[] {Object.class, Method.class});

                // getMethod finds only public methods, inherited ones included, so handleAbout and
                // handleQuit must stay public and take no arguments.
                Method myAbout = this.getClass().getMethod("handleAbout",
                        new Class[] {});
                Method myQuit = this.getClass().getMethod("handleQuit",
                        new Class[] {});

                /*
                 * Create the helper.
                 */
                mrjHelper = appUtils.newInstance();

                /*
                 * Use the helper object to connect the handlers of this
                 * object.
                 */
                setAbout.invoke(mrjHelper, new Object[] {this, myAbout});
                setQuit.invoke(mrjHelper, new Object[] {this, myQuit});
            } catch (Exception ex) {
                // A missing class or method is printed, and the menu handlers stay unregistered.
                ex.printStackTrace();
            }
        }
    }

    /**
     * @see com.dormelio.platform.GenericPlatform#getMimeType(java.io.File)
     */
    public String getMimeType(File f) {
        if (f.isDirectory()) {
            throw new RuntimeException("Attempted to use directory " + f +
                " as a file.");
        }

        // Only an existing file has a Mac type code, matched against macTypes: for example "PNGf"
        // sits at index 10 and gives "image/png". An unmatched code or a missing file falls back
        // to the extension lookup.
        if (f.exists()) {
            String fType = getFileType(f);

            for (int ix = 0; ix < macTypes.length; ix++) {
                if (macTypes[ix].equals(fType)) {
                    return mimeTypes[ix];
                }
            }
        }

        return super.getMimeType(f);
    }

    /**
     * @see com.dormelio.platform.GenericPlatform#getMimeType(java.lang.String)
     */
    public String getMimeType(String name) {
        File f = new File(name);

        if (f.exists() && !f.isDirectory()) {
            /*
             * If the file exists then there might be more information here
             * than can be extracted from the extension.
             */
            return getMimeType(f);
        }

        // Missing paths and directories are looked up by extension alone, so this overload does
        // not throw for a directory.
        return super.getMimeType(name);
    }

    /**
     * @see com.dormelio.platform.GenericPlatform#getTempDir()
     */
    public File getTempDir() {
        // Unlike the superclass, no java.io.tmpdir property is read; the folder comes from
        // findFolder, and a failed lookup surfaces as a RuntimeException.
        return findMacFolder(tmpFolderType);
    }

    /**
     * @see com.dormelio.platform.GenericPlatform#getNativePath(java.io.File)
     */
    public String getNativePath(File path) {
        String result = null;

        if (path == null) {
            throw new IllegalArgumentException("Cannot make native path from " +
                "null File object.");
        }

        String str = path.toString();
        StringBuffer buf = new StringBuffer(str.length() + 1);
        // Leading "../" segments are converted only while checkRel stays true; the first other
        // character clears it, so a later ".." is copied as plain text.
        boolean checkRel = !path.isAbsolute();

        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);

            /*
             * If this is a relative path, then try to resolve ".." to "::" for
             * the Mac.
             */
            if (checkRel && (i < (str.length() - 2)) && (ch == '.') &&
                    (str.charAt(i + 1) == '.') && (str.charAt(i + 2) == '/')) {
                // The first parent reference becomes "::" and each further one adds ":", so
                // "../../a" gives ":::a"; the index skips the "./" that follows.
                buf.append((buf.length() == 0) ? "::" : ":");
                i += 2;
            } else {
                checkRel = false;

                // Colons and slashes swap roles, and a '/' right after ':' is dropped, so "a//b"
                // gives "a:b".
                if (ch == ':') {
                    buf.append('/');
                } else if (ch == '/') {
                    if ((buf.length() == 0) ||
                            (buf.charAt(buf.length() - 1) != ':')) {
                        buf.append(':');
                    }
                } else {
                    buf.append(ch);
                }
            }
        }

        // An existing directory gets a trailing ':' if it lacks one.
        if (path.isDirectory() && (buf.charAt(buf.length() - 1) != ':')) {
            buf.append(':');
        }

        // An absolute path begins with '/', which has become ':'; that colon is removed, so
        // "/Users/x" gives "Users:x".
        if (path.isAbsolute()) {
            if (buf.charAt(0) != ':') {
                throw new IllegalArgumentException("Illegal absolute path: '" +
                    path + "'.");
            }

            result = buf.toString().substring(1);
        } else {
            if (buf.charAt(0) == ':') {
                // Leading parent references already begin with ':'.
                result = buf.toString();
            } else {
                // Other relative paths get a leading ':', so "a/b" gives ":a:b", while "../a"
                // stays "::a".
                result = ":" + buf.toString();
            }
        }

        return result;
    }

    /**
     * @see com.dormelio.platform.GenericPlatform#getNativePath(java.lang.String)
     */
    public String getNativePath(String path) {
        if (path == null) {
            throw new IllegalArgumentException("Cannot make native path from " +
                "null String object.");
        }

        return getNativePath(new File(path));
    }

    /**
     * @see com.dormelio.platform.GenericPlatform#findAppByMIME(java.lang.String)
     */
    public File findAppByMIME(String mimeType) {
        return null;
    }

    /**
     * @see com.dormelio.platform.GenericPlatform#findAppByExtension(java.lang.String)
     */
    public File findAppByExtension(String extension) {
        return null;
    }

    /**
     * Returns the application file associated with an application creator.
     */
    public static File findAppByCreator(String creator) {
        // Returns null when the active platform is not a Mac one; otherwise the creator string is
        // packed into an int for the overload below.
        MacCommonBase base = getInstance();

        if (base != null) {
            return base.findAppByCreator(convertFileType(creator));
        }

        return null;
    }

    /**
     * Returns the application file associated with an application creator.
     */
    protected File findAppByCreator(int creator) {
        // Returns null unless a subclass overrides it.
        return null;
    }

    /**
     * Get the Mac location of the folder specified by the given folder ID
     * constant. This is the mechanism that the common file utilities use to
     * locate Mac special directories.
     */
    protected File findMacFolder(Object folderID) {
        File f = null;

        try {
            // findFolder is static, hence the null receiver; the string form of its result is
            // taken as the folder path.
            f = new File(findFolder.invoke(null, new Object[] {folderID})
                    .toString());
        } catch (Throwable t) {
            t.printStackTrace();
            // Any failure becomes a RuntimeException that names the class and value of the folder
            // id.
            throw new RuntimeException("Error locating Mac folder (" +
                folderID.getClass().getName() + " " + folderID + "):\n" +
                t.toString());
        }

        return f;
    }

    /**
     * Converts a Mac file type string of up to four characters into its
     * integer code.
     */
    public static int convertFileType(String typeText) {
        if (typeText == null) {
            return 0;
        }

        // Codes hold at most four characters, and "????" and null both map to the zero code.
        if (typeText.length() > 4) {
            throw new IllegalArgumentException("Invalid string for Mac file " +
                "type: '" + typeText + "'");
        } else if (typeText.equals("????")) {
            return 0;
        }

        /*
         * First try using official methods.
         */
        try {
            // MRJOSType does the conversion when present; any failure falls through to the manual
            // packing below.
            Class osType = Class.forName("com.apple.mrj.MRJOSType");
            Constructor ctor = osType.getDeclaredConstructor(
                    new Class[] {String.class});
            Method get = osType.getDeclaredMethod("toInt", new Class[] {});

            Object ost = ctor.newInstance(new Object[] {typeText});
            Object result = get.invoke(ost, new Object[] {});

            if ((result != null) && (result instanceof Number)) {
                return ((Number) result).intValue();
            }
        } catch (Throwable t) {
            // No action.
        }

        /*
         * Then try using manual methods (i.e. in case MRJ internals change).
         */
        byte[] data = null;

        try {
            // Without the MacRoman charset, data stays null and the result is 0.
            data = typeText.getBytes("MacRoman");
        } catch (Throwable t) {
            // No action.
        }

        if (data == null) {
            return 0;
        }

        int result = 0;

        // Packs the bytes big-endian and pads short strings with zero bytes at the low end, so
        // "AB" gives 0x41420000.
        for (int ix = 0; ix < 4; ix++) {
            int val = 0;

            if (ix < data.length) {
                val = data[ix];
            }

            result = (result << 8) | (val & 0xFF);
        }

        return result;
    }

    /**
     * Converts a four byte type ID into a string.
     */
    public static String convertFileType(int typeInt) {
        // Zero maps to "????", mirroring the string overload.
        if (typeInt == 0) {
            return "????";
        }

        /*
         * First try using official methods.
         */
        try {
            Class osType = Class.forName("com.apple.mrj.MRJOSType");
            Constructor ctor = osType.getDeclaredConstructor(
                    new Class[] {int.class});
            Method get = osType.getDeclaredMethod("toString", new Class[] {});

            Object ost = ctor.newInstance(new Object[] {new Integer(typeInt)});
            Object result = get.invoke(ost, new Object[] {});

            if (result != null) {
                return result.toString();
            }
        } catch (Throwable t) {
            // No action.
        }

        /*
         * Then try using manual methods (i.e. in case MRJ internals change).
         */
        byte[] data = new byte[4];
        int strLen = 0;

        // Fills bytes from the low end, and strLen starts counting at the first non-zero byte, so
        // trailing zero bytes are cut: 0x41420000 yields bytes 41 42 00 00, strLen 2 and the
        // string "AB".
        for (int ix = 3; ix >= 0; ix--) {
            data[ix] = (byte) (typeInt & 0x000000FF);
            typeInt >>= 8;

            if ((strLen != 0) || (data[ix] != 0)) {
                strLen++;
            }
        }

        String result;

        try {
            result = new String(data, 0, strLen, "MacRoman");
        } catch (Throwable t) {
            // Without the MacRoman charset, the unknown marker is returned.
            result = "????";
        }

        return result;
    }

    /**
     * Get a file's type as a representative string. Use this method to handle
     * changes in the MRJFileUtils API.
     */
    protected String getFileType(File f) {
        String fType = null;

        try {
            // The eio getFileType takes a path string and returns an int code, which is turned
            // into four characters here; the MRJ version takes a File, and the string form of its
            // result is used.
            if (usesEio) {
                int t = ((Number) getFileType.invoke(null,
                        new Object[] {f.toString()})).intValue();
                fType = convertFileType(t);
            } else {
                fType = getFileType.invoke(null, new Object[] {f}).toString();
            }

            return fType;
        } catch (InvocationTargetException ex) {
            // Wraps the exception thrown inside the called method rather than the reflective
            // wrapper around it.
            ex.printStackTrace();
            throw new RuntimeException("Error getting file type of " + f +
                ":\n" + ex.getTargetException());
        } catch (Throwable ex) {
            // Other failures, such as a null getFileType when neither library was found, are
            // wrapped the same way.
            ex.printStackTrace();
            throw new RuntimeException("Error getting file type of " + f +
                ":\n" + ex);
        }
    }

    /**
     * This method is called for the AboutBox menu item on the Mac platform.
     */
    public void handleAbout() {
        // Does nothing until setApplication has supplied an application.
        if (application != null) {
            application.doAbout();
        }
    }

    /**
     * This method is called for the Quit menu item on the Mac platform -- if
     * the normal Swing Quit handler is not used.
     */
    public void handleQuit() {
        if (application != null) {
            // doQuit is deferred to the Swing event thread, and the exception thrown next
            // propagates to the caller of this handler; without an application the method returns
            // normally.
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        application.doQuit();
                    }
                });
            throw new IllegalStateException("User exit pending.");
        }
    }

    public static MacCommonBase getInstance() {
        PlatformAPI inst = Platform.getInstance();

        // Null when the registered platform is not a Mac subclass, which makes the static helpers
        // here return null.
        if (inst instanceof MacCommonBase) {
            return (MacCommonBase) Platform.getInstance();
        }

        return null;
    }

    /**
     * Returns null on non-Mac platforms, so callers must check the result before running tasks.
     */
    public static CarbonLock getCarbonLock() {
        MacCommonBase macPlat = getInstance();

        if (macPlat != null) {
            return macPlat.getCarbonLockInstance();
        }

        return null;
    }

    protected abstract CarbonLock getCarbonLockInstance();

    /**
     * A task that also reports a result; each accessor returns a neutral default (false, 0, 0.0,
     * an empty string or null) unless a subclass overrides it.
     */
    public abstract static class RunnableResult implements Runnable {
        public abstract void run();

        public boolean boolResult() {
            return false;
        }

        public int intResult() {
            return 0;
        }

        public double dblResult() {
            return 0.0;
        }

        public String strResult() {
            return "";
        }

        public Object objResult() {
            return null;
        }
    }

    /**
     * Each typed runner calls runCarbon and then reads one accessor, so runCarbon must finish the
     * task before it returns, or the accessor defaults are read instead.
     */
    public abstract static class CarbonLock {
        public abstract void runCarbon(Runnable task);

        public boolean runCarbonBool(RunnableResult operation) {
            runCarbon(operation);

            return operation.boolResult();
        }

        public int runCarbonInt(RunnableResult operation) {
            runCarbon(operation);

            return operation.intResult();
        }

        public double runCarbonDbl(RunnableResult operation) {
            runCarbon(operation);

            return operation.dblResult();
        }

        public String runCarbonStr(RunnableResult operation) {
            runCarbon(operation);

            return operation.strResult();
        }

        public Object runCarbonObj(RunnableResult operation) {
            runCarbon(operation);

            return operation.objResult();
        }
    }
}
