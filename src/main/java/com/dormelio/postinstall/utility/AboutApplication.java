package com.dormelio.postinstall.utility;

import java.util.StringTokenizer;

/**
 * Stores the application's name, key, and version - meant to standardize
 * RegistrationProfile values
 */
public class AboutApplication {
	static public String name;
	static public String version;
	static public String key;

	public AboutApplication() {
		name = getApplicationName();
		key = getApplicationKey();
	}

	static public String getApplicationName() {
		return name;
	}

	static public String getApplicationKey() {
		return key;
	}

	/**
	 * Name becomes the first token, split on spaces and underscores, that is not "dormelio" in
	 * any case; e.g. "Dormelio_Live" gives "Live". An empty key leaves name unchanged.
	 */
	static public void setApplicationKey(String applicationKey) {
		key = applicationKey;
		StringTokenizer st = new StringTokenizer(applicationKey, " _");
		while (st.hasMoreTokens()) {
			String tok = st.nextToken();
			if (tok.equalsIgnoreCase("dormelio") && st.hasMoreTokens()) {
				continue;
			}
			// found the application name
			name = tok;
			break;
		}
	}

	static public void setApplicationVersion(String applicationVersion) {
		version = applicationVersion;
	}
}
