package com.dormelio.groupware.whiteboard.module.presentations;

import com.dormelio.platform.Platform;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import javax.swing.JFileChooser;

/**
 * The facade for importing presentations from various office applications. This class provides a
 * unified decision point for which importer to use. Applications need not worry about how, where,
 * or how many importers might exist. All requests are handled on an application specific basis.
 * This allows for programs like OpenOffice to exist on sytems that do not have PowerPoint, but
 * still allow import support and vice versa.
 *
 */
public class PresentationImport {
    /**
     * isMac decides FORCE_PNG.
     */
    private static final boolean isMac = Platform.getOS() == 202;
    /**
     * A static field has no instance to pass, so an anonymous object stands in for one.
     */
    private static I18n i18n = I18n.create(new Object() {
            // Dummy object to force this class's bundle to an independent 
            // group
    });

    /** Constant: Default the slide type to the faster but lower-quality option */
    public static final int FASTER = 1;

    /** Constant: Default the slide type to the better quality option */
    public static final int BETTER = 2;

    /** Constant: Default the slide type to the best quality option */
    public static final int BEST = 3;

    /**
     * If true, will use PNG instead of JPEG. True on all platforms except Mac OS.
     */
    public static final boolean FORCE_PNG = !isMac;

    /** Default JPEG compression quality. */
    public static final int DEFAULT_JPEG_QUALITY = 85;

    /** Default PNG compression quality(speed). */
    public static final int DEFAULT_PNG_COMPRESSION = 9;

    /** Maximum allowable slide type value. */
    public static final int MAX_SLIDE_TYPE = BEST;

    /** Constant identifier for PowerPoint importing. */
    public static final String POWERPOINT = "powerpoint";

    /** Constant identifier for StarOffice importing. */
    public static final String STAROFFICE = "staroffice";

    private static PresentationInterface powerpoint;
    private static PresentationInterface starOffice;

    static {
        // Runs these constructors on a static field. static initializers will
        // only be run once on any classloader.
        try {
            // Throwable is caught so a failing importer leaves its field null without breaking
            // class initialization, and the other importer is still tried.
            powerpoint = PowerPointImport.isAvailable() ? new PowerPointImport() : null;
        } catch (Throwable t) {
            LogSupport
                    .exception(PresentationImport.class, "<clinit>", t, true, 
                            "Initializing PowerPoint importer");
        }
        try {
            starOffice = StarOfficeImport.isAvailable() ? new StarOfficeImport() : null;
        } catch (Throwable t) {
            LogSupport.exception(PresentationImport.class, "<clinit>", t, true, 
                    "Initializing OpenOffice.org importer");
        }
    }

    /**
     * Constructor is private to exclude any possible instantiation. Instances exist as static.
     */
    private PresentationImport() {
    }

    /**
     * Check the application support based on Strings. There are two accepted strings,
     * powerpoint/POWERPOINT(PresentationImport.POWERPOINT) and
     * staroffice/STAROFFICE(PresentationImport.STAROFFICE). If either string is present, the class
     * associated with that string is is checked, and if contains an executable application,
     * <CODE>true</CODE> is returned.
     * <p>
     * For StarOffice this method also creates the importer if it does not exist yet, and drops it
     * if the application is no longer available. If the string passed in is not recognized a
     * return value of <CODE>false</CODE> is always returned.
     * 
     * @param name - PresentationImport.POWERPOINT or PresentationImport.STAROFFICE as String.
     * @return <CODE>true</CODE> if it has the support.
     */
    public static boolean isSupported(String name) {

        // Names match case-insensitively. A null name throws NullPointerException. The StarOffice
        // importer is created or dropped on each call, while the PowerPoint one is only ever set
        // by the static initializer.
        if (name.toLowerCase().equals(STAROFFICE)) {
            // check only StarOffice.
            if (starOffice == null) {

                // Create it...
                starOffice = StarOfficeImport.isAvailable() ? new StarOfficeImport() : null;

            } else if (!StarOfficeImport.isAvailable()) {
                starOffice = null; // eliminate it if not found.
            }

            return (starOffice != null && StarOfficeImport.isAvailable());
        } else if (name.toLowerCase().equals(POWERPOINT)) {
            // check only PowerPoint.

            if (powerpoint != null && PowerPointImport.isAvailable()) {
                return true;
            }
        }

        return false;

    }

    /**
     * Return the importer for the given application name. These are wrappers for the specialized
     * import code. Supported names are PowerPoint and OpenOffice.org(StarOffice)
     * 
     * @param name - PresentationImport.POWERPOINT or PresentationImport.STAROFFICE as String. If
     *        it doesn't exist, returns null.
     * @return corresponding PresentationInterface instance, or null.
     */
    public static PresentationInterface presentationFactory(String name) {

        // Returns the current field with no availability check. The StarOffice importer stays null
        // until available at class load or until isSupported creates it.
        if (name.toLowerCase().equals(STAROFFICE)) {
            return starOffice;
        } else if (name.toLowerCase().equals(POWERPOINT)) {
            return powerpoint;
        }
        // no PresentationImport exists that matches name.
        return null;
    }

    /**
     * Add a File Filter to a file chooser window. When a window is put up to choose which file to
     * import the File Filter determines which files are shown, or "hidden".
     * <p>
     * The name may be PresentationImport.POWERPOINT or PresentationImport.STAROFFICE.
     * 
     * @param choose The JFileChooser object to add the file filter type
     * @param name The presentation factory name.
     */
    public static void addChoosableFileFilter(JFileChooser choose, String name) {
        try {
            // isSupported runs first so a null importer is not dereferenced. Exceptions are logged
            // and not passed on.
            if (isSupported(name)) {
                presentationFactory(name).addChoosableFileFilter(choose);
            }
        } catch (Exception ex) {
            LogSupport.exception(PresentationImport.class, "addChoosableFileFilter", ex, false,
                            "PresentationInterface:addChoosableFileFilter:");
        }

    }

    @Deprecated
    private static PresentationInterface loadPresentationSupport(String className, String parameter) {
        return null;
    } // loadPresentationSupport
}
