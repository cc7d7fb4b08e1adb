package com.dormelio.util;

import com.dormelio.util.log.LogSupport;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Names and versions of the product and of its registered components. They
 * are read from the resource com/dormelio/util/Version.properties:
 * <code>Product.name</code>, <code>Product.build</code> (optional) and
 * <code>Product.copyright</code> for the product, and for a component
 * <code>&lt;class name&gt;.name</code>, <code>.version</code> and
 * <code>.copyright</code> (optional). A component missing there shows under
 * its class's short name with the version of its package's manifest, if any.
 */
public class VersionManager implements ComponentRegistrar {
	private static final String RESOURCE = "Version.properties";
	private static final String UNKNOWN = "?";

	private static VersionManager instance = null;

	private final Properties info = new Properties();
	/** component name -> version, in order of registration */
	private final Map<String, String> versions = new LinkedHashMap<String, String>();
	/** component name -> copyright, for those that have one */
	private final Map<String, String> copyrights = new LinkedHashMap<String, String>();

	/**
	 * @return the program's version manager.
	 */
	public static synchronized VersionManager getInstance() {
		if (instance == null) {
			instance = new VersionManager();
		}
		return instance;
	}

	protected VersionManager() {
		InputStream in = VersionManager.class.getResourceAsStream(RESOURCE);
		if (in == null) {
			LogSupport.error(this, "<init>", "No " + RESOURCE + " resource");
			return;
		}
		try {
			info.load(in);
		} catch (IOException ex) {
			LogSupport.exception(this, "<init>", ex, false);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	public void registerComponent(Object component) {
		Class cls = (component instanceof Class) ? (Class) component : component.getClass();
		String key = cls.getName();
		String name = info.getProperty(key + ".name");
		String version = info.getProperty(key + ".version");

		if (name == null) {
			name = cls.getSimpleName();
		}
		if (version == null && cls.getPackage() != null) {
			version = cls.getPackage().getImplementationVersion();
		}
		if (version == null) {
			version = UNKNOWN;
		}
		synchronized (versions) {
			versions.put(name, version);
			String copyright = info.getProperty(key + ".copyright");
			if (copyright != null) {
				copyrights.put(name, copyright);
			}
		}
		if (UtilDebug.VERSION.show()) {
			LogSupport.message(this, "registerComponent", name + " " + version + " (" + key + ")");
		}
	}

	/**
	 * @return an iterator over the names of the registered components, in order of registration.
	 */
	public Iterator componentIterator() {
		synchronized (versions) {
			return new java.util.ArrayList<String>(versions.keySet()).iterator();
		}
	}

	/**
	 * @param component    a registered component's name
	 * @return its version, or null if no such component is registered
	 */
	public String getVersionString(String component) {
		synchronized (versions) {
			return versions.get(component);
		}
	}

	/**
	 * @return a copy of the map of registered component names to versions.
	 */
	public Map<String, String> getVersions() {
		synchronized (versions) {
			return new LinkedHashMap<String, String>(versions);
		}
	}

	public String getProductName() {
		return info.getProperty("Product.name", UNKNOWN);
	}

	/**
	 * @return the product's build number, or null if it has none.
	 */
	public String getProductBuild() {
		String build = info.getProperty("Product.build");
		return (build == null || build.trim().length() == 0) ? null : build.trim();
	}

	/**
	 * @return the product's copyright followed by those of the components that differ from it,
	 * joined by ", ".
	 */
	public String getCopyrights() {
		StringBuffer result = new StringBuffer(info.getProperty("Product.copyright", ""));
		synchronized (versions) {
			for (String c : copyrights.values()) {
				if (result.indexOf(c) < 0) {
					if (result.length() > 0) {
						result.append(", ");
					}
					result.append(c);
				}
			}
		}
		return result.toString();
	}
}
