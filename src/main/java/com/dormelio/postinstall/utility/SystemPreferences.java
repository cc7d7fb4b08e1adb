/*
 * Derives a product's per-user support directory and the default license and profile file paths
 * inside it. The constructor first passes the key to AboutApplication, whose static name becomes
 * the product name. The order of the set calls matters, because each path builds on the one set
 * before it.
 */
package com.dormelio.postinstall.utility;

/**
 * Handles information on system directories
 * 
 */
public class SystemPreferences {
	private String systemDir;
	private String productSupportDir;
	private String productName;
	private String defaultLicenseFileName;
	private String defaultProfileName;

	public SystemPreferences(String productKey) {
		AboutApplication.setApplicationKey(productKey);
		productName = AboutApplication.getApplicationName();
		systemDir = getSystemPreferenceLocation();
		setProductSupportDirectory();
		setDefaultLicenseName();
		setDefaultProfileName();
		productSupportDir = getProductSupportDirectory();
		defaultLicenseFileName = getDefaultLicenseName();
		defaultProfileName = getDefaultProfileName();
	}

	/**
	 * Collects the OS/system to return the System Preference Directory
	 * 
	 * @return String of the system directory
	 */
	public String getSystemPreferenceLocation() {
		String OS = System.getProperties().getProperty("os.name");
		systemDir = System.getProperty("user.home");

		// Vista is tested separately because its name also contains "Windows"; the second branch
		// excludes it so Vista reaches the AppData branch. Any other system, such as Linux, gets a
		// hidden folder.
		if (OS.indexOf("Mac OS X") > -1) {
			systemDir += "/Library/Application Support/Dormelio";
		} else if (OS.indexOf("Windows") > -1 && OS.indexOf("Vista") == -1) {
			systemDir += "\\Application Data\\Dormelio";
		} else if (OS.indexOf("Vista") > -1) {
			systemDir += "\\AppData\\Dormelio";
		} else {
			systemDir += "/.dormelio";
		}

		return systemDir;
	}

	public void setProductSupportDirectory() {
		// Joined with "/" on every system; with a home of /home/a on Linux and the name Live this
		// gives /home/a/.dormelio/Live, and the license file becomes
		// /home/a/.dormelio/Live/reg.ekey.
		productSupportDir = getSystemPreferenceLocation() + "/" + productName;
	}

	public String getProductSupportDirectory() {
		// /Dormelio/ProductName
		return productSupportDir;
	}

	public void setDefaultLicenseName() {
		// /Dormelio/ProductName/reg.ekey
		defaultLicenseFileName = productSupportDir + "/reg.ekey";
	}

	public void setDefaultProfileName() {
		// /Dormelio/ProductName/reg.prfl
		defaultProfileName = productSupportDir + "/reg.prfl";
	}

	public String getDefaultLicenseName() {
		return defaultLicenseFileName;
	}

	public String getDefaultProfileName() {
		return defaultProfileName;
	}
}
