package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.WhiteboardDebug;
import com.dormelio.groupware.whiteboard.module.presentations.StarOfficeClassLoader;
import com.dormelio.platform.Platform;
import com.dormelio.platform.VersionSupport;
import com.dormelio.util.Debug;
import com.dormelio.util.I18n;
import com.dormelio.util.StringUtils;
import com.dormelio.util.log.LogSupport;

import java.io.File;
import java.io.IOException;

/**
 *	Contains and manages information about the location of Star(Open)Office so
 *	the full path of the Star(Open)Office executable is not hard-coded. We need
 *	both the executable file and the path to the JAR files.
 */
public class StarOfficeInformation
{
	private static I18n i18n = I18n.create(new Object() {});

	public final static String STAR_OFFICE_PATH_PREF = ".StarOfficeAppPath";
	public final static String STAR_OFFICE_PATH_DEFAULT = "";

	public final static String[]STAR_OFFICE_EXTENSIONS = { "sxi", "sdd", "sdp", "odp", "sti", "otp" };

	/** JAR files to look for as evidence that we found where Star/OpenOffice is installed */
	public static String[]JARS = { "jurt.jar", "ridl.jar", "unoil.jar", "juh.jar" };

	/** CFBundle identifier for old-style Mac OOo apps */
	public static final String MAC_OOo1x_BUNDLE_ID = "org.OpenOffice.Start";
	/** CFBundle identifier for new-style Mac OOo apps. Used in both for both SSO and OOo. */
	public static final String MAC_OOo2x_BUNDLE_ID = "org.openoffice.script";
	/** CFBundle name identifier for OpenOffice.org */
	public static final String MAC_OOo_BUNDLE_NAME = "OpenOffice.org";
	/** CFBundle identifier for SSO 9b Mac apps, same as OOo 2.x */
	public static final String MAC_SSO9b_BUNDLE_ID = "org.openoffice.script";
	/** CFBundle name identifier for StarOffice */
	public static final String MAC_SSO_BUNDLE_NAME = "StarOffice";

	/**
	 * Relative paths from an OpenOffice.org 2.x bundle to the the program executable,
	 * in the order they are tried.
	 */
	private static final String[]MAC_OOo2x_BUNDLE_LAUNCH_PATH = { "Contents/MacOS/soffice", "Contents/MacOS/program/soffice" };

	/** Why the current installation is not valid */
	private static String invalidReason = "";

	/** Set to true when a valid installation is found */
	private static boolean isValidInstallation;

	/** The singleton instance of this class */
	private static StarOfficeInformation instance = null;

	/** The path to the actual GUI executable */
	private String starOfficeProgramPath;

	/** The path to the S(O)O Application */
	private String starOfficeApplicationPath;

	/** The directories containing the required JAR files */
	private String[]starOfficeClassPath;

	/** This is the actual executable (same as the program path once the class path is found) */
	private String starOfficeExecutable = null;

	private boolean	running = false;

	private boolean	needX11 = false;

	private StarOfficeLoaderInterface loader = null;

	private static boolean readsPptxFormatFiles = true;

	/**
	 *	Private constructor.
	 */
	private StarOfficeInformation()
	{
		resetData();
	}

	/**
	 *	Return the singleton instance of this class.
	 *
	 *	@return					instance of this class
	 */
	public static StarOfficeInformation instance()
	{
		// Created on the first call, which runs resetData once.
		if (instance == null) instance = new StarOfficeInformation();

		return instance;
	}

	/**
	 *	Clear all internal data.
	 */
	private void resetData()
	{
		starOfficeProgramPath = "";
		starOfficeApplicationPath = "";
		starOfficeClassPath = null;
		starOfficeExecutable = "";
		needX11 = false;
		running = false;
		// invalidReason, isValidInstallation and readsPptxFormatFiles are static, so clearing them
		// here also changes what the static getters return.
		invalidReason = "Installation Information Cleared";
		isValidInstallation = false;
		readsPptxFormatFiles = true;
		disposeLoader();
	}

	/**
	 *	Return a textual description of the installation settings.
	 *
	 *	@return					settings text
	 */
	public String toString()
	{
		return
			"StarOfficeInformation " +
			"programPath=" + starOfficeProgramPath + " " +
			"applicationPath=" + starOfficeApplicationPath + " " +
			"classPath=" + StringUtils.getStringValue(starOfficeClassPath) + " " +
			"exe=" + starOfficeExecutable + " " +
			"valid=" + isValidInstallation +
			(needX11 ? " needsX11" : "") +
			(running ? " running" : "") +
			" readsPptxFormatFiles=" + readsPptxFormatFiles;
	}

	public String getStarOfficeProgramPath()
	{
		return starOfficeProgramPath;
	}

	/**
	 *	Check if this StarOffice/OpenOffice.org installation is capable of
	 * reading PowerPoint 2007 format files (.pptx).
	 */
	public static boolean canReadPptxFormatFiles()
	{
		return readsPptxFormatFiles;
	}

	/**
	 *	Checks a set of directories and make sure they contain
	 *  the {@link #JARS} files we need.
	 *
	 * @param	dirs
	 * @return	true if the JAR files exist in the directories
	 */
	private static boolean containsJARs(File[]dirs)
	{
		// A null set, or any entry that is not a directory, fails without changing invalidReason.
		// Only a missing JAR sets it.
		if (dirs == null) return false;

		for (int i = 0; i < dirs.length; i++)
		{
			if (!dirs[i].isDirectory()) return false;
		}

		// Each JAR may live in any of the directories, so jurt.jar in the first and unoil.jar in
		// the second still passes. Only the first missing JAR, in JARS order, is named in the
		// reason.
		for (int j = 0; j < JARS.length; j++)
		{
			boolean found = false;

			for (int i = 0; i < dirs.length; i++)
			{
				File f = new File(dirs[i], JARS[j]);
				if (f.isFile())
				{
					found = true;
					break;
				}
			}

			if (!found)
			{
				invalidReason = i18n.getString(StringsProperties.STAROFFICEINFORMATION_MISSINGJAR, JARS[j]);
				return false;
			}
		}

		return true;
	}

	/**
	 *	Converts an application bundle to a list of directories to
	 * include in the classpath.
	 *
	 * @param	bundle		application bundle
	 * @return directories containing the JAR files, or null if none found
	 */
	private static File[]findMacClasses(File bundle)
	{
		// Only the basis-link layout counts as able to read PPTX files. The flag is cleared before
		// every older layout is tried, so it stays false when nothing is found. Layouts are tried
		// in order, and the first whose directories hold every JAR wins.
		readsPptxFormatFiles = true;

		File contents = new File(bundle, "Contents");

		// Try the basis-link layout
		File[]tmp = {
			new File(contents, "basis-link/ure-link/share/java"),
			new File(contents, "basis-link/program/classes")
		};
		if (containsJARs(tmp)) return tmp;

		// The remaining layouts can't read PPTX format files.
		readsPptxFormatFiles = false;
		tmp = new File[] { new File(contents, "program/classes") };
		if (containsJARs(tmp)) return tmp;

		tmp = new File[] { new File(contents, "MacOS/program/classes") };
		if (containsJARs(tmp)) return tmp;

		tmp = new File[] { new File(contents, "MacOS/classes") };
		if (containsJARs(tmp)) return tmp;

		File resJava = new File(contents, "Resources/Java");
		tmp = new File[] { new File(resJava, "program/classes") };
		if (containsJARs(tmp)) return tmp;

		tmp = new File[] { new File(resJava, "classes") };
		if (containsJARs(tmp)) return tmp;

		tmp = new File[] { resJava };
		if (containsJARs(tmp)) return tmp;

		// Classes next to the bundle
		File parent = new File(bundle.getParent());
		tmp = new File[] { new File(parent, "program/classes") };
		if (containsJARs(tmp)) return tmp;

		invalidReason = i18n.getString(StringsProperties.STAROFFICEINFORMATION_NOMACCLASSES, bundle.getPath());

		return null;
	}

	/**
	 *	Converts an application executable to a list of directories to
	 * include in the classpath.
	 *
	 * @param	exe		application executable
	 * @return directories containing the JAR files, or null if none found
	 */
	private static File[]findWindowsClasses(File exe)
	{
		// The PPTX flag is static and every class path search overwrites it, including the
		// searches run from isValidApp and findProgramPath, so it reflects the most recent search.
		// Unlike the Mac search, a failed search here leaves it true.
		readsPptxFormatFiles = true;

		// Try for a classes dir beside the executable
		File[]tmp = { new File(exe.getParentFile(), "classes") };
		if (containsJARs(tmp))
		{
			readsPptxFormatFiles = false;
			return tmp;
		}

		// Try for a bundled layout (URE and Basis dirs)
		File dir = exe.getParentFile();
		if (dir != null)
		{
			// oodir is the parent of the executable's folder. For C:\X\program\soffice.exe,
			// URE\java and Basis\program\classes are looked for under C:\X. The separators are
			// backslashes, so this layout only matches Windows paths.
			File oodir = dir.getParentFile();

			tmp = new File[] {
				new File(oodir, "URE\\java"),
				new File(oodir, "Basis\\program\\classes")
			};
			if (containsJARs(tmp)) return tmp;
		}

		invalidReason = i18n.getString(StringsProperties.STAROFFICEINFORMATION_NOCLASSES, exe.getPath());

		return null;
	}

	/**
	 *	Converts an application executable to a list of directories to
	 * include in the classpath.
	 *
	 * @param	exe		application executable
	 * @return directories containing the JAR files, or null if none found
	 */
	private static File[]findUnixClasses(File exe)
	{
		readsPptxFormatFiles = true;

		// Try for a classes dir beside the executable
		File[]tmp = { new File(exe.getParentFile(), "classes") };
		if (containsJARs(tmp))
		{
			readsPptxFormatFiles = false;
			return tmp;
		}

		// Try for a bundled layout (basis-link dirs)
		File dir = exe.getParentFile();
		if (dir != null)
		{
			// For /opt/x/program/soffice this looks under /opt/x/basis-link.
			File oodir = dir.getParentFile();

			tmp = new File[] {
				new File(oodir, "basis-link/ure-link/share/java"),
				new File(oodir, "basis-link/program/classes")
			};
			if (containsJARs(tmp)) return tmp;
		}

		invalidReason = i18n.getString(StringsProperties.STAROFFICEINFORMATION_NOCLASSES, exe.getPath());

		return null;
	}

	/**
	 *	Converts a starOfficeApp path to a list of directories to include
	 *	in the classpath.
	 *
	 *	@param		app			main application directory/bundle
	 *	@return					array of directories to include in classpath
	 */
	private static File[]findClassPath(File app)
	{
		// Values other than the three handled return null, which every caller treats as no class
		// path.
		switch (Platform.getPlatform())
		{
		case 1: // Windows
			return findWindowsClasses(app);

		case 2: // Mac
			return findMacClasses(app);

		case 3: // Unix
			return findUnixClasses(app);
		}

		return null;
	}

	/**
	 *	Returns the path to the Star(Open) Office Application bundle
	 *
	 *	@return					full path to star office application directory
	 */
	public String getStarApplicationPath()
	{
		return starOfficeApplicationPath;
	}

	/**
	 *	Remember the location of the Star(Open) Office application file and try
	 * to update the internal data.
	 *
	 *	@param		starOfficeApplicationPath
	 *									path to the SOffice executable/
	 * 									application
	 */
	public void setStarOfficeApplicationPath(String starOfficeApplicationPath)
	{
		// A running loader is kept only when the new path equals the stored one. initializePaths
		// replaces the stored path with the canonical bundle or executable path, so passing a
		// relative or linked path again compares unequal and stops the loader.
		if (this.starOfficeApplicationPath == null ||
			starOfficeApplicationPath == null ||
			!this.starOfficeApplicationPath.equals(starOfficeApplicationPath))
		{
			disposeLoader();
		}

		this.starOfficeApplicationPath = starOfficeApplicationPath;

		File file = null;

		if (starOfficeApplicationPath != null)
			file = new File(starOfficeApplicationPath);

		if (file != null && file.exists())
		{
			try
			{
				// Resolving relative parts and links keeps the stored path stable. If that fails,
				// the absolute form is used instead.
				File canonical = file.getCanonicalFile();
				if (canonical != null) file = canonical;

			} catch (Throwable t)
			{
				if (WhiteboardDebug.STAROFFICE.show())
				{
					LogSupport.message(this, "setStarOfficeApplicationPath", "Exception getting canonical " +
						"form of " + file + ": " + Debug.getStackTrace(t));
				}

				file = file.getAbsoluteFile();
			}
			try
			{
				// Failures are only logged, so the fields may be left partly updated and the valid
				// flag unchanged.
				initializePaths(file);

			} catch (Exception ex)
			{
				if (WhiteboardDebug.STAROFFICE.show())
				{
					LogSupport.message(this, "setStarOfficeApplicationPath", "Exception initializing " +
						"paths of " + file + ": " + Debug.getStackTrace(ex));
				}
			}

		} else
		{
			// resetData also clears the path assigned above and disposes the loader, so a path
			// that does not exist is not remembered.
			resetData();
		}
	}

	/**
	 *	Why the current installation information may be invalid ("Valid
	 * Installation" after a successful check).
	 *
	 * @return reason
	 */
	public static String getInvalidReason()
	{
		return invalidReason;
	}

	/**
	 *	Returns an array of strings, each on representing a directory that
	 * should be in the classpath.
	 *
	 * @return paths
	 */
	public String[]getStarOfficeClassPath()
	{
		return starOfficeClassPath;
	}

	/***************************************************************************
	 *	Check if the passed set of paths contains the JAR files needed by Sun
	 * UNO Bridge and the passed application is valid.
	 *
	 *	@param		paths		paths to use for check
	 *	@param		app			application path to check
	 *	@return					true if Star(Open)Office used Sun UNO jars
	 */
	public boolean isValid(String[]paths, String app)
	{
		// The reason starts out as valid, and every failure below overwrites it. isValidApp and
		// containsJARs set their own text.
		invalidReason = "Valid Installation";

		if (app == null || app.length() == 0)
		{
			invalidReason = i18n.getString(StringsProperties.STAROFFICEINFORMATION_EMPTYAPPPATH, "Empty Path");
			return false;
		}

		try
		{
			if (paths == null || paths.length == 0)
			{
				invalidReason = i18n.getString(StringsProperties.STAROFFICEINFORMATION_NOCLASSES, "Empty Path");
				return false;
			}

			// Does the executable exist, is there a /classes subfolder, etc.
			if (!isValidApp(app)) return false;

			File[]dirs = new File[paths.length];

			for (int i = 0; i < dirs.length; i++)
			{
				dirs[i] = new File(paths[i]);
			}

			// The JARs are checked in the given paths, not in the folders that isValidApp located.
			return containsJARs(dirs);

		} catch (Throwable t)
		{
			// Any throwable turns into a false result, with its text as the reason.
			invalidReason = t.toString();
			if (WhiteboardDebug.STAROFFICE.show())
				LogSupport.message(this, "isValid", Debug.getStackTrace(t));

			return false;
		}
	}

	/**
	 *	Returns whether the last check found a valid installation.
	 *
	 *	@return					true if Star(Open)Office used Sun UNO jars
	 */
	public boolean isValid()
	{
		return isValidInstallation;
	}

	/**
	 *	Refresh the internal settings after something outside changes the
	 * Star(Open) Office installation.
	 *
	 *	@return					true if Star(Open)Office used Sun UNO jars
	 */
	public boolean validateApp()
	{
		// Only the stored application path is rechecked. The program path, class path and
		// executable fields are left unchanged, while the PPTX flag is recomputed as a side
		// effect.
		isValidInstallation = isValidApp(starOfficeApplicationPath);

		return isValidInstallation;
	}

	/***************************************************************************
	 *	Check if the passed application has an executable file and a "classes"
	 * directory with the required jar files.
	 *
	 *	@param		applicationPath		path to check
	 *	@return					true if Star(Open)Office program and class
	 * 							files exist
	 */
	public static boolean isValidApp(String applicationPath)
	{
		if (applicationPath == null || applicationPath.length() == 0)
		{
			invalidReason = i18n.getString(StringsProperties.STAROFFICEINFORMATION_NOAPP);
			return false;
		}

		boolean available = true;
		File app = new File(applicationPath);

		if (Platform.getOS() == 202) // Mac OS
		{
			if (!app.exists())
			{
				invalidReason = i18n.getString(StringsProperties.STAROFFICEINFORMATION_BADMACOOOAPP, applicationPath);
				return false;
			}

			String programPath = findProgramPath(applicationPath);

			if (applicationPath != programPath && programPath != null)
			{
				File app2 = new File(programPath);
				if (!app2.exists())
				{
					invalidReason = i18n.getString(StringsProperties.STAROFFICEINFORMATION_BADMACOOOAPP, programPath);
					return false;
				}
			}

			// Bundle metadata is checked only on 10.5 and later. Any failure while reading it,
			// including a missing name or id, is swallowed and does not reject the installation.
			// Only a bundle named OpenOffice.org with the 2.x id and a version below 3.0 is
			// refused.
			if (Platform.checkOSVersion(202, "10.5+"))
			{
				InfoDotPlist infoPlist = null;
				try
				{
					infoPlist = new InfoDotPlist(applicationPath, false);
					String name = infoPlist.getBundleName();
					String id = infoPlist.getIdentifier();
					String ver = infoPlist.getShortVersion();

					if (id.equals(MAC_OOo2x_BUNDLE_ID)
						&& name.equals(MAC_OOo_BUNDLE_NAME))
					{
						if (!VersionSupport.matchVersion(ver, "3.0+"))
						{
							//Old OOo 2.x is not supported
							invalidReason = i18n.getString(StringsProperties.STAROFFICEINFORMATION_OLDMACOOOAPP, ver, applicationPath);
							return false;
						}
					}
				} catch (Throwable t)
				{
					//do nothing
				}
			}

		} else available = app.isFile();

		// On other platforms the path must be a regular file. The class path search still runs, so
		// invalidReason and the PPTX flag are updated either way.
		File[]folders = findClassPath(app);

		// A null result has already set invalidReason in the platform search, except when the
		// platform is none of the three handled.
		if (folders == null || folders.length == 0)
		{
			return false;
		}

		// Every class path entry must be a directory
		if (available)
		{
			for (int i = 0; i < folders.length; i++)
			{
				if (!folders[i].isDirectory())
				{
					available = false;
					break;
				}
			}
		}

		if (available && !containsJARs(folders))
		{
			available = false;

			if (WhiteboardDebug.STAROFFICE.show())
			{
				LogSupport.message(StarOfficeInformation.class, "isValidApp", "Could not find " +
					"necessary JARs in " + concatenatePaths(folders));
			}
		}

		return available;
	}

	/***************************************************************************
	 *	Locates the Star(Open)Office executable and remembers the data in
	 * internal fields. Clears the internal data if the file does not exist.
	 *
	 *	@param		exec
	 *							Star(Open)Office executable or bundle
	 *	@return					path to the Star(Open)Office program (empty
	 *							if the path was not found)
	 */
	private String initializePaths(File exec)
	{
		File[]jarDirs = null;
		InfoDotPlist infoPlist = null;

		if (exec != null && exec.exists())
		{
			switch (Platform.getOS())
			{
			case 202: // Mac OS
				{
					try
					{
						infoPlist = new InfoDotPlist(exec.getPath(), false);
						String name = infoPlist.getBundleName();
						String id = infoPlist.getIdentifier();
						String ver = infoPlist.getShortVersion();
						// We need to use X11 on older versions of OpenOffice.org
						needX11 = id.equals(MAC_OOo1x_BUNDLE_ID) || (id.equals(MAC_OOo2x_BUNDLE_ID)
							&& name.equals(MAC_OOo_BUNDLE_NAME) && ver.startsWith("2"));

					} catch (IOException ex)
					{
						// If the plist cannot be read, there is no X11 and no bundle detail in the
						// log. Other exception types are not caught here; they reach the catch in
						// setStarOfficeApplicationPath with the fields partly updated.
						infoPlist = null;
						needX11 = false;
					}

					//Look for the executable in the Contents/MacOS folder first.
					File efile = new File(exec, MAC_OOo2x_BUNDLE_LAUNCH_PATH[0]);

					// When neither launch path is a file, the second one is kept even though it
					// does not exist.
					if (!efile.isFile())
					{
						efile = new File(exec, MAC_OOo2x_BUNDLE_LAUNCH_PATH[1]);
					}

					starOfficeProgramPath = efile.getPath();
					starOfficeApplicationPath = exec.getPath();
					jarDirs = findClassPath(exec);

					// The executable is updated only when a class path was found. Otherwise it
					// keeps the value it held before.
					if (jarDirs == null || jarDirs.length == 0)
					{
						this.starOfficeClassPath = null;
					} else
					{
						String[]paths = new String[jarDirs.length];

						for (int i = 0; i < jarDirs.length; i++)
						{
							paths[i] = jarDirs[i].getAbsolutePath();
						}

						starOfficeClassPath = paths;
						starOfficeExecutable = starOfficeProgramPath;
					}

					break;
				}

			default:
				if (exec.isFile())
				{
					starOfficeProgramPath = exec.getPath();
					starOfficeApplicationPath = starOfficeProgramPath;
					jarDirs = findClassPath(exec);

					if (jarDirs == null || jarDirs.length == 0)
					{
						this.starOfficeClassPath = null;
					} else
					{
						String[]paths = new String[jarDirs.length];

						for (int i = 0; i < jarDirs.length; i++)
						{
							paths[i] = jarDirs[i].getAbsolutePath();
						}

						starOfficeClassPath = paths;
						starOfficeExecutable = starOfficeProgramPath;
					}

				} else
				{
					resetData();
				}
			}

		} else
		{
			resetData();
		}

		// Validity is recomputed from the fields just set, even after a reset. A reset leaves the
		// application path empty, so this yields false with the empty-path reason.
		isValidInstallation = isValid(starOfficeClassPath, starOfficeApplicationPath);

		if (WhiteboardDebug.STAROFFICE.show())
		{
			LogSupport.message(this, "initializePaths", "prog path: " + starOfficeProgramPath +
				"\n    app path: " + starOfficeApplicationPath +
				"\n    class path: " + StringUtils.getStringValue(starOfficeClassPath) +
				(infoPlist != null ? "\n    app bundle: " + infoPlist.getBundleName() + " " +
					infoPlist.getShortVersion() + " (" + infoPlist.getIdentifier() + ")" +
					"\n    bundle exe: " + infoPlist.getExecutable() : "") +
				(needX11 ? "\n    requires X11" : "") +
				(isValidInstallation ? "\n    Valid" : "\n    *** NOT VALID *** " + invalidReason));
		}

		return starOfficeProgramPath;
	}

	/**
	 *	Tries to find the executable file, rather than the bundle, on a Mac OOo.
	 */
	private static String findProgramPath(String appPath)
	{
		File app = new File(appPath);
		String starOfficeProgramPath = "";

		if (app != null && app.exists())
		{
			File[]jarDirs = null;

			switch (Platform.getOS())
			{
			case 202: // Mac OS
				{
					//Look for the executable in the Contents/MacOS folder first.
					File efile = new File(app, MAC_OOo2x_BUNDLE_LAUNCH_PATH[0]);

					// Candidates are tried in order: soffice in Contents/MacOS, then in
					// Contents/MacOS/program, then soffice.bin in each. The last one is kept even
					// if missing.
					if (!efile.isFile())
					{
						efile = new File(app, MAC_OOo2x_BUNDLE_LAUNCH_PATH[1]);
					}

					//Fall back to the soffice.bin binaries
					if (!efile.isFile())
					{
						efile = new File(app, "Contents/MacOS/soffice.bin");
					}

					if (!efile.isFile())
					{
						efile = new File(app, "Contents/MacOS/program/soffice.bin");
					}

					// The program path is reported only when a class path exists. This search also
					// updates invalidReason and the PPTX flag.
					jarDirs = findClassPath(app);

					//return an empty path if no class path can be found.
					if (jarDirs == null)
					{
						starOfficeProgramPath = "";
					} else
					{
						starOfficeProgramPath = efile.getPath();
					}

					break;
				}

			default:
				if (app.isFile())
				{
					jarDirs = findClassPath(app);

					//return an empty path if no class path can be found.
					if (jarDirs == null || jarDirs.length == 0)
					{
						starOfficeProgramPath = "";
					} else
					{
						starOfficeProgramPath = app.getPath();
					}
				}
			}
		}

		return starOfficeProgramPath;
	}

	/**
	 * Returns a file object to the application that should open Star Office
	 * file types or null if it doesn't appear a valid application is
	 * associated with any of the extensions in
	 * {@link #STAR_OFFICE_EXTENSIONS}.
	 *
	 * @return        application file path
	 */
	public static File getAppByExtensions()
	{
		// Extensions are tried in array order, and the first one mapped to an existing file wins,
		// so the order of STAR_OFFICE_EXTENSIONS sets the priority.
		for (int i = 0; i < STAR_OFFICE_EXTENSIONS.length; i++)
		{
			File execFile = Platform.findAppByExtension(STAR_OFFICE_EXTENSIONS[i]);

			if (execFile != null && execFile.exists())
			{
				if (WhiteboardDebug.STAROFFICE.show())
				{
					LogSupport.message(StarOfficeInformation.class, "getAppByExtensions",
						STAR_OFFICE_EXTENSIONS[i] + " => " + execFile);
				}

				return execFile;
			}
		}

		return null;
	}

	public boolean needsX11()
	{
		return needX11;
	}

	public String getStarOfficeExecutable()
	{
		return starOfficeExecutable;
	}

	public void disposeLoader()
	{
		// The loader is stopped before its reference is dropped.
		if (loader != null) loader.stopStarOffice();

		loader = null;
	}

	public StarOfficeLoaderInterface getLoader()
	{
		return loader;
	}

	public StarOfficeLoaderInterface createLoader(
		I18n i18n,
		String host,
		String port)
	{
		StarOfficeClassLoader classLoader = null;

		// The previous loader is stopped but still referenced until it is replaced below. If
		// creation fails, loader ends up null.
		if (loader != null) loader.stopStarOffice();

		// classLoader is always null here, so each call builds a fresh class loader over the
		// current office class path, which may be null.
		if (classLoader == null)
		{
			classLoader = StarOfficeClassLoader.StarOfficeClassLoaderFactory(getClass().getClassLoader());
			classLoader.setClassPath(getStarOfficeClassPath());
		}

		try
		{
			Class loaderClass = classLoader.loadClass("StarOfficeLoader", true);
			loader = (StarOfficeLoaderInterface)loaderClass.newInstance();
			loader.initialize(host, port, getStarOfficeProgramPath(), i18n);

		} catch (Exception e)
		{
			e.printStackTrace();
			// Any failure to load, instantiate or initialize the loader leaves no loader held and
			// returns null.
			loader = null;
		}

		return loader;
	}

	public boolean isRunning()
	{
		return running;
	}

	public void setRunning(boolean running)
	{
		this.running = running;
	}

	public static String concatenatePaths(File[]files)
	{
		String[]paths = new String[files.length];

		for (int i = 0; i < files.length; i++)
		{
			paths[i] = files[i].getAbsolutePath();
		}

		return concatenatePaths(paths);
	}

	public static String concatenatePaths(String[]paths)
	{
		StringBuffer b = new StringBuffer();

		for (int i = 0; i < paths.length; i++)
		{
			// Entries are joined with the platform path separator. {"/a", "/b"} gives "/a:/b" on
			// Unix and uses ";" on Windows, and an empty array gives "".
			if (b.length() != 0) b.append(File.pathSeparator);
			b.append(paths[i]);
		}

		return b.toString();
	}
}
