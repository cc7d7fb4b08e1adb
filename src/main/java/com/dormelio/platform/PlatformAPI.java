package com.dormelio.platform;

import java.io.File;

/**
 * The public interface to the Platform abstraction. Each platform
 * specialization should implement this interface.
 * <P>
 * If you add to this interface <I>MAKE SURE</I> to add the supporting
 * code to all implementations.
 */
public interface PlatformAPI {
	/*
	 * Public general platform information and services.
	 */
	public int getPlatform();
	public String getPlatformName();
	/**
	 * Platform.checkOSVersion compares this value with the caller's os tag and returns false on a
	 * mismatch.
	 */
	public int getOS();
	public String getOSName();
	public int getArch();
	public String getArchName();
	public boolean is64BitAddressable();

	/**
	 * Platform.checkOSVersion joins getVersion, getRelease and getBugfix as
	 * "version.release.bugfix" for matching.
	 */
	public int getVersion();
	public int getRelease();
	public int getBugfix();
	public String getPatch();
	public String getVersionString();
	public String getInfo();
	public String getDetailedInfo();
	public String getJavaInfo();

	public int getCPUCount();
	public long getCPUFrequency(int cpu);

	public void setApplication(PlatformApp app);
	public void applicationInit();
	public String getMimeType(File f);
	public String getMimeType(String type);
	public String getSuffix(String mimeType);
	public File getDefaultDir();
	public File getTempDir();
	public File getPreferencesDir();
	public File getLogRelPathRoot();
	public String getNativePath(File f);
	public String getNativePath(String f);
	public String cleanFilename(String filename, boolean isFullPath);

	public String filterFilename(String filename);

	public String getMemoryStatus();
	
	/**
	 * @return extended platform-specific memory information
	 */
	public String getExtendedMemoryStatus();
	
	public File findAppByMIME(String mimeType);
	public File findAppByExtension(String extension);
	public File findAppByReference(String reference);
	public boolean launchApp(File app);
	public boolean launchApp(File app, File doc);
	public boolean openFile(File f);

	public Object createNativeMutex();
	public void disposeNativeMutex(Object mutex);
	/**
	 * The negative MUTEX_*_ERR constants in Platform are the error codes for locking and
	 * unlocking.
	 */
	public int lockNativeMutex(Object mutex);
	public int unlockNativeMutex(Object mutex, int lockID);

	/**
	 * @return Current time in milliseconds.
	 */
	public long currentTimeMillis();
}
