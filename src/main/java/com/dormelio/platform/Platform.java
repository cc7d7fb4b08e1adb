/*
 * Gives static access to platform information and services by forwarding every call to one shared
 * PlatformAPI object. getInstance creates that object lazily with double-checked locking.
 * manufacture turns the "os.name" system property into a class name in this package through
 * encodeName, loads and instantiates it by reflection, and uses GenericPlatform if any step
 * throws. The version checks pass strings to VersionSupport.matchVersion. getLAF looks up a
 * look-and-feel id through a reflected method, which it resolves once and caches, and maps that id
 * to one of the LAF tags.
 */
package com.dormelio.platform;

import com.dormelio.util.Debug;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class Platform {

	/* Tags to identify platform architecture general and/or OS-specific types */
	public static final int GENERIC			= 0;	// for anything generic or even catch-all in CPU/OS types
	/**
	 * Platform family tags occupy 1 to 3, with GENERIC (0) as the catch-all value.
	 */
	public static final int PLATFORM_WINDOWS	= 1;
	public static final int PLATFORM_MACINTOSH	= 2;
	public static final int PLATFORM_UNIX	= 3;
	
	/**
	 * Architecture tags occupy 101 to 103, so they never collide with the platform or OS tags.
	 */
	public static final int ARCH_INTELx86		= 101;
	public static final int ARCH_POWERPC		= 102;
	public static final int ARCH_SPARC		= 103;
	
	/**
	 * OS tags occupy 201 to 211.
	 */
	public static final int OS_MAC_CLASSIC	= 201;
	public static final int OS_MAC_OS_X		= 202;
	public static final int OS_WINDOWS_95		= 203;
	public static final int OS_WINDOWS_98		= 204;
	public static final int OS_WINDOWS_ME		= 205;
	public static final int OS_WINDOWS_NT		= 206;
	public static final int OS_WINDOWS_2K		= 207;
	public static final int OS_WINDOWS_XP		= 208;
	public static final int OS_WINDOWS_VISTA	= 209;
	public static final int OS_SOLARIS			= 210;
	public static final int OS_LINUX			= 211;
	
	/* Tags to represent "look and feel" (LAF) types */
	public static final int LAF_OTHER		= 0;
	/**
	 * LAF tags occupy 500 to 504, but LAF_OTHER is 0 and so equals GENERIC; compare LAF results
	 * only against LAF constants.
	 */
	public static final int LAF_NONE			= 500;
	public static final int LAF_METAL		= 501;
	public static final int LAF_AQUA			= 502;
	public static final int LAF_WINDOWS		= 503;
	public static final int LAF_MACINTOSH	= 504;

	/* Error codes for native mutex locking and unlocking */
	public static final int MUTEX_LOCK_FAILED_ERR		= -1;
	/**
	 * Mutex error codes are all negative, so callers can tell them apart from non-negative
	 * results.
	 */
	public static final int MUTEX_WAIT_FAILED_ERR		= -2;
	public static final int MUTEX_HELD_BY_OTHER_ERR	= -3;
	public static final int MUTEX_NOT_LOCKED_ERR		= -4;
	public static final int MUTEX_BAD_TYPE_ERR		= -5;
	public static final int MUTEX_LOCKED_BY_SELF_ERR	= -6;

	/* The singleton */
	private static volatile PlatformAPI instance = null;

	/**
	 * getLAFIDinit is set before the lookup is tried, so a failed lookup is never retried;
	 * getLAFID reads and writes both fields only while holding the class lock.
	 */
	private static boolean getLAFIDinit = false;
	private static Method getLAFIDmethod = null;

	/* The following methods simply call the related instance methods */

	public static int getPlatform()
	{
		return getInstance().getPlatform();
	}

	public static String getPlatformName()
	{
		return getInstance().getPlatformName();
	}

	public static int getArch()
	{
		return getInstance().getArch();
	}

	public static boolean is64BitAddressable()
	{
		return getInstance().is64BitAddressable();
	}

	public static String getArchName()
	{
		return getInstance().getArchName();
	}

	public static int getOS()
	{
		return getInstance().getOS();
	}

	public static String getOSName()
	{
		return getInstance().getOSName();
	}

	public static int getVersion()
	{
		return getInstance().getVersion();
	}

	public static int getRelease()
	{
		return getInstance().getRelease();
	}

	public static int getBugfix()
	{
		return getInstance().getBugfix();
	}

	public static boolean checkOSVersion(int os, String ver)
	{
		PlatformAPI api = getInstance();
		// An OS mismatch returns false before any version string is built.
		if (api.getOS() != os) return false;

		// The string joins the three numbers with dots; for example, version 10, release 4 and
		// bugfix 11 give "10.4.11".
		String str = api.getVersion() + "." + api.getRelease() + "." +
			 api.getBugfix();
		return(VersionSupport.matchVersion(str, ver));
	}

	public static String getPatch()
	{
		return getInstance().getPatch();
	}

	public static String getVersionString()
	{
		return getInstance().getVersionString();
	}

	public static String getInfo()
	{
		return getInstance().getInfo();
	}

	public static String getDetailedInfo()
	{
		return getInstance().getDetailedInfo();
	}

	public static String getJavaInfo()
	{
		return getInstance().getJavaInfo();
	}

	public static int getCPUCount()
	{
		return getInstance().getCPUCount();
	}

	public static long getCPUFrequency(int index)
	{
		return getInstance().getCPUFrequency(index);
	}
		
	public static boolean checkJavaVersion(String ver)
	{
		return(VersionSupport.matchVersion(System.getProperty("java.version"),
										ver));
	}
	
	public static boolean checkJVMVersion(String ver)
	{
		// "1.1.8" is used when the property is absent; checkJavaVersion gives no such default.
		return(VersionSupport.matchVersion(
			System.getProperty("java.vm.version", "1.1.8"), ver));
	}
	
	public static boolean checkJREVersion(String ver)
	{
		return(VersionSupport.matchVersion(
			System.getProperty("java.runtime.version", "1.1.8"), ver));
	}

	public static int getLAF()
	{
		String id = null;

		// Every Throwable from getLAFID is caught, including the UnsupportedOperationException
		// thrown when the GUI class or method cannot be resolved, and the result is then LAF_NONE.
		try
		{
			id = getLAFID();
		}
		catch (Throwable e)
		{
				return(LAF_NONE);  /* see getLAFID() if you don't get it */
		}

		// The comparisons are exact and case-sensitive: "aqua" falls through to LAF_OTHER, and
		// both "Aqua" and "MacOSX" map to LAF_AQUA.
		if (id.equals("Aqua") || id.equals("MacOSX"))
		{
			return(LAF_AQUA);
		}
		else
		if (id.equals("Windows"))
		{
			return(LAF_WINDOWS);
		}
		else
		if (id.equals("Metal"))
		{
			return(LAF_METAL);
		}
		else
		if (id.equals("Mac"))
		{
			return(LAF_MACINTOSH);
		}
		else
		{
			return(LAF_OTHER);
		}
	}

	/**
	 * Resolved by reflection, so this package has no compile-time dependency on
	 * com.dormelio.gui. Throws UnsupportedOperationException when the class or method is absent
	 * or the invocation fails.
	 */
	private static synchronized String getLAFID()
		throws IllegalAccessException
	{
		// The class lookup runs on the first call only. Later calls reuse getLAFIDmethod, which
		// stays null if the lookup threw.
		if (!getLAFIDinit)
		{
			getLAFIDinit = true;
			try
			{
				Class<?> cls = Class.forName("com.dormelio.gui.GuiUtils");
				getLAFIDmethod = cls.getMethod("getLAFID", new Class[0]);
			}
			catch (Throwable e)
			{
					getLAFIDmethod = null;
			}
		}
		if (getLAFIDmethod != null)
		{
			try
			{
				// A static method with no arguments is invoked, so the target is null and the
				// argument array is empty.
				return((String)getLAFIDmethod.invoke(null, new Object[0]));
			}
			catch (IllegalAccessException e)
			{
				// drop down and throw UnsupportedOperationException
			}
			catch (InvocationTargetException e)
			{
				// drop down and throw UnsupportedOperationException
			}
		}
		// Reached when the method was not resolved or when invoke threw IllegalAccessException or
		// InvocationTargetException.
		throw new UnsupportedOperationException();
	}

	public static void setApplication(PlatformApp app)
	{
		getInstance().setApplication(app);
	}

	public static void applicationInit()
	{
		getInstance().applicationInit();
	}

	public static String getMimeType(File f)
	{
		return getInstance().getMimeType(f);
	}

	public static String getMimeType(String type)
	{
		return getInstance().getMimeType(type);
	}

	public static String getSuffix(String mimeType)
	{
		return getInstance().getSuffix(mimeType);
	}

	public static File getDefaultDir()
	{
		return getInstance().getDefaultDir();
	}

	public static File getTempDir()
	{
		return getInstance().getTempDir();
	}

	public static File getPreferencesDir()
	{
		return getInstance().getPreferencesDir();
	}

	public static File getLogRelPathRoot()
	{
		return getInstance().getLogRelPathRoot();
	}

	public static String getNativePath(File f)
	{
		return getInstance().getNativePath(f);
	}

	public static String getNativePath(String f)
	{
		return getInstance().getNativePath(f);
	}

	public static String cleanFilename(String filename, boolean isFullPath)
	{
		return getInstance().cleanFilename(filename, isFullPath);
	}

	public static String filterFilename(String filename)
	{
		return getInstance().filterFilename(filename);
	}

	public static String getMemoryStatus()
	{
		return getInstance().getMemoryStatus();
	}
	
	public static String getExtendedMemoryStatus()
	{
		return getInstance().getExtendedMemoryStatus();
	}
	
	public static File findAppByMIME(String MIMEType)
	{
		return getInstance().findAppByMIME(MIMEType);
	}

	public static File findAppByExtension(String extension)
	{
		return getInstance().findAppByExtension(extension);
	}

	public static File findAppByReference(String reference)
	{
		return getInstance().findAppByReference(reference);
	}

	public static boolean launchApp(File app)
	{
		return getInstance().launchApp(app);
	}

	public static boolean launchApp(File app, File doc)
	{
		return getInstance().launchApp(app, doc);
	}

	public static boolean openFile(File f)
	{
		return getInstance().openFile(f);
	}

	public static Object createNativeMutex()
	{
		return getInstance().createNativeMutex();
	}

	public static void disposeNativeMutex(Object mutex)
	{
		getInstance().disposeNativeMutex(mutex);
	}

	public static int lockNativeMutex(Object mutex)
	{
		return getInstance().lockNativeMutex(mutex);
	}

	public static int unlockNativeMutex(Object mutex, int lockID)
	{
		return getInstance().unlockNativeMutex(mutex, lockID);
	}

	/**
	 * Current time in milliseconds as reported by the platform
	 * implementation.
	 * 
	 * @return Current time in milliseconds.
	 */
	public static long currentTimeMillis()
	{
		return getInstance().currentTimeMillis();
	}

	/**
	 * Get the singleton class instance.
	 */
	public static PlatformAPI getInstance()
	{
		// The first check skips locking once the instance exists. The second check, made under the
		// lock, lets only one thread call manufacture. Because the field is volatile, other
		// threads see the object once it is fully built.
		if (instance == null)
		{
			synchronized (Platform.class)
			{
				if (instance == null)
				{
					instance = manufacture();
				}
			}
		}
		return instance;
	}

	private static PlatformAPI manufacture()
	{
		PlatformAPI result = null;

		// manufacture refuses to run while a singleton exists, so a second instance cannot be
		// created.
		if (instance != null)
		{
			if (PlatformDebug.GENERAL.show())
			{
				Debug.message("Platform: singleton already exists.");
			}

			throw new RuntimeException(
				"Attempt to instantiate second Platform instance.");
		}

		try
		{
			String className = encodeName();
			if (PlatformDebug.GENERAL.show())
			{

				Debug.message(
					"Platform: Manufacturing Platform specialization: " +
					className + " for os.name: '" +
					System.getProperty("os.name", "*UNDEFINED*") + "'");
			}
			// ClassNotFoundException, instantiation failures and ClassCastException, which is a
			// RuntimeException, are all caught below and lead to the generic fallback.
			Class<?> theClass = Class.forName(className);
			/*
			 * Instantiate the specific PlatformAPI class we've found.
			 */
			result = (PlatformAPI) theClass.newInstance();
			if (PlatformDebug.GENERAL.show())
			{
				Debug.message(result.getInfo());
				Debug.message(result.getJavaInfo());
			}
		}
		catch (Exception ex)
		{
			/* Instantiate the generic version of PlatformAPI */
			if (PlatformDebug.GENERAL.show())
			{
				Debug.message("Platform: exception during manufacture().");
				Debug.exception(Platform.class, "manufacture", ex, true);
			}
			// Because of this fallback, getInstance always returns a non-null object unless
			// GenericPlatform's own constructor throws.
			result = new GenericPlatform();
		}
		return result;
	}

	private static String encodeName()
	{
		String base = System.getProperty("os.name");
		StringBuffer encoded = new StringBuffer(64);

		// Derives "com.dormelio.platform." from this class's own name, so specializations are
		// resolved in the same package.
		String myPackage = Platform.class.getName();
		int pos = myPackage.lastIndexOf(".");
		// A class in the default package has no dot, so the prefix is empty.
		if (pos < 0)
		{
			myPackage = "";
		}
		else
		{
			myPackage = myPackage.substring(0, pos) + ".";
		}

		// Without os.name, GenericPlatform is chosen directly.
		if (base == null)
		{
			return myPackage + "GenericPlatform";
		}

		// These prefix checks are case-sensitive and run in order; any "Mac..." name, for example,
		// maps to MacOSXPlatform.
		if (base.startsWith("Windows"))
		{
			return myPackage + "WindowsPlatform";
		}

		if (base.startsWith("Mac"))
		{
			return myPackage + "MacOSXPlatform";
		}

		if (base.startsWith("SunOS") ||
				base.startsWith("Linux"))
		{
			return myPackage + "UnixPlatform";
		}

		// Other OS names are cleaned into an identifier. Leading characters are skipped until one
		// can start a Java identifier, and that character is upper-cased; after it, only
		// identifier-part characters are kept. For example, "HP-UX" becomes "HPUX" and "Digital
		// Unix" becomes "DigitalUnix".
		for (int ix = 0; ix < base.length(); ix++)
		{
			char ch = base.charAt(ix);
			if (encoded.length() == 0)
			{
				if (Character.isJavaIdentifierStart(ch))
				{
					if (Character.isLowerCase(ch))
					{
						ch = Character.toUpperCase(ch);
					}
					encoded.append(ch);
				}
			}
			else
			{
				if (Character.isJavaIdentifierPart(ch))
				{
					encoded.append(ch);
				}
			}
		}

		// No usable character was found, for example in "123", so the generic class name is
		// returned instead of the bare name "Platform".
		if (encoded.length() == 0)
		{
			return myPackage + "GenericPlatform";
		}

		// If the encoded class does not exist, Class.forName fails in manufacture and
		// GenericPlatform is used.
		return myPackage + encoded.toString() + "Platform";
	}

}
