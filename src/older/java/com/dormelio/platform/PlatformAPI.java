/*
 * Lists the calls a platform provider must answer. Platform creates one instance when it loads,
 * picking the class from os.name or falling back to GenericPlatform, and each of its static
 * methods forwards to that instance.
 */
package com.dormelio.platform;

import java.io.File;

public interface PlatformAPI
{
  public int getPlatform();

  /**
   * Returns one of Platform's OS_ constants or GENERIC; Platform.getOSName maps any other value to
   * the generic name.
   */
  public int getOS();

  public int getArch();

  public boolean is64BitAddressable();

  public int getVersion();

  public int getRelease();

  public int getBugfix();

  public String getPatch();

  public String getVersionString();

  public String getInfo();

  public String getJavaInfo();

  public void setApplication(PlatformApp app);

  public void applicationInit();

  public String getMimeType(File f);

  public String getMimeType(String fname);

  public File getDefaultDir();

  public File getTempDir();

  public File getLogRelPathRoot();

  public String getNativePath(File path);

  public String getNativePath(String path);

  public String getMemoryStatus();

  public File findAppByMIME(String mimeType);

  public File findAppByExtension(String extension);
}
