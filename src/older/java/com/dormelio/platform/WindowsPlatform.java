package com.dormelio.platform;

import java.io.File;

/**<p>
 * Windows version of the API provider.
 * </p>
 *
 */
public final class WindowsPlatform
extends GenericPlatform
{

  private static final String LOOKUP_API =
    "com.dormelio.platform.windows.WinAppLookup";

  private int winOS;

  private static Class hkWin;
  private static boolean hkInit;
  /**
   * This is shared by all instances and reassigned by each constructor call. It is null when the
   * lookup class cannot be loaded or constructed.
   */
  private static AppLookupAPI lookup;

  /**<p>Create a new instance.</p>*/
  public WindowsPlatform()
  {
    winOS = 0;

    String name = System.getProperty("os.name");

    // The NT prefix is tested first, then each key as a substring, and the first match wins.
    // Reordering changes which identifier a name receives.
    if (name.startsWith(i18n.getString("WinPlatform.winNTPrefix"))) {
      winOS = OS_WINDOWS_NT;
    } else if (name.indexOf(i18n.getString("WinPlatform.win95Key")) != -1) {
      winOS = OS_WINDOWS_95;
    } else if (name.indexOf(i18n.getString("WinPlatform.win98Key")) != -1) {
      winOS = OS_WINDOWS_98;
    } else if (name.indexOf(i18n.getString("WinPlatform.winMEKey")) != -1) {
      winOS = OS_WINDOWS_ME;
    } else if (name.indexOf(i18n.getString("WinPlatform.win2KKey")) != -1) {
      winOS = OS_WINDOWS_2K;
    } else if (name.indexOf(i18n.getString("WinPlatform.winXPKey")) != -1) {
      winOS = OS_WINDOWS_XP;
    } else {
      winOS = GENERIC;
    }

    // An NT-prefixed name is refined by the major version from the superclass: version 5 maps to
    // Windows 2000 and version 6 to Windows XP.
    if ((winOS == OS_WINDOWS_NT) && (version == 5)) {
      winOS = OS_WINDOWS_2K;
    }

    if ((winOS == OS_WINDOWS_NT) && (version == 6)) {
      winOS = OS_WINDOWS_XP;
    }

    try {
      Class cls = Class.forName(LOOKUP_API);
      lookup = (AppLookupAPI)cls.newInstance();
    } catch (Throwable t) {
      lookup = null;
    }
  }

  /**<p>Return the constant identifying this platform family, {@link
   * Platform#PLATFORM_WINDOWS}.</p>
   *
   * @return The platform identifier.
   */
  public int getPlatform()
  {
    return (Platform.PLATFORM_WINDOWS);
  }

  /**<p>Return the constant identifying the operating system.</p>
   *
   * @return One of {@link Platform#OS_WINDOWS_95}, {@link Platform#OS_WINDOWS_98},
   * {@link Platform#OS_WINDOWS_ME}, {@link Platform#OS_WINDOWS_NT},
   * {@link Platform#OS_WINDOWS_2K}, {@link Platform#OS_WINDOWS_XP},
   * or {@link Platform#GENERIC}.
   */
  public int getOS()
  {
    return (winOS);
  }

  /**<p>Return the constant identifying the platform architecture.</p>
   *
   * @return {@link Platform#ARCH_INTELx86}.
   */
  public int getArch()
  {
    return (Platform.ARCH_INTELx86);
  }

  public File nativeLibDir()
  {
    return (null);
  }

  public File getLogRelPathRoot()
  {
    // Resolving the empty path gives the absolute working directory, so relative log paths start
    // where the VM was launched.
    return (new File(new File("").getAbsolutePath()));
  }

  public File findAppByMIME(String mimeType)
  {
    // An unknown MIME type passes whatever the extension helper returns, possibly null, straight
    // to the lookup.
    return (findAppByExtension(getExtensionFromMimeInternal(mimeType)));
  }

  /**<p>Uses native method to qualify default application by extension.</p>
   *
   * @param extension The file extension to find.
   *
   * @return The default application associated with the extension.
   */
  public File findAppByExtension(String extension)
  {
    if (lookup != null) {
      return (lookup.findAppByExtension(extension));
    } else {
      return (null);
    }
  }

}
