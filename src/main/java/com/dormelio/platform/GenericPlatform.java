package com.dormelio.platform;

import com.dormelio.util.Debug;
import com.dormelio.util.I18nText;
import com.dormelio.util.io.FileSysUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.StringTokenizer;

public class GenericPlatform
  implements PlatformAPI
{
  /**
   * Table to map extension to MIME type.
   */
  private static HashMap ExtToMime = new HashMap();

  /**
   * Table to map MIME type to extension.
   */
  private static HashMap MimeToExt = new HashMap();

  /**
   * used to init hashtables to map extension to MIME type and vice versa.
   */
  private static void extMap(String ext, String mime)
  {
    // Keys are stored as given, in lowercase, and getMimeTypeInternal lowercases its lookup to
    // match. A repeated extension keeps only the MIME type from the last call.
    ExtToMime.put(ext, mime);
    // When several extensions share a MIME type, the last one registered becomes the reverse
    // answer. For example, image/jpeg gives "jpg", video/mpeg gives "mpg", and
    // audio/x-pn-realaudio gives "rm" rather than "ram".
    MimeToExt.put(mime, ext);
  }

  private Runtime runtime = Runtime.getRuntime();
  /**
   * the current internationization object
   */
  protected final I18nText i18n = new I18nText(this);
  /**
   * the  platform
   */
  protected int platform = 0;
  /**
   * the Operating System
   */
  protected int opSystem = 0;
  /**
   * major version of OS
   */
  protected int version = 0;
  /**
   * minor version of OS
   */
  protected int release = 0;
  /**
   * bug fix level
   */
  protected int bugfix = 0;
  /**
   * true if bugfix is set
   */
  protected boolean hasBugFix = false;
  /**
   * textual version of patch level, if present
   */
  protected String patchLevel = null;
  /**
   * the architecture we run on
   */
  protected int arch = 0;
  /**
   * true if 64-bit addressable
   */
  protected boolean addressable64 = false;
  /**
   * detailed platform information, if available
   */
  protected String details = "";
  /**
   * Application object, if one is defined
   */
  protected PlatformApp application = null;

  static {
    // populate the extension to MIME-type maps
    extMap("apf", "image/apf");
    // Later calls overwrite earlier ones in both maps, so order matters here. After these four
    // lines, both "asf" and "asx" map to video/x-ms-asf-plugin, video/x-ms-asf maps back to "asx",
    // and the plugin type maps back to "asf".
    extMap("asf", "video/x-ms-asf");
    extMap("asx", "video/x-ms-asf");
    extMap("asx", "video/x-ms-asf-plugin");
    extMap("asf", "video/x-ms-asf-plugin");
    extMap("avi", "video/x-msvideo");
    extMap("bmp", "image/bmp");
    extMap("cur", "image/cur");
    extMap("gif", "image/gif");
    extMap("ico", "image/ico");
    extMap("jpeg", "image/jpeg");
    extMap("jpg", "image/jpeg");
    extMap("mov", "video/quicktime");
    extMap("m4a", "audio/x-m4a");
    extMap("m4b", "audio/x-m4b");
    extMap("m4v", "video/x-m4v");
    extMap("mpe", "video/mpeg");
    extMap("mpeg", "video/mpeg");
    extMap("mpega", "audio/mpeg");
    extMap("mpg", "video/mpeg");
    extMap("mpga", "audio/mpeg");
    extMap("mp2", "audio/mpeg");
    extMap("mp3", "audio/mpeg");
    extMap("mp4", "video/mp4");
    extMap("odp", "application/vnd.sun.xml.impress");
    extMap("pcx", "image/pcx");
    extMap("pct", "image/pict");
    extMap("pict", "image/pict");
    extMap("png", "image/png");
    extMap("psd", "image/psd");
    extMap("qt", "video/quicktime");
    extMap("ra", "audio/x-realaudio");
    extMap("ram", "audio/x-pn-realaudio");
    extMap("rm", "application/vnd.rn-realmedia");
    extMap("rm", "audio/x-pn-realaudio");
    extMap("rpm", "audio/x-pn-realaudio-plugin");
    extMap("swf", "application/x-shockwave-flash");
    extMap("tga", "image/targa");
    extMap("tif", "image/tiff");
    extMap("tiff", "image/tiff");
    extMap("ppt", "application/x-ms-powerpoint");
    extMap("ppts", "application/x-ms-powerpoint");
    extMap("pptx", "application/x-ms-powerpoint");
    extMap("sxi", "application/vnd.sun.xml.impress");
    extMap("wav", "audio/x-wav");
    extMap("wma", "audio/x-ms-wma");
    extMap("wmv", "video/x-ms-wmv");
  }

  /**
   * Default initialization.
   */
  public GenericPlatform()
  {
    String info = System.getProperty("os.version");

    if (info != null) {
      // '-' and '_' count as separators. For example, "2.6.32-5-amd64" gives version 2, release 6,
      // bugfix 32, and "5.10" gives 5 and 10 with no bugfix.
      StringTokenizer parser = new StringTokenizer(info, ".-_,: ");

      if (parser.hasMoreTokens()) {
        String val = parser.nextToken();

        try {
          // A token that is not a number still gets used up and leaves 0, so later fields keep
          // their positions.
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
          // hasBugFix is set only once a third numeric token parses. This is what decides whether
          // getVersionString prints the bugfix.
          bugfix = Integer.parseInt(val);
          hasBugFix = true;
        } catch (NumberFormatException ex) {
          bugfix = 0;
        }
      }
    }

    /**
     * if the version string didn't have a bugfix level,
     * see if the patch level has a number in it we can use
     */
    String level = System.getProperty("sun.os.patch.level");

    // Empty and "unknown" patch levels are ignored, so patchLevel stays null and nothing gets
    // appended to the version string.
    if (level != null && !"".equals(level) && !"unknown".equalsIgnoreCase(level)) {
      patchLevel = level;

      // This runs only when os.version gave no bugfix. The first whitespace-separated numeric
      // token wins. For example, "Service Pack 2" gives bugfix 2, but hasBugFix stays false.
      if (!hasBugFix && bugfix == 0) {
        StringTokenizer patchParser = new StringTokenizer(level);

        while (patchParser.hasMoreTokens()) {
          String val = patchParser.nextToken();

          try {
            int levelVal = Integer.parseInt(val);

            bugfix = levelVal;
            break;
          } catch (Throwable t) {
          }
        }
      }
    }

    info = System.getProperty("os.name");

    // Only SunOS and Linux are recognized here. Any other name leaves platform and opSystem at 0,
    // which the name lookups map to the generic strings.
    if (info.equalsIgnoreCase("SunOS")) {
      platform = 3; // Unix

      // A SunOS major version below 5 keeps opSystem 0 while platform is still Unix.
      if (version >= 5) {
        opSystem = 210; // Solaris
      }
    } else if (info.equalsIgnoreCase("Linux")) {
      platform = 3; // Unix
      opSystem = 211; // Linux
    }

    // The value is lowercased first because the sparc test uses a case-sensitive startsWith.
    // "sparcv9", for example, gives SPARC.
    info = System.getProperty("os.arch").toLowerCase();

    if (info != null) {
      if (info.equalsIgnoreCase("x86") ||
          info.equalsIgnoreCase("i386") ||
          info.equalsIgnoreCase("i586") ||
          info.equalsIgnoreCase("i686") ||
          info.equalsIgnoreCase("x86_64") ||
          info.equalsIgnoreCase("amd64")) {
        arch = 101; // x86
      } else if (info.equalsIgnoreCase("ppc") ||
                 info.equalsIgnoreCase("ppc64") ||
                 info.equalsIgnoreCase("powerpc")) {
        arch = 102; // PowerPC
      } else if (info.startsWith("sparc")) {
        arch = 103; // SPARC
      }

      // Only these three names set the 64-bit flag. x86_64 and amd64 are still classed as x86, and
      // ppc64 as PowerPC.
      if (info.equalsIgnoreCase("x86_64") ||
          info.equalsIgnoreCase("amd64") ||
          info.equalsIgnoreCase("ppc64")) {
        addressable64 = true;
      }
    }

    if (PlatformDebug.GENERAL.show()) {
      // This logs the raw properties, not the parsed fields, so parsing mistakes can be seen by
      // comparing the two.
      Debug.message(this, "<init>",
                    "Initialized Platform data for os=" +
                    System.getProperty("os.name") +
                    " version=" + System.getProperty("os.version") +
                    " patch=" + System.getProperty("sun.os.patch.level") +
                    " arch=" + System.getProperty("os.arch"));
    }
  }

  /**
   * Get the type of platform.
   *
   * @return  the platform ID
   */
  public int getPlatform()
  {
    return platform;
  }

  /**
   * Get the Operating System code.
   *
   * @return  the OS code
   */
  public int getOS()
  {
    return opSystem;
  }

  /**
   * Get architecture code.
   *
   * @return  the arch code
   */
  public int getArch()
  {
    return arch;
  }

  /**
   * Get long name of current Platform.
   *
   * @return  the long name of current Platform OS
   *
   * @see PlatformAPI#getPlatform
   */
  public String getPlatformName()
  {
    // This goes through the getter rather than the field, so a subclass override of getPlatform
    // changes the name too. getArchName and getOSName below work the same way.
    return getPlatformName(getPlatform());
  }

  /**
   * Get long name of current architecture.
   *
   * @return  the long name of current architecture
   *
   * @see PlatformAPI#getArch
   */
  public String getArchName()
  {
    return getArchName(getArch());
  }

  /**
   * Get long name of current Operating System.
   *
   * @return  the long name of current OS
   *
   * @see PlatformAPI#getOS
   */
  public String getOSName()
  {
    return getOSName(getOS());
  }

  /**
   * Get platform 64-bit addressability status.
   *
   * @return  <code>true</code> if platform is 64-bit addressable
   */
  public boolean is64BitAddressable()
  {
    return addressable64;
  }

  /**
   * Get the major version number of the Operating System.
   *
   * @return  the major version
   */
  public int getVersion()
  {
    return version;
  }

  /**
   * Get the minor version number of the Operating System.
   *
   * @return  the minor version
   */
  public int getRelease()
  {
    return release;
  }

  /**
   * Get the bugfix level, if known.
   *
   * @return  The bugfix level, or zero if not known.
   */
  public int getBugfix()
  {
    return bugfix;
  }

  /**
   * Get the textual patch level of the OS.
   *
   * @return  The textual patch level , or <code>null</code> if unknown.
   */
  public String getPatch()
  {
    return patchLevel;
  }

  /**
   * Get a full version string for the Operating System in the form major.minor[.bugfix][ patch], e.g. 10.5 or
   * 10.1.32 Update 4. Version string will not contain the textual patch level if none is known.
   *
   * @return  the version string
   *
   * @see PlatformAPI#getVersion
   * @see PlatformAPI#getRelease
   * @see PlatformAPI#getPatch
   */
  public String getVersionString()
  {
    // With version 5, release 10, no bugfix and no patch, this gives "5.10". With "2.6.32" parsed
    // it gives "2.6.32". A bugfix found only in the patch text is not printed, but the patch text
    // is.
    String result = version + "." + release;

    if (hasBugFix)
      result += "." + bugfix;

    if (patchLevel != null)
      result += " " + patchLevel;

    return result;
  }

  /**
   * Get a formatted string containing OS, Architecture, and Version information.
   *
   * @return  the formatted listing of OS, architecture, and version
   *
   * @see PlatformAPI#getOSName
   * @see PlatformAPI#getArchName
   * @see PlatformAPI#getVersionString
   */
  public String getInfo()
  {
    StringBuffer result = new StringBuffer(64);

    int os = getOS();
    // This local shadows the arch field and holds the getter's value.
    int arch = getArch();

    result.append(getOSName(os));

    // For an unrecognized OS the raw os.name is added, so the line still identifies the system.
    // The same is done for arch below.
    if (os == 0)
      result.append(" (" + System.getProperty("os.name", "N/A") + ")");

    result.append(" " + getVersionString());
    result.append(" " + getArchName(arch));

    if (arch == 0)
      result.append(" (" + System.getProperty("os.arch", "N/A") + ")");

    if (is64BitAddressable())
      result.append(" 64-bit");

    return result.toString();
  }

  /**
   * Get a more detailed system description.
   *
   * @return  the detailed format String
   */
  public String getDetailedInfo()
  {
    return details;
  }

  /**
   * Get the Java version information.
   * <p/>
   * The information string will contain (where available) the following information: Java version, 64-bit flag,
   * vendor, JRE={JRE build id} JVM={VM id} JITC={compiler id} JWS={Web Start version}
   *
   * @return  the Java version string
   */
  public String getJavaInfo()
  {
    StringBuffer result = new StringBuffer(64);

    // "???" stands in when java.version is absent. The 64-bit flag below comes from os.arch, not
    // from any Java property.
    result.append("Java " + System.getProperty("java.version", "???"));

    if (is64BitAddressable())
      result.append(" 64-bit");

    String vendor = System.getProperty("java.vendor");

    if (vendor != null)
      result.append(" " + vendor);

    String jre = System.getProperty("java.runtime.version");

    if (jre != null)
      result.append(" JRE=" + jre);

    String jvm = System.getProperty("java.vm.version");

    if (jvm != null)
      result.append(" JVM=" + jvm);

    String jc = System.getProperty("java.compiler");

    if (jc != null)
      result.append(" JITC=" + jc);

    String jws = System.getProperty("javawebstart.version");

    if (jws != null)
      result.append(" JWS=" + jws);

    return result.toString();
  }

  /**
   * Determine how many CPUs are in the system.
   *
   * @return  the number of CPUs, or -1 if this cannot be determined
   *
   * @see PlatformAPI#getCPUFrequency
   */
  public int getCPUCount()
  {
    try {
      // Any failure reports -1, matching the documented "cannot be determined" value.
      return Runtime.getRuntime().availableProcessors();
    } catch (Throwable t) {
      return -1;
    }
  }

  /**
   * Determine the clock frequency of a CPU in the system. The generic platform cannot determine this.
   *
   * @param index  the CPU index
   *
   * @return  the frequency in megahertz, or -1 if this cannot be determined
   *
   * @see PlatformAPI#getCPUCount
   */
  public long getCPUFrequency(int index)
  {
    return -1;
  }

  /**
   * Set the application context for this Platform object.
   *
   * @param app  the application object to set
   */
  public void setApplication(PlatformApp app)
  {
    application = app;
  }

  /**
   * Initialize the application object previously set. The generic platform does nothing here.
   */
  public void applicationInit()
  {
    // do nothing
  }

  /**
   * Determine the MIME type of the file passed in.
   *
   * @param f  the file
   *
   * @return  the MIME type of the file
   *
   * @see PlatformAPI#getMimeType(java.io.File)
   * @see PlatformAPI#getSuffix(String)
   */
  public String getMimeType(File f)
  {
    /**
     * can't be a directory, so try to fetch type via extension.
     */
    if (f.isDirectory())
      throw new RuntimeException("Attempted to use directory " + f + " as a file.");

    // Only the name is used. The file is not read, and it need not exist, since isDirectory is
    // false for a missing path.
    return getMimeTypeInternal(f.getName());
  }

  /**
   * Determine the MIME type of the file with the name passed in.
   *
   * @param  name the name of the file
   *
   * @return  the MIME type of the file
   *
   */
  public String getMimeType(String name)
  {
    return getMimeTypeInternal(name);
  }

  /**
   * Get the suffix to apply to a file for the MIME type given. No '.' is prefixed.
   *
   * @param  mime  the MIME type
   *
   * @return  the file extension string for the MIME type
   *
   * @see PlatformAPI#getMimeType(java.io.File)
   */
  public String getSuffix(String mime)
  {
    return getExtensionFromMimeInternal(mime);
  }

  /**
   * Get the default system directory to use if one is not provided. This method uses the &quot;user.home&quot; system
   * property to determine the path. If that property does not exist, &quot;user.dir&quot; is used, and failing that,
   * root ('/').
   *
   * @return  the directory to initialize a &quot;Open&quot; or &quot;Save As&quot; dialog with
   */
  public File getDefaultDir()
  {
    File f = null;
    // user.dir is looked up even when user.home is set, because it is evaluated as the default
    // argument.
    String home = System.getProperty("user.home",
                                     System.getProperty("user.dir", "/"));

    if (home != null)
      f = new File(home);

    return f;
  }

  /**
   * Get a directory in which temporary files should be stored. This method uses the &quot;java.io.tmpdir&quot; system
   * property. If that property is not defined, &quot;.tmpdir&quot; in the user's home directory is used, or
   * &quot;/tmp&quot; if the home directory is unknown.
   *
   * @return  the temporary directory
   */
  public File getTempDir()
  {
    String prop = System.getProperty("java.io.tmpdir");

    // When java.io.tmpdir is set, the directory is returned as-is without being created.
    if (prop != null) {
      return new File(prop);
    }

    /**
     * No 'java.io.tmpdir' property defined. Create a pathname
     * relative to the user's home directory.
     */
    prop = System.getProperty("user.home");

    if (prop != null) {
      File f = new File(prop, ".tmpdir");

      // The result of mkdirs is not checked, so the returned directory may not exist or may not be
      // writable.
      f.mkdirs();
      return f;
    }

    /**
     * Source of home directory unknown. Assume a default.
     */
    File f = new File("/tmp");

    f.mkdirs();
    return f;
  }

  /**
   * Get the user's preferences directory.
   *
   * @return  the path to the preferences directory
   */
  public File getPreferencesDir()
  {
    String prop = System.getProperty("user.home");

    if (prop != null) {
      return new File(prop);
    }

    // This returns null when user.home is unset, so callers must check for null.
    return null;
  }

  /**
   * Get the directory to which relative Logging paths are relative. This method uses the &quot;user.home&quot; system
   * property to determine the path. If that property does not exist, &quot;user.dir&quot; is used, and failing that,
   * root ('/').
   *
   * @return  the file path root to use when logging relative paths
   */
  public File getLogRelPathRoot()
  {
    File f = null;
    String home = System.getProperty("user.home",
                                     System.getProperty("user.dir", "/"));

    if (home != null)
      f = new File(home);

    return f;
  }

  /**
   * Convert a pathname specified by a File object into a platform native path formatted String.
   *
   * @param path  the pathname
   *
   * @return  the native pathname
   */
  public String getNativePath(File path)
  {
    if (path == null)
      throw new IllegalArgumentException("Cannot make native path from null File object.");

    return path.toString();
  }

  /**
   * Convert a path string into a native path string. The generic platform returns the path unchanged.
   *
   * @param path  the pathname
   *
   * @return  the native pathname
   */
  public String getNativePath(String path)
  {
    if (path == null)
      throw new IllegalArgumentException("Cannot make native path from null String object.");

    return path;
  }

  /**
   * Converts a user specified filename into one which can legally be used for a file.
   *
   * @param  filename  the filename given by a user.
   * @param  visible  true if this filename is to be displayed as a file name on the file system
   *
   * @return  the filename; the generic platform returns it unchanged.
   */
  public String cleanFilename(String filename, boolean visible)
  {
    // no cleaning on the generic platform, so just return the filename as given.
    return filename;
  }

  /**
   * Filter a filename before sending it to the native API
   *
   * @param  filename  the filename given by a user.
   *
   * @return  the filename; the generic platform returns it unchanged.
   */
  public String filterFilename(String filename)
  {
    // no filtering on the generic platform, so just return the filename as given.
    return filename;
  }

  /**
   * Get the status information of current memory usage.
   *
   * @return  the memory usage status display
   */
  public String getMemoryStatus()
  {
    long totalMem = runtime.totalMemory();
    long freeMem = runtime.freeMemory();
    long usedMem = totalMem - freeMem;
    // percent is a fraction, not a percentage. For example, 48 MB used of 64 MB total gives 0.75.
    // totalMemory and freeMemory are read one after the other, so under allocation the pair can
    // come from slightly different moments.
    double percent = (double)usedMem / (double)totalMem;

    return i18n.getString(StringsProperties.GENERICPLATFORM_MEMORYDISPLAY, new Double(percent), new Long(usedMem),
                          new Long(totalMem));
  }

  /**
   * Get the status information of current memory usage, with the maximum heap and the JNLPX heapsize.
   *
   * @return  the memory usage status display
   */
  public String getExtendedMemoryStatus()
  {
    String heapsize = System.getProperty("jnlpx.heapsize");

    if (heapsize == null)
      heapsize = "unknown";

    Number max = null;

    try {
      // looked up reflectively; -1 is reported if maxMemory() is unavailable
      Method getMax = runtime.getClass().getMethod("maxMemory");

      // On success this is a boxed Long. On any failure it is Integer -1, so the message format
      // must handle either Number type.
      max = (Number)getMax.invoke(runtime);
    } catch (Throwable ignored) {
      max = new Integer(-1);
    }

    return i18n.getString(StringsProperties.GENERICPLATFORM_EXTENDEDMEMORYDISPLAY, getMemoryStatus(), max, heapsize);
  }

  /**
   * Finds the user's preferred default handler application for a given MIME type.
   *
   * @param mimeType MIME type for which a default application is sought
   *
   * @return java.io.File of default application or <code>null</code> if none found
   */
  public File findAppByMIME(String mimeType)
  {
    return null;
  }

  /**
   * Finds the user's preferred default handler application for a given file extension.
   *
   * @param extension The file extension (without preceding '.') for which a default application is sought
   *
   * @return java.io.File of default application or <code>null</code> if none found
   */
  public File findAppByExtension(String extension)
  {
    return null;
  }

  /**
   * Finds the a reference to a File
   *
   * @param appRef the reference
   *
   * @return java.io.File, or null if not found
   */
  public File findAppByReference(String appRef)
  {
    // A relative reference resolves against the working directory, and a null reference makes the
    // File constructor throw NullPointerException.
    File app = new File(appRef);

    return app.exists() ? app : null;
  }

  /**
   * Launches an application without a specific document load request.
   *
   * @param app Java File object for application executable
   *
   * @return <code>true</code> on success
   */
  public boolean launchApp(File app)
  {
    return false;
  }

  /**
   * Launches an application with a specific document load request.
   *
   * @param app Java File object for application executable
   * @param document Java File object for the document to load
   *
   * @return <code>true</code> on success
   */
  public boolean launchApp(File app, File document)
  {
    return false;
  }

  /**
   * Attempt to open a file in the currently defined application.
   * <p/>
   * The open will mimic what would happen if one used the system's &quot;Open...&quot; mechanism on a specific file.
   * The file extension will be used to determine which application to open it with. In general, the OS will open the
   * default application for opening files of this type, but this cannot be guaranteed.
   *
   * @param file  the file to open in an application
   *
   * @return  <code>true</code> if the file open request was successful; <code>false</code> otherwise
   */
  public boolean openFile(File file)
  {
    return false;
  }

  /**
   * Get the MIME type for a file. The default implementation determines the MIME type based on the file extension. The
   * file extension is the last substring of text after the separator &quot;.&quot; in the filename. Unknown extensions
   * map to &quot;application/octet-stream&quot;.
   *
   * @param  name  the filename
   *
   * @return  the MIME string
   */
  String getMimeTypeInternal(String name)
  {
    // The lookup ignores case, so "Photo.JPG" gives image/jpeg. A name with no extension, or an
    // unknown one, gives application/octet-stream, never null.
    String ext = FileSysUtils.getExtensionString(name);
    String mime = null;

    if (ext != null) {
      ext = ext.toLowerCase();
      mime = (String)ExtToMime.get(ext);

      if (mime != null)
        return mime;
    }

    return "application/octet-stream";
  }

  /**
   * Get a file extension for use by the MIME type,. The default implementation determines the file extension for the
   * MIME type from a standard table.
   *
   * @param   mime  MIME type in format maintype/subtype.
   *
   * @return  a suitable file extension, or an empty string if none is known.
   */
  String getExtensionFromMimeInternal(String mime)
  {
    // This lowercases the input, so a null mime throws NullPointerException. "IMAGE/JPEG" gives
    // "jpg", and an unknown type gives "" rather than null.
    mime = mime.toLowerCase();

    String ext = (String)MimeToExt.get(mime);

    if (ext != null) {
      return ext;
    }

    return "";
  }

  /**
   * Creates a new native mutex handle with recursive lock capability.
   *
   * @return a new mutex handle, or <code>null</code> if actual mutex capabilities have not been implemented.
   */
  public Object createNativeMutex()
  {
    // A null handle means no native mutex exists. lockNativeMutex and unlockNativeMutex accept it
    // and return 0 without blocking.
    return null;
  }

  /**
   * Disposes of a native mutex handle previously created.
   *
   * @param mutex the handle to be disposed
   */
  public void disposeNativeMutex(Object mutex)
  {
    // This platform does not provide an implementation of the method
  }

  /**
   * Obtains a recursive lock on a native mutex handle. The current thread will block until no other thread owns the
   * mutex before obtaining a lock.
   *
   * @param mutex the handle to be locked by the calling thread
   *
   * @return a lock ID associated with the handle returned by the locking thread
   */
  public int lockNativeMutex(Object mutex)
  {
    // This platform does not provide an implementation of the method
    return 0;
  }

  /**
   * Releases the recursive lock held  by the locking thread on the native mutex handle.
   *
   * @param mutex  the handle to be unlocked
   * @param lockID the lock id returned by the locking thread when acquiring the lock
   *
   * @return <code>0</code> on success, a positive error code otherwise
   */
  public int unlockNativeMutex(Object mutex, int lockID)
  {
    // This platform does not provide an implementation of the method
    return 0;
  }

  /**
   * Determine whether a screen reader is running. The generic platform cannot tell.
   *
   * @return 1 if a screen reader is running, 0 if not, -1 if unknown
   */
  public int usingScreenReader()
  {
    return -1;
  }

  /**
   * Get the current system time in milliseconds.
   */
  public long currentTimeMillis()
  {
    return System.currentTimeMillis();
  }

  /**
   * Get a long name for the Platform.
   *
   * @param   plat  the platform code
   *
   * @return  the long name for the platform
   */
  protected String getPlatformName(int plat)
  {
    String result = null;

    // The constructor sets only code 3. Codes 1 and 2 resolve when platform holds them, and 0 or
    // any unknown code gets the generic name.
    switch (plat) {
      case 1:
        result = i18n.getString(StringsProperties.GENERICPLATFORM_WINPLATFORMNAME);
        break;

      case 2:
        result = i18n.getString(StringsProperties.GENERICPLATFORM_MACPLATFORMNAME);
        break;

      case 3:
        result = i18n.getString(StringsProperties.GENERICPLATFORM_UNIXPLATFORMNAME);
        break;

      default:
        result = i18n.getString(StringsProperties.GENERICPLATFORM_GENERICPLATFORMNAME);
        break;
    }

    return result;
  }

  /**
   * Get a long name of the specified architecture.
   *
   * @param   arch  the architecture ID
   *
   * @return  the long name of the specified architecture
   */
  protected String getArchName(int arch)
  {
    String result = null;

    // Codes 101 to 103 match the values the constructor assigns from os.arch. Unmatched
    // architectures stay at 0 and get the generic name.
    switch (arch) {
      case 101:
        result = i18n.getString(StringsProperties.GENERICPLATFORM_X86ARCHNAME);
        break;

      case 102:
        result = i18n.getString(StringsProperties.GENERICPLATFORM_PPCARCHNAME);
        break;

      case 103:
        result = i18n.getString(StringsProperties.GENERICPLATFORM_SPARCARCHNAME);
        break;

      default:
        result = i18n.getString(StringsProperties.GENERICPLATFORM_GENERICARCHNAME);
        break;
    }

    return result;
  }

  /**
   * Get a long name for the specified Operating System.
   *
   * @param   os  the OS ID
   *
   * @return  the long name of the specified OS
   */
  protected String getOSName(int os)
  {
    String result = null;

    // The constructor sets only 210 and 211. The other codes resolve when opSystem holds them, and
    // 0 falls to the generic OS name.
    switch (os) {
      case 202:
        result = i18n.getString(StringsProperties.GENERICPLATFORM_MACXOS);
        break;

      case 203:
        result = i18n.getString(StringsProperties.GENERICPLATFORM_WIN95OS);
        break;

      case 204:
        result = i18n.getString(StringsProperties.GENERICPLATFORM_WIN98OS);
        break;

      case 205:
        result = i18n.getString(StringsProperties.GENERICPLATFORM_WINMEOS);
        break;

      case 206:
        result = i18n.getString(StringsProperties.GENERICPLATFORM_WINNTOS);
        break;

      case 207:
        result = i18n.getString(StringsProperties.GENERICPLATFORM_WIN2KOS);
        break;

      case 208:
        result = i18n.getString(StringsProperties.GENERICPLATFORM_WINXPOS);
        break;
   
      case 209:
        result = i18n.getString(StringsProperties.GENERICPLATFORM_WINVISTAOS);
        break;
      case 210:
        result = i18n.getString(StringsProperties.GENERICPLATFORM_SOLARISOS);
        break;

      case 211:
        result = i18n.getString(StringsProperties.GENERICPLATFORM_LINUXOS);
        break;

      default:
        result = i18n.getString(StringsProperties.GENERICPLATFORM_GENERICOS);
        break;
    }

    return result;
  }
}
