package com.dormelio.platform;

import com.dormelio.utility.I18n;

import java.io.File;

/**<p>
 * Base class for platform identification and initialization.  The intent
 * of this interface is to associate some common operations that are
 * sensitive to different results on different operating systems.  The
 * Platform class itself is an abstract static singleton class that attempts
 * to manufacture instances of subclasses that are qualified for the
 * correct operating system.
 * </p>
 *
 */
public abstract class Platform
{

  private static String myPackage =
    "com.dormelio.platform";

  /**
   * This must stay declared above instance. Static fields initialize in textual order, and
   * encodeName reads i18n during manufacture. Declared below, i18n would be null there, the
   * NullPointerException would be caught, and GenericPlatform would be chosen on every OS.
   */
  protected static final I18n i18n =
    new I18n(Platform.class);

  /** Identifier for an unknown or unnamed platform. */
  public static final int GENERIC = 0;

  /** Identifier for a Windows-based operating system. */
  public static final int PLATFORM_WINDOWS = 1;

  /** Identifier for a Mac-based operating system. */
  public static final int PLATFORM_MACINTOSH = 2;

  /** Identifier for a UNIX-based operating system. */
  public static final int PLATFORM_UNIX = 3;

  /** Identifier for an Intel based platform architecture. */
  public static final int ARCH_INTELx86 = 101;

  /** Identifier for a PowerPC based platform architecture. */
  public static final int ARCH_POWERPC = 102;

  /** Identifier for a SPARC based platform architecture. */
  public static final int ARCH_SPARC = 103;

  /** Identifier for a pre-OS X Macintosh class. */
  public static final int OS_MAC_CLASSIC = 201;

  /** Identifier for an OS X Macintosh class. */
  public static final int OS_MAC_OS_X = 202;

  /** Identifier for a Windows 95 class. */
  public static final int OS_WINDOWS_95 = 203;

  /** Identifier for a Windows 98 class. */
  public static final int OS_WINDOWS_98 = 204;

  /** Identifier for a Windows Me class. */
  public static final int OS_WINDOWS_ME = 205;

  /** Identifier for a Windows NT class. */
  public static final int OS_WINDOWS_NT = 206;

  /** Identifier for a Windows 2000 class. */
  public static final int OS_WINDOWS_2K = 207;

  /** Identifier for a Windows XP class. */
  public static final int OS_WINDOWS_XP = 208;

  /** Identifier for a Solaris class. */
  public static final int OS_SOLARIS = 209;

  /** Identifier for a Linux class. */
  public static final int OS_LINUX = 210;

  /**
   * Created once when the class loads. Every static method below delegates to this object.
   */
  private static PlatformAPI instance = manufacture();

  // Methods

  /**<p>Return a constant identifying the platform family.</p>
   *
   * @return One of {@link #GENERIC}, {@link #PLATFORM_WINDOWS},
   * {@link #PLATFORM_MACINTOSH}, or {@link #PLATFORM_UNIX}.
   */
  public static int getPlatform()
  {
    return (instance.getPlatform());
  }

  /**<p>Return the platform family name.</p>
   *
   * @return The platform name.
   */
  public static String getPlatformName()
  {
    return (getPlatformName(instance.getPlatform()));
  }

  /**<p>Return a constant identifying the platform architecture.</p>
   *
   * @return One of {@link #ARCH_INTELx86}, {@link #ARCH_POWERPC},
   * {@link #ARCH_SPARC}, or {@link #GENERIC}.
   */
  public static int getArch()
  {
    return (instance.getArch());
  }

  /**<p>Returns whether the VM is 64 bit addressable, or if it is
   * limited to 32 bits.</p>
   *
   * @return The 64 bit addressability of the current VM instance.
   */
  public static boolean is64BitAddressable()
  {
    return (instance.is64BitAddressable());
  }

  /**<p>Return the platform architecture name.</p>
   *
   * @return The architecture name.
   */
  public static String getArchName()
  {
    return (getArchName(instance.getArch()));
  }

  /**<p>Return the constant identifying the operating system.</p>
   *
   * @return One of {@link #OS_MAC_CLASSIC}, {@link #OS_MAC_OS_X},
   * {@link #OS_WINDOWS_95}, {@link #OS_WINDOWS_98}, {@link #OS_WINDOWS_ME},
   * {@link #OS_WINDOWS_NT}, {@link #OS_WINDOWS_2K}, {@link #OS_WINDOWS_XP},
   * {@link #OS_SOLARIS}, {@link #OS_LINUX}, or {@link #GENERIC}.
   */
  public static int getOS()
  {
    return (instance.getOS());
  }

  /**<p>Return the OS name.</p>
   *
   * @return The OS name.
   */
  public static String getOSName()
  {
    return (getOSName(instance.getOS()));
  }

  /**<p>Return the major OS version number.</p>
   *
   * @return The major version number.
   */
  public static int getVersion()
  {
    return (instance.getVersion());
  }

  /**<p>Return the OS release number.</p>
   *
   * @return The release number.
   */
  public static int getRelease()
  {
    return (instance.getRelease());
  }

  /**<p>Return the OS bugfix number.</p>
   *
   * @return The bugfix number.
   */
  public static int getBugfix()
  {
    return (instance.getBugfix());
  }

  /**<p>Return the OS patch number string.</p>
   *
   * @return The patch number (may be <code>null</code>).
   */
  public static String getPatch()
  {
    return (instance.getPatch());
  }

  /**<p>Return the complete OS version string.</p>
   *
   * @return The OS version string.
   */
  public static String getVersionString()
  {
    return (instance.getVersionString());
  }

  /**<p>Return basic information about the host environment.</p>
   *
   * @return Information about the host environment.
   */
  public static String getInfo()
  {
    return (instance.getInfo());
  }

  /**<p>Return detailed information about the Java environment.</p>
   *
   * @return Information about the Java environment.
   */
  public static String getJavaInfo()
  {
    return (instance.getJavaInfo());
  }

  public static boolean checkJavaVersion(String vs)
  {
    return (VersionSupport.matchVersion(
      System.getProperty("java.version"), vs));
  }

  public static boolean checkJREVersion(String vs)
  {
    // Falls back to "1.1.8" when java.runtime.version is not set.
    return (VersionSupport.matchVersion(
      System.getProperty("java.runtime.version", "1.1.8"), vs));
  }

  /**<p>Set the application for a platform.</p>
   *
   * @param app The application instance.
   */
  public static void setApplication(PlatformApp app)
  {
    instance.setApplication(app);
  }

  /**<p>Perform all the special initialization in Java needed to get the
   * resources ready for use.</p>
   */
  public static void applicationInit()
  {
    instance.applicationInit();
  }

  /**<p>Return the MIME type string for a file.</p>
   *
   * @param f File to search for.
   *
   * @return The MIME type string for the file.
   */
  public static String getMimeType(File f)
  {
    return (instance.getMimeType(f));
  }

  /**<p>Return the MIME type string for named file.  This is the MIME
   * type registered in the platform registry.</p>
   *
   * @param fname File name to search for.
   *
   * @return The MIME type string for the file (or <code>null</code> if one
   * could not be found).
   */
  public static String getMimeType(String fname)
  {
    return (instance.getMimeType(fname));
  }

  /**<p>Return the default directory for a platform.</p>
   *
   * @return The default directory.
   */
  public static File getDefaultDir()
  {
    return (instance.getDefaultDir());
  }

  /**<p>Return the default temporary directory for a platform.</p>
   *
   * @return The default temporary path.
   */
  public static File getTempDir()
  {
    return (instance.getTempDir());
  }

  /**<p>Return the path root used to generate relative paths in the logging
   * infrastructure.</p>
   *
   * @return The logging root path.
   */
  public static File getLogRelPathRoot()
  {
    return (instance.getLogRelPathRoot());
  }

  /**<p>Parse the fully qualified name of a file or directory into its native
   * form.  This method attempts to generate a pathname that works across
   * machines and <i>should not</i> be used to display file names to the user.
   * </p>
   *
   * @param path The name of a file or directory.
   *
   * @return The full OS naming convention of the name.
   */
  public static String getNativePath(File path)
  {
    return (instance.getNativePath(path));
  }

  /**<p>Parse the fully qualified name of a file or directory in URI form into
   * its native form.  This method attempts to generate a pathname that works
   * across machines and <i>should not</i> be used to display file names to the
   * user.</p>
   *
   * @param path The name of a file or directory in URI form.
   *
   * @return The full OS naming convention of the name.
   */
  public static String getNativePath(String path)
  {
    return (instance.getNativePath(path));
  }

  /**<p>Return a short string describing the amount of memory used by the
   * Java runtime and the amount available.  This data will be platform
   * dependent.</p>
   *
   * @return Status string describing memory used by the Java runtime.
   */
  public static String getMemoryStatus()
  {
    return (instance.getMemoryStatus());
  }

  /**<p>Find the default application for a MIME type.  If the MIME type is
   * unknown, the return value of this method may be <code>null</code>.</p>
   *
   * @param mimeType MIME type string to search for.
   *
   * @return The default application file.
   */
  public static File findAppByMIME(String mimeType)
  {
    return (instance.findAppByMIME(mimeType));
  }

  /**<p>Find the file that handles the specified file extension.</p>
   *
   * @param extension The extension to search for.
   *
   * @return The default application file.
   */
  public static File findAppByExtension(String extension)
  {
    return (instance.findAppByExtension(extension));
  }

  /**<p>Return the platform instance.</p>
   *
   * @return A <code>Platform</code> instance for this platform if one was
   * found.
   */
  public static PlatformAPI getInstance()
  {
    return (instance);
  }

  // Internal Methods

  private static PlatformAPI manufacture()
  {
    PlatformAPI result = null;

    // manufacture runs from the initializer of instance while instance is still null, so this
    // check only throws on a later call.
    if (instance != null) {
      throw new RuntimeException("Attempt to instantiate " +
        "second Platform instance.");
    }

    // The class name is derived from os.name. Any exception from loading, casting or constructing
    // it, including a missing class for an unrecognized OS, falls back to GenericPlatform. The
    // chosen class needs a public no-argument constructor.
    try {
      String className = encodeName();
      Class cls = Class.forName(className);

      result = (PlatformAPI)cls.newInstance();
    } catch (Exception ex) {
      result = new GenericPlatform();
    }

    return (result);
  }

  private static String encodeName()
  {
    String base = System.getProperty("os.name");
    StringBuffer encoded = new StringBuffer(64);

    // The package prefix comes from this class's own name, so platform classes must live in the
    // same package as Platform.
    String myPackage = Platform.class.getName();
    int pos = myPackage.lastIndexOf(".");

    if (pos < 0) {
      myPackage = "";
    } else {
      myPackage = myPackage.substring(0, pos);
    }

    // A missing os.name selects the generic platform.
    if (base == null) {
      return (myPackage + ".GenericPlatform");
    }

    // Any OS name with the Windows prefix maps to WindowsPlatform.
    if (base.startsWith(Platform.i18n.getString("Platform.windowsPrefix"))) {
      return (myPackage + ".WindowsPlatform");
    }

    char ch;

    // Characters before the first identifier-start character, and all non-identifier characters
    // such as spaces, are dropped. The first kept letter is upper-cased. "Mac OS X" gives
    // MacOSXPlatform, "Mac OS" gives MacOSPlatform, and "linux" gives LinuxPlatform.
    for (int ix = 0; ix < base.length(); ix++) {
      ch = base.charAt(ix);

      if (encoded.length() == 0) {
        if (Character.isJavaIdentifierStart(ch)) {
          if (Character.isLowerCase(ch)) {
            ch = Character.toUpperCase(ch);
          }

          encoded.append(ch);
        }
      } else {
        if (Character.isJavaIdentifierPart(ch)) {
          encoded.append(ch);
        }
      }
    }

    // A name with no usable characters selects the generic platform.
    if (encoded.length() == 0) {
      return (myPackage + ".GenericPlatform");
    }

    return (myPackage + "." + encoded.toString() + "Platform");
  }

  /**<p>Return the platform family name.</p>
   *
   * @param plat The desired platform.
   *
   * @return The platform name.
   */
  protected static String getPlatformName(int plat)
  {
    String result = null;

    // Unrecognized values, including GENERIC, map to the generic platform name.
    switch (plat) {
      case PLATFORM_WINDOWS:
        result = i18n.getString("Platform.winPlatformName");
        break;
      case PLATFORM_MACINTOSH:
        result = i18n.getString("Platform.macPlatformName");
        break;
      case PLATFORM_UNIX:
        result = i18n.getString("Platform.unixPlatformName");
        break;
      default:
        result = i18n.getString("Platform.genericPlatformName");
        break;
    }

    return (result);
  }

  /**<p>Return the platform architecture name.</p>
   *
   * @param arch The desired architecture.
   *
   * @return The architecture name.
   */
  protected static String getArchName(int arch)
  {
    String result = null;

    // Unrecognized values, including GENERIC, map to the generic architecture name.
    switch (arch) {
      case ARCH_INTELx86:
        result = i18n.getString("Platform.x86ArchName");
        break;
      case ARCH_POWERPC:
        result = i18n.getString("Platform.ppcArchName");
        break;
      case ARCH_SPARC:
        result = i18n.getString("Platform.sparcArchName");
        break;
      default:
        result = i18n.getString("Platform.genericArchName");
        break;
    }

    return (result);
  }

  /**<p>Return the OS name.</p>
   *
   * @param os The desired OS.
   *
   * @return The OS name.
   */
  protected static String getOSName(int os)
  {
    String result = null;

    // Unrecognized values, including GENERIC, map to the generic OS name.
    switch (os) {
      case OS_MAC_CLASSIC:
        result = i18n.getString("Platform.macClassicOS");
        break;
      case OS_MAC_OS_X:
        result = i18n.getString("Platform.macXOS");
        break;
      case OS_WINDOWS_95:
        result = i18n.getString("Platform.win95OS");
        break;
      case OS_WINDOWS_98:
        result = i18n.getString("Platform.win98OS");
        break;
      case OS_WINDOWS_ME:
        result = i18n.getString("Platform.winMEOS");
        break;
      case OS_WINDOWS_NT:
        result = i18n.getString("Platform.winNTOS");
        break;
      case OS_WINDOWS_2K:
        result = i18n.getString("Platform.win2KOS");
        break;
      case OS_WINDOWS_XP:
        result = i18n.getString("Platform.winXPOS");
        break;
      case OS_SOLARIS:
        result = i18n.getString("Platform.solarisOS");
        break;
      case OS_LINUX:
        result = i18n.getString("Platform.linuxOS");
        break;
      default:
        result = i18n.getString("Platform.genericOS");
        break;
    }

    return (result);
  }

}
