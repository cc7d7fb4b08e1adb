package com.dormelio.platform;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**<p>
 * Mac OS version of the API provider.  This class is given control when the
 * VM is operating in pre-OS X environments.
 * </p>
 *
 */
public final class MacOSPlatform
extends MacCommonBase
{

  /**
   * Both methods are static and take no arguments. They stay null when the helper class cannot be
   * loaded, and the memory getters then report -1.
   */
  private Method availHeap;
  private Method appFree;

  private Method findApp;
  private Constructor osTypeConstructor;
  private static boolean hkInit;
  private static Class hkMac;
  private static Object desktopFolderType;

  private static CarbonLock theLock;
  private static File bootVol;

  /**<p>Create a new instance.</p>*/
  public MacOSPlatform()
  {
    availHeap = null;
    appFree = null;

    findApp = null;
    osTypeConstructor = null;

    // Each lookup group fails on its own, so missing memory functions do not disable lookup by
    // creator code, and the reverse.
    try {
      Class memFuncs = Class.forName("com.dormelio.platform." +
        "macos.MacMemoryFunctions");
      availHeap = memFuncs.getDeclaredMethod("getAvailHeapExpansion", null);
      appFree = memFuncs.getDeclaredMethod("getAppFree", null);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    try {
      Class futil = Class.forName("com.apple.mrj.MRJFileUtils");
      Class osType = Class.forName("com.apple.mrj.MRJOSType");

      findApp = futil.getMethod("findApplication",
        new Class[] { osType } );

      osTypeConstructor = osType.getConstructor(
        new Class[] { Integer.TYPE });

    } catch (Exception ex) {
      // Both are cleared together so findAppByCreator never works with one found and the other
      // missing.
      findApp = null;
      osTypeConstructor = null;
      ex.printStackTrace();
    }
  }

  /**<p>Return the constant identifying the operating system, {@link
   * Platform#OS_MAC_CLASSIC}.</p>
   *
   * @return The OS identifier.
   */
  public int getOS()
  {
    return Platform.OS_MAC_CLASSIC;
  }

  /**<p>On Mac OS platforms, the default directory is the system root
   * volume.</p>
   *
   * @return The platform's root directory, as a <code>File</code>.
   */
  public File getDefaultDir()
  {
    return new File(File.separator);
  }

  /**<p>On Mac OS platforms, the JVM typically does not have rules set
   * to deal with temporary file name generation.  It therefore requires
   * an explicit directory to place the files in.  The temporary
   * directory is calculated as follows:
   * <ol>
   * <li>The results of the {@link Platform#getTempDir} method in the
   * generic platform implementation.</li>
   * <li>The localized temporary folder on the system's boot disk, if it
   * exists.</li>
   * <li>The "Temporary Items" folder on the system's boot disk, if it
   * exists; otherwise the localized temporary folder is created.</li>
   * </ol>
   * </p>
   *
   * @return The temporary directory.
   */
  public File getTempDir()
  {
    File result = null;

    // The boot-volume fallbacks are reached only when the generic implementation throws. A normal
    // return from it is always used as is.
    try {
      result = super.getTempDir();
    } catch (Throwable t) {
      t.printStackTrace();

      result = new File(getBootVolume(),
        i18n.getString("MacOSPlatform.tempFolder"));

      if (!result.isDirectory()) {
        File f = new File(getBootVolume(), "Temporary Items");

        if (f.isDirectory()) {
          result = f;
        } else {
          // The result of mkdirs is not checked. The localized path is returned even if it could
          // not be created.
          result.mkdirs();
        }
      }
    }

    return (result);
  }

  /**<p>On Mac OS platforms, the JVM typically does not have rules set
   * to deal with relative logging file name generation.  It therefore
   * requires an explicit directory to place the files in.  The logging
   * directory is the user's desktop folder, looked up through
   * <code>MRJFileUtils.kDesktopFolderType</code>.</p>
   *
   * @return The relative path root (or <code>null</code> if one could
   * not be located).
   */
  public File getLogRelPathRoot()
  {
    // The field value is cached in a static. A failed lookup leaves it null, so the next call
    // tries again.
    if (desktopFolderType == null) {
      try {
        Class fileUtils = Class.forName("com.apple.mrj.MRJFileUtils");
        desktopFolderType = fileUtils.getField("kDesktopFolderType").get(null);
      } catch (Throwable t) {
        t.printStackTrace();
        desktopFolderType = null;
        return (null);
      }
    }

    return (findMacFolder(desktopFolderType));
  }

  /**<p>On Macintosh systems, the amount of available memory listed
   * includes considerations as to the amount free for the
   * application's memory partition as well as the largest contiguous
   * block available for additional heap space.</p>
   *
   * @return The memory status.
   */
  public String getMemoryStatus()
  {
    // Each figure is -1 when its helper method is unavailable or its call fails.
    return (super.getMemoryStatus() + ' ' +
      i18n.getString("Platform.macMemoryDisplay",
      getAvailHeapExpansion(), getAppFree()));
  }

  // Internal Methods

  // Walks up from java.home; the boot volume is the directory just below
  // the file system root.
  private static File getBootVolume()
  {
    // Once found, the boot volume is cached for the life of the VM.
    if (bootVol != null) {
      return (bootVol);
    }

    String jHome = System.getProperty("java.home");
    File result = null;
    File f;

    // For a java.home of "/a/b/c" the loop visits /a/b/c, /a/b, /a and "/" and returns /a, the
    // last directory before the parent becomes null. An unset java.home, or one that is itself a
    // root, reaches the throw.
    while (jHome != null) {
      f = new File(jHome);

      jHome = f.getParent();

      if ((jHome == null) && (result != null)) {
        bootVol = result;
        return (result);
      }

      result = f;
    }

    throw new RuntimeException("Error locating boot volume");
  }

  private Long getAvailHeapExpansion()
  {
    if (availHeap != null) {
      try {
        return ((Long)availHeap.invoke(null, null));
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    return (new Long(-1));
  }

  private Long getAppFree()
  {
    if (appFree != null) {
      try {
        return ((Long)appFree.invoke(null, null));
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    return (new Long(-1));
  }

  /**<p>On Classic Mac OS, applications are located by creator code
   * through <code>MRJFileUtils.findApplication</code>.</p>
   *
   * @param creator The requested application's creator code.
   *
   * @return The file corresponding to the requested application.
   */
  protected File findAppByCreator(int creator)
  {
    if ((osTypeConstructor == null) || (findApp == null)) {
      return (null);
    }

    Object result = null;

    try {
      Object type = osTypeConstructor.newInstance(
        new Object[] { new Integer(creator) });
      result = findApp.invoke(null, new Object[] { type });
    } catch (Exception ex) {
      result = null;

      // A FileNotFoundException from findApplication means no application has that creator code.
      // It returns null without a stack trace, unlike other failures.
      if (ex instanceof InvocationTargetException) {
        Throwable t = ((InvocationTargetException)ex).getTargetException();

        if (t instanceof FileNotFoundException) {
          return (null);
        }
      }

      ex.printStackTrace();
    }

    // Any other result, including null, is reported as no application found.
    if (result instanceof File) {
      return ((File)result);
    } else {
      return (null);
    }
  }

  // CarbonLock -------------------------------------------------------------

  public CarbonLock getCarbonLockInstance()
  {
    // One lock is shared through a static field and created on the first request.
    if (theLock == null) {
      theLock = new ClassicCarbonLock();
    }

    return (theLock);
  }

  /**
   * Runs each operation while holding the Toolbox LOCK object, so toolbox calls are serialized.
   */
  public static final class ClassicCarbonLock
  extends CarbonLock
  {
    private static Object classicMonitor = null;

    private static final String CLASSIC_TOOLBOX =
      "com.apple.mrj.macos.toolbox.Toolbox";
    private static final String CLASSIC_LOCK = "LOCK";

    public ClassicCarbonLock()
    {
      // The monitor is static and shared by every instance. When the Toolbox class or field is
      // missing, a private object is used, and only callers of this class are serialized against
      // each other.
      if (classicMonitor == null) {
        try {
          Class cls = Class.forName(CLASSIC_TOOLBOX);
          classicMonitor = cls.getField(CLASSIC_LOCK).get(null);
        } catch (Exception ex) {
          ex.printStackTrace();
          classicMonitor = new Object();
        }
      }
    }

    public void runCarbon(Runnable operation)
    {
      try {
        synchronized (classicMonitor) {
          operation.run();
        }
      } catch (Throwable e) {
        throw e;
      }
    }

    public String toString()
    {
      return ("ClassicCarbonLock " + hashCode() + " monitor=" +
        classicMonitor.toString());
    }
  }

}
