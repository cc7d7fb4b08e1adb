/*
 * Finds an installed office application through extension lookups, derives its program path and
 * the folders that hold every jar in StarOfficeClassLoader.JARS, and uses them to load a
 * StarOfficeLoader through the shared StarOfficeClassLoader; run then connects, converts and
 * stops. All installation state (paths, class path, loader, host, port, last failure reason) is
 * held in static fields, so every instance and the static checks share it and the latest
 * initializePaths call wins. Construction runs getInstalledStarOffice and then initialize, and
 * isValid decides whether the engine claims OO_SUFFIXES or an empty suffix list. processArguments
 * may re-run initialize with a new path, host or port.
 */
package com.dormelio.converters;

import com.dormelio.platform.Platform;

import java.awt.Component;
import java.io.File;

public class OOConversionEngine extends ConversionEngine {

    /** version of this conversion engine */
    private String version = "0.1";

    private static int IMAGE_SEQUENCE = 0;

    /**
     * Claimed only while isValid holds; otherwise the constructor and initialize set an empty
     * array, so this engine accepts no file types.
     */
    protected static final String[] OO_SUFFIXES = { ".ppt", ".sxi", ".sxd", ".sda", ".sdd", ".sdp", ".cgm",
        ".pptm", ".pptx", ".uop", ".uof", ".odg", ".odp", ".dxf", ".emf", ".eps", ".pct", ".pict" };

    /** Pixels per inch */
    static final double PIXELS_PER_INCH = 96.0D;
    /** Hundredths of a millimeter per inch */
    static final double MM_PER_INCH = 2540.0D;
    /** scale factor to convert hundredths of a millimeter to pixels */
    static final double PIXELS_PER_MM = PIXELS_PER_INCH / MM_PER_INCH;

    /**
     * Switches recognised by processArguments, compared case-insensitively; each one consumes the
     * following argument as its value.
     */
    private static final String STAR_OFFICE_INSTALLATION_ARG = "-staroffice";
    private static final String STAR_OFFICE_HOST_ARG = "-starhost";
    private static final String STAR_OFFICE_PORT_ARG = "-starport";

    /**
     * Last failure message, shared by all instances; written by containsJARs, the find*Classes
     * methods, isValidApp and isValid, and cleared only at the start of isValid.
     */
    private static String invalidReason = "";
    /**
     * Host and port are only handed to loader.initialize, so a change takes effect through the
     * initialize call that processArguments makes.
     */
    private static String _host = "localhost";
    private static String _port = "8100";
    /**
     * One StarOfficeLoader serves every engine; null after a failed load, which makes isValid fail
     * with "Cannot initialize OpenOffice".
     */
    private static StarOfficeLoaderInterface loader;
    /**
     * initialize loads a StarOfficeLoader only while this is null; the -staroffice switch sets it
     * back to null.
     */
    private StarOfficeClassLoader ooClassLoader = null;

    /**
     * Written by initializePaths: the application path (a bundle directory or the executable), the
     * program file, and the absolute jar folder paths; "" and null mean nothing recorded.
     */
    private static String starOfficeApplicationPath = "";
    private static String starOfficeProgramPath = "";
    private static String[] starOfficeClassPath = null;

    /**
     * Path recorded by the last initializePaths run; checkExecutable() tests it, and the OS 202
     * branch compares against it to skip repeated work.
     */
    private static String tempAppPath = null;
    private String tempFolder = Platform.getTempDir().getPath();
    /**
     * Set only in the OS 202 branch of initializePaths: false when isNeoOfficeApp accepts the
     * bundle, true otherwise; passed to loader.connect.
     */
    private static boolean needX11 = false;

    OOConversionEngine() {
        super();

        getInstalledStarOffice();
        // initializePaths only ever stores strings here, so initialize also runs with the empty
        // path left when no application was found, and isValid then rejects it.
        if (starOfficeApplicationPath != null) {
            initialize(new File(starOfficeApplicationPath));
        }

        if (isValid()) {
            suffixes = OO_SUFFIXES;
        } else {
            suffixes = new String[0];
        }
    }

    /**
     * factory method used to retrieve a conversion engine of this type.
     *
     * @return ConversionEngine
     */
    public ConversionEngine engineFactory(File inputFile, String outputFolder, String baseName,
        long splitPageLimit, int maximageWidth, int maximageHeight, boolean debugFiles) throws Exception {
        // this returns an initialized instance of this conversion engine.
        OOConversionEngine engine = new OOConversionEngine();
        // The new instance has already repeated the installation lookup in its constructor before
        // init is applied.
        engine.init(inputFile, outputFolder, baseName, splitPageLimit, maximageWidth, maximageHeight, debugFiles);
        return engine;
    }

    /**
     * True only for OS code 202 when the application path lies under this instance's temp folder;
     * every other OS gives false.
     */
    private boolean appIsTemporary() {
        boolean result;
        switch (Platform.getOS()) {
            case 202:
                result = starOfficeApplicationPath.startsWith(tempFolder);
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * Tests the path recorded by the most recent initializePaths call, not a fresh lookup.
     */
    public static boolean checkExecutable() {
        return checkExecutable(tempAppPath);
    }

    /**
     * For OS code 202 the argument is a bundle directory and the soffice file inside it is
     * checked, at Contents/MacOS/soffice when isNeoOfficeApp accepts the path and
     * Contents/MacOS/program/soffice otherwise; elsewhere the argument itself must be a regular
     * file. Null or empty input gives false.
     */
    private static boolean checkExecutable(String executable) {

        if ((executable != null) && (executable.length() != 0)) {
            File file;
            if (Platform.getOS() == 202) {
                if (StarOfficeFilter.isNeoOfficeApp(executable)) {
                    file = new File(executable, "Contents/MacOS/soffice");
                } else {
                    file = new File(executable, "Contents/MacOS/program/soffice");
                }
            } else {
                file = new File(executable);
            }

            return (file.isFile() && file.exists());
        } else {
            return false;
        }
    }

    /**
     * Every folder must be a directory, then each name in StarOfficeClassLoader.JARS must be a
     * file in at least one folder. Example: jurt.jar in A and the other three in B passes for {A,
     * B}; juh.jar in neither fails with "Missing jar file: juh.jar". A null array or a
     * non-directory fails without touching invalidReason; an empty array fails on the first jar
     * name.
     */
    private static boolean containsJARs(File[] folders) {

        if (folders == null) {
            return false;
        }

        for (int i = 0; i < folders.length; i++) {
            if (!folders[i].isDirectory()) {
                return false;
            }
        }

        for (int j = 0; j < StarOfficeClassLoader.JARS.length; j++) {
            boolean found = false;
            for (int i = 0; i < folders.length; i++) {
                File f = new File(folders[i], StarOfficeClassLoader.JARS[j]);
                if (f.isFile()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                invalidReason = "Missing jar file: " + StarOfficeClassLoader.JARS[j];
                return false;
            }
        }
        return true;
    }

    /**
     * Probes fixed layouts under bundle/Contents in order, then program/classes beside the bundle,
     * and returns the first candidate set containsJARs accepts; a full miss leaves the "Cannot
     * find classes folder" message.
     */
    private static File[] findMacClasses(File bundle) {
        File contents = new File(bundle, "Contents");
        // This first candidate splits the jars across two folders; containsJARs accepts it when
        // each jar sits in either one.
        File[] tmp = { new File(contents, "basis-link/ure-link/share/java"), new File(contents, "basis-link/program/classes") };
        if (OOConversionEngine.containsJARs(tmp)) {
            return tmp;
        }

        // neoffice
        tmp = new File[] { new File(contents, "program/classes") };
        if (OOConversionEngine.containsJARs(tmp)) {
            return tmp;
        }
        tmp = new File[] { new File(contents, "MacOS/program/classes") };
        if (OOConversionEngine.containsJARs(tmp)) {
            return tmp;
        }
        tmp = new File[] { new File(contents, "MacOS/classes") };

        if (OOConversionEngine.containsJARs(tmp)) {
            return tmp;
        }
        // openoffice.org
        File resJava = new File(contents, "Resources/Java");
        tmp = new File[] { new File(resJava, "program/classes") };
        if (OOConversionEngine.containsJARs(tmp)) {
            return tmp;
        }
        tmp = new File[] { new File(resJava, "classes") };
        if (OOConversionEngine.containsJARs(tmp)) {
            return tmp;
        }
        tmp = new File[] { resJava };

        if (OOConversionEngine.containsJARs(tmp)) {
            return tmp;
        }
        // openoffice.app
        File parent = new File(bundle.getParent());
        tmp = new File[] { new File(parent, "program/classes") };
        if (OOConversionEngine.containsJARs(tmp)) {
            return tmp;
        }
        invalidReason = "Cannot find classes folder for: " + bundle.getPath();

        return null;
    }

    /**
     * Tries a classes folder beside the executable, then URE\java together with
     * Basis\program\classes two levels up. Example: C:\Office\program\soffice.exe probes
     * C:\Office\program\classes, then C:\Office\URE\java with C:\Office\Basis\program\classes.
     */
    private static File[] findWindowsClasses(File exe) {

        // try classes child
        File[] tmp = new File[] { new File(exe.getParentFile(), "classes") };
        if (containsJARs(tmp)) {
            return tmp;
        }

        // try ..\URE\java, ..\Basis\program\classes
        File dir = exe.getParentFile();
        // A path with no parent skips the second probe; if only the grandparent is missing, new
        // File(null, child) resolves the child against the working directory.
        if (dir != null) {
            File oodir = dir.getParentFile();
            tmp = new File[] { new File(oodir, "URE\\java"), new File(oodir, "Basis\\program\\classes") };
            if (containsJARs(tmp)) {
                return tmp;
            }
        }
        invalidReason = "Cannot find classes folder for: " + exe.getPath();
        return null;
    }

    /**
     * Same two-step search with Unix layouts: /opt/office/program/soffice probes
     * /opt/office/program/classes, then /opt/office/basis-link/ure-link/share/java with
     * /opt/office/basis-link/program/classes.
     */
    private static File[] findUnixClasses(File exe) {
        // try classes child
        File[] tmp = new File[] { new File(exe.getParentFile(), "classes") };
        if (OOConversionEngine.containsJARs(tmp)) {
            return tmp;
        }

        // try ../basis-link/ure-link/share/java, ../basis-link/program/classes
        File dir = exe.getParentFile();
        if (dir != null) {
            File oodir = dir.getParentFile();
            tmp = new File[] { new File(oodir, "basis-link/ure-link/share/java"),
                new File(oodir, "basis-link/program/classes") };
            if (OOConversionEngine.containsJARs(tmp)) {
                return tmp;
            }
        }
        invalidReason = "Cannot find classes folder for: " + exe.getPath();
        return null;
    }

    /**
     * Platform codes 1, 2 and 3 pick the Windows, Mac and Unix searches; any other code gives
     * null, which isValidApp, initializePaths and isValidInstallation all treat as no class path.
     */
    private static File[] findClassPath(File app) {
        switch (Platform.getPlatform()) {
            case 1:
                return OOConversionEngine.findWindowsClasses(app);
            case 2:
                return OOConversionEngine.findMacClasses(app);
            case 3:
                return OOConversionEngine.findUnixClasses(app);
            default:
                return null;
        }
    }

    /**
     * Records the application found by StarOfficeClassLoader's extension lookup; the result is
     * whatever initializePaths returns.
     */
    public static String getInstalledStarOffice() {
        return initializePaths(StarOfficeClassLoader.getAppByExtensions());
    }

    /**
     * Reports the static message left by whichever check ran last, in any instance.
     */
    public String getInvalidReason() {
        return invalidReason;
    }

    /**
     * Records application path, program path, absolute jar folders and tempAppPath for exec. A
     * null or missing exec changes nothing and returns "". Outside OS code 202, exec is the
     * program itself, both paths equal it and the program path is returned; the 202 branch returns
     * the stored program path only on its early exit and "" otherwise, even after recording paths.
     */
    private static String initializePaths(File exec) {
        File[] jarDirs = null;
        if (exec != null && exec.exists()) {
            switch (Platform.getOS()) {
                case 202:
                    // A bundle inside the temp directory is reused when it is the one already
                    // recorded and the program path lies inside the application path; otherwise
                    // the code polls every 250 ms until the extension lookup reports a different
                    // application or none, then takes that result.
                    if (exec.getPath().startsWith(Platform.getTempDir().getPath())) {
                        // done once until application changes
                        if (tempAppPath != null && starOfficeProgramPath != null &&
                            tempAppPath.equals(exec.getPath()) && starOfficeProgramPath.startsWith(starOfficeApplicationPath)) {
                            return starOfficeProgramPath;
                        }
                        try {
                            // wait until the application found by extension changes
                            int exists = 0;
                            File newExec = StarOfficeClassLoader.getAppByExtensions();
                            while (newExec != null && exec.getPath().equals(newExec.getPath())) {
                                try {
                                    // An interrupt ends the wait early; exec is still re-read
                                    // afterwards and may then be the same temp bundle.
                                    Thread.currentThread().sleep(250);
                                } catch (InterruptedException e) {
                                    break;
                                }
                                newExec = StarOfficeClassLoader.getAppByExtensions();
                            }
                        } catch (Exception e) {
                            // Any other failure during polling surfaces unchecked, carrying only
                            // the original message.
                            throw new RuntimeException(e.getMessage());
                        }
                        exec = StarOfficeClassLoader.getAppByExtensions();
                    }

                    // The re-read lookup can find nothing, in which case every recorded path is
                    // cleared.
                    if (exec == null) {
                        starOfficeProgramPath = "";
                        starOfficeApplicationPath = "";
                        starOfficeClassPath = null;
                        tempAppPath = null;
                    } else {
                        File efile;

                        if (com.dormelio.converters.StarOfficeFilter.isNeoOfficeApp(exec.getPath())) {
                            efile = new File(exec.getPath(), "Contents/MacOS/soffice");
                            needX11 = false;
                        } else {
                            efile = new File(exec.getPath(), "Contents/MacOS/program/soffice");
                            needX11 = true;
                        }

                        // Example: /Apps/Office.app, when isNeoOfficeApp rejects it, gives program
                        // path /Apps/Office.app/Contents/MacOS/program/soffice and application
                        // path /Apps/Office.app.
                        starOfficeProgramPath = efile.getPath();
                        starOfficeApplicationPath = exec.getPath();
                        jarDirs = OOConversionEngine.findClassPath(exec);

                        // Absolute paths are stored so File objects later rebuilt from these
                        // strings do not depend on the working directory.
                        if (jarDirs != null && jarDirs.length != 0) {
                            String[] paths = new String[jarDirs.length];
                            for (int i = 0; i < jarDirs.length; i++) {
                                paths[i] = jarDirs[i].getAbsolutePath();
                            }
                            starOfficeClassPath = paths;
                        } else {
                            starOfficeClassPath = null;
                        }
                        tempAppPath = starOfficeApplicationPath;

                    }
                    break;
                default:
                    starOfficeProgramPath = exec.getPath();
                    starOfficeApplicationPath = starOfficeProgramPath;
                    jarDirs = OOConversionEngine.findClassPath(exec);

                    if (jarDirs != null && jarDirs.length != 0) {
                        String[] paths = new String[jarDirs.length];
                        for (int i = 0; i < jarDirs.length; i++) {
                            paths[i] = jarDirs[i].getAbsolutePath();
                        }
                        starOfficeClassPath = paths;
                    } else {
                        starOfficeClassPath = null;
                    }
                    tempAppPath = starOfficeProgramPath;
                    return starOfficeProgramPath;
            }
        }
        return "";
    }

    /**
     * Re-records paths, then builds the shared class loader, gives it the program path and jar
     * folders, loads StarOfficeLoader through it and initialises it with the current host and
     * port. Any exception leaves loader null and only prints a message; the suffix list is then
     * chosen from isValid.
     */
    private void initialize(File executable) {

        // fill in fields
        initializePaths(executable);

        if (ooClassLoader == null) {
            // The factory hands back one shared instance, so the paths set below replace those
            // searched for every engine.
            StarOfficeClassLoader classLoader = StarOfficeClassLoader.StarOfficeClassLoaderFactory(getClass().getClassLoader());
            classLoader.setStarOfficeProgramPath(starOfficeProgramPath, starOfficeClassPath);
            try {

                // StarOfficeClassLoader.loadClass rewrites this bare name into its loader package
                // and defines it from a bundled resource, so the class resolves the office bridge
                // classes through this loader's jar folders.
                Class loaderClass = classLoader.loadClass("StarOfficeLoader", true);
                loader = (StarOfficeLoaderInterface) loaderClass.newInstance();
                loader.initialize(_host, _port, starOfficeProgramPath, null);

            } catch (Exception e) {
                loader = null;
                e.printStackTrace();
                System.err.println("Cannot initialize OpenOffice: " + e.getMessage());
            }
        }
        if (isValid()) {
            suffixes = OO_SUFFIXES;
        } else {
            suffixes = new String[0];
        }
    }

    /**
     * Method used to return version information for this conversion engine.
     *
     * @return String
     */
    public String getVersion() {
        return "Open Office Conversion Engine: " + version;
    }

    /**
     * Valid requires a non-empty stored class path, a usable application path, an initialised
     * loader and all jars in the stored folders. The reason is cleared first so a stale message
     * does not survive a success.
     */
    public boolean isValid() {

        invalidReason = "";

        if (starOfficeClassPath == null || starOfficeClassPath.length == 0) {
            invalidReason = "Empty class Path";
            return false;
        }
        // isValidApp sets "No application Path" itself; its other failures leave the message from
        // the class-folder search or the empty string.
        if (!OOConversionEngine.isValidApp(OOConversionEngine.starOfficeApplicationPath)) {
            return false;
        }
        if (loader == null) {
            invalidReason = "Cannot initialize OpenOffice";
            return false;
        }
        // Rechecks the stored folders rather than running a new search.
        File[] dirs = new File[starOfficeClassPath.length];
        for (int i = 0; i < dirs.length; i++) {
            dirs[i] = new File(starOfficeClassPath[i]);
        }
        return OOConversionEngine.containsJARs(dirs);
    }

    /**
     * For OS code 202 the path only needs to exist, as a bundle directory does; elsewhere it must
     * be a regular file. The class folders are searched afresh, must all be directories and must
     * hold every jar.
     */
    public static boolean isValidApp(String applicationPath) {

        if (applicationPath == null || applicationPath.length() == 0) {
            invalidReason = "No application Path";
            return false;
        }
        boolean available = true;
        File app = new File(applicationPath);
        if (Platform.getOS() == 202) {
            available = (app.exists());
        } else {
            available = (app.isFile());
        }
        File[] folders = OOConversionEngine.findClassPath(app);

        if (folders == null || folders.length == 0) {
            return false;
        }
        if (available) {
            for (int i = 0; i < folders.length; i++) {
                available = folders[i].isDirectory();
                if (!available) {
                    break;
                }
            }
        }
        if (available) {
            available = OOConversionEngine.containsJARs(folders);
        }
        return available;
    }

    /**
     * For OS code 202 a path not ending in .app is rejected; otherwise the file must exist and its
     * class folders must hold every jar. Every failure returns false, with invalidReason possibly
     * updated by the class search.
     */
    public static boolean isValidInstallation(String executable, Component component) {
        String message = "unknown";
        boolean error = false;
        File file = new File(executable);
        if (Platform.getOS() == 202) {
            if (!executable.endsWith(".app")) {
                message = "StarOfficeProcessingEngine.notApp";
                error = true;
            }
        }

        if (!error) {
            message = "StarOfficeProcessingEngine.noExecutable: " + executable;
            if ((file != null) && (file.exists())) {
                message = null;

                File[] classFolder = OOConversionEngine.findClassPath(file);
                if (containsJARs(classFolder)) {
                    return true;
                } else {
                    message = OOConversionEngine.invalidReason;
                }
            }
        }
        return false;
    }

    /**
     * Returns 1 for one of the three switches, meaning one extra argument was consumed, and -1 for
     * anything else. A switch given as the last element throws ArrayIndexOutOfBoundsException when
     * its value is read.
     */
    @Override
    public int processArguments(String arg, String[] args, int index) {
        int result = -1;
        String ooPath = starOfficeApplicationPath;

        if (arg.equalsIgnoreCase(STAR_OFFICE_INSTALLATION_ARG)) {
            index++;
            ooPath = args[index];
            result = 1;
            // Force resetting the OpenOffice path
            ooClassLoader = null;
        } else if (arg.equalsIgnoreCase(STAR_OFFICE_HOST_ARG)) {
            index++;
            _host = args[index];
            result = 1;
        } else if (arg.equalsIgnoreCase(STAR_OFFICE_PORT_ARG)) {
            index++;
            _port = args[index];
            result = 1;
        }

        // ooPath starts as the current application path, so -starhost and -starport re-initialise
        // against the installation already known.
        if (result != -1 && ooPath != null) {
            // Each recognised switch re-initialises, so -starhost followed by -starport
            // initialises twice, and the rewritten static fields affect every engine.
            initialize(new File(ooPath));
        }

        return result;
    }

    /**
     * Connects to OpenOffice, converts the input file and stops OpenOffice again.
     */
    public void run() throws Exception {
        // The order is connect, convert, then stop. stopStarOffice is reached even if convertFile
        // throws.
        loader.connect(starOfficeProgramPath, this, needX11);
        try {
            loader.convertFile(inputFile, new File(baseName), this, 0);
        } finally {
            loader.stopStarOffice();
        }
    }
}
