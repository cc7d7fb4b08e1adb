package com.dormelio.platform;

import com.dormelio.utility.ProcessUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

/**<p>
 * Mac OS X version of the API provider.  This class is given control when the
 * VM is operating in an OS X environment.
 * </p>
 *
 */
public final class MacOSXPlatform
extends MacCommonBase
{

  private static CarbonLock theLock;
  private static String bootDisk;
  private static boolean hkInit;
  private static Class hkMac;
  private static final String VOLUMES_DIR =
    i18n.getString("MacOSXPlatform.volumesDir") + ":";

  private AppLookupAPI launchServices;

  /**<p>Create a new instance.</p>*/
  public MacOSXPlatform()
  {
    launchServices = null;

    // On any failure launchServices stays null, and every lookup method then returns null.
    try {
      Class lsc = Class.forName("com.dormelio.platform." +
        "macos.LaunchServicesJNI");
      launchServices = (AppLookupAPI)lsc.newInstance();
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**<p>Return the constant identifying the operating system, {@link
   * Platform#OS_MAC_OS_X}.</p>
   *
   * @return The OS identifier.
   */
  public int getOS()
  {
    return (Platform.OS_MAC_OS_X);
  }

  /**<p>This method asks the Mac OS, through <tt>osascript</tt>, for the
   * native path of a file.  Directory paths end with a colon.</p>
   *
   * @param path The path to convert.
   *
   * @return The native path string.
   */
  public String getNativePath(File path)
  {
    StringBuffer result = new StringBuffer(256);
    StringBuffer error = null;

    // Escape the path so it stays a single AppleScript string literal.
    String quoted = path.getAbsolutePath().replace("\\", "\\\\").replace("\"", "\\\"");

    // Backslashes are escaped before quotes. The reverse order would double the backslash added
    // for each quote. For example, a"b becomes a\"b.
    String[] cmd = { "osascript", "-e", "set mypath to \"" +
      quoted + "\"", "-e", "return POSIX file mypath as string" };

    try {
      ProcessUtils.getProcessOutput(Runtime.getRuntime().exec(cmd), result, error, 0);
    } catch (IOException iox) {
      iox.printStackTrace();
    }

    // Trailing whitespace, such as the final line break of the command output, is removed. After
    // an IOException the buffer is empty and an empty string is returned.
    int trimLen = result.length();

    while ((trimLen > 0) && Character.isWhitespace(result.charAt(trimLen-1))) {
      trimLen--;
    }

    result.setLength(trimLen);

    // An empty result gets no colon, so failure still yields an empty string.
    if (path.isDirectory()) {
      if ((result.length() > 0) && (result.charAt(result.length() - 1) != ':')) {
        result.append(':');
      }
    }

    return (result.toString());
  }

  /**<p>The Mac OS version of this method uses the MIME type lookup method
   * to find the preferred file extension for this type.  If the type is
   * known, that extension is passed to
   * {@link #findAppByExtension(java.lang.String)} to do the actual lookup.
   * </p>
   *
   * @param mimeType MIME type string to search for.
   *
   * @return The default application file.
   */
  public File findAppByMIME(String mimeType)
  {
    String mimeExt = getExtensionFromMimeInternal(mimeType);

    // A null or empty extension returns null without querying launch services.
    if ((mimeExt == null) || (mimeExt.length() < 1)) {
      return (null);
    }

    return (findAppByExtension(mimeExt));
  }

  /**<p>Find the file that handles the specified file extension.</p>
   *
   * @param extension The extension to search for.
   *
   * @return The default application file, or <code>null</code> if the
   * lookup service is unavailable.
   */
  public File findAppByExtension(String extension)
  {
    if (launchServices == null) {
      return (null);
    }

    return (launchServices.findAppByExtension(extension));
  }

  /**<p>Find an application by its bundle identifier, such as
   * <tt>com.microsoft.Powerpoint</tt>, by asking the Mac OS through
   * <tt>osascript</tt> for the path of the application with that id.</p>
   *
   * @param bundleId The bundle identifier to search for.
   *
   * @return The application bundle, or <code>null</code> if none is found
   * or the platform is not a Mac.
   */
  public static File findAppByBundle(String bundleId)
  {
    if (getInstance() == null) {
      return (null);
    }

    StringBuffer result = new StringBuffer(256);
    String quoted = bundleId.replace("\\", "\\\\").replace("\"", "\\\"");
    String[] cmd = { "osascript", "-e",
      "return POSIX path of (path to application id \"" + quoted + "\")" };

    try {
      if (ProcessUtils.getProcessOutput(Runtime.getRuntime().exec(cmd), result, null, 0) != 0) {
        return (null);
      }
    } catch (IOException iox) {
      iox.printStackTrace();
      return (null);
    }

    String path = result.toString().trim();

    return ((path.length() > 0) ? new File(path) : null);
  }

  // Internal Methods

  /**<p>Looks up an application by creator code through the
   * <code>findAppByCreator</code> method of the launch services
   * lookup object, called reflectively.</p>
   *
   * @param creator The requested application's creator code.
   *
   * @return The file corresponding to the requested application.
   */
  protected File findAppByCreator(int creator)
  {
    if (launchServices == null) {
      return (null);
    }

    Object result = null;
    Class lsc = launchServices.getClass();
    Method m;

    // The method is looked up by name on the runtime class. A missing method or any failure of the
    // call yields null.
    try {
      m = lsc.getMethod("findAppByCreator", new Class[] { Integer.TYPE });
      result = m.invoke(launchServices, new Object[] { new Integer(creator) });
    } catch (Exception ex) {
      result = null;
      ex.printStackTrace();
    }

    if (result instanceof File) {
      return ((File)result);
    } else {
      return (null);
    }
  }

  // CarbonLock -------------------------------------------------------------

  static final class CarbonLockException extends Exception
  {
    CarbonLockException(String msg) { super(msg); }
  }

  public static final class OSXCarbonLock
  extends CarbonLock
  {
    private static Method osxAcquire = null;
    private static Method osxRelease = null;

    private static Object semaphore = null;
    private static final Class[] VOID_PARAMS = new Class[0];

    private static final String OSX_CARBON_LOCK =
      "com.apple.mrj.macos.carbon.CarbonLock";

    public OSXCarbonLock()
    {
      if (osxAcquire == null || osxRelease == null) {
        if (semaphore == null) {
          try {
            Class cls = Class.forName(OSX_CARBON_LOCK);
            osxAcquire = cls.getDeclaredMethod("acquire", VOID_PARAMS);
            osxRelease = cls.getDeclaredMethod("release", VOID_PARAMS);
          } catch (Throwable ex) {
            semaphore = new Object();
            osxAcquire = null;
            osxRelease = null;
          }
        }
      }
    }

    public void runCarbon(Runnable operation)
    {
      // If acquire fails, the operation does not run and release is not called.
      if (osxAcquire != null) {
        try {
          osxAcquire.invoke(null, null);
        } catch (Exception ex) {
          throw new RuntimeException("Error acquiring CarbonLock: " + ex);
        }
      }

      // When a semaphore is set, it serializes operations in addition to any native lock.
      try {
        if (semaphore != null) {
          synchronized (semaphore) {
            operation.run();
          }
        } else {
          operation.run();
        }
      } finally {
        // Release is attempted whenever acquire is available, even if the operation threw.
        if (osxAcquire != null) {
          try {
            osxRelease.invoke(null, null);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    }

    public String toString()
    {
      return ("OSXCarbonLock " + hashCode() + " acquire=" +
        osxAcquire + ",release=" + osxRelease);
    }
  }

  public CarbonLock getCarbonLockInstance()
  {
    if (theLock == null) {
      theLock = new OSXCarbonLock();
    }

    return (theLock);
  }

}
