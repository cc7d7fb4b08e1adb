/*
 * Stand-in for com.ice.jni.registry.Registry of the JNI Registry library (Windows registry
 * access through a native DLL), which no registry serves. Only the members the project calls
 * (platform.windows.WinAppLookup). It reads the registry through Windows' own "reg query"
 * command, so it is connected on Windows only.
 */
package com.ice.jni.registry;

/**
 * Entry point to the Windows registry: the top-level keys.
 */
public final class Registry
{
	private static final String[] TOP_LEVEL_KEYS = {
		"HKEY_CLASSES_ROOT", "HKEY_CURRENT_USER", "HKEY_LOCAL_MACHINE", "HKEY_USERS",
		"HKEY_CURRENT_CONFIG"
	};

	private Registry()
	{
	}

	/**
	 * @return true if the registry can be read (on Windows)
	 */
	public static boolean isConnected()
	{
		return System.getProperty("os.name", "").startsWith("Windows");
	}

	/**
	 * @param name a top-level key name, such as "HKEY_CLASSES_ROOT"
	 * @return the key, or null if the name is not a top-level key or the registry is not connected
	 */
	public static RegistryKey getTopLevelKey(String name)
	{
		if (!isConnected())
		{
			return null;
		}

		for (String key : TOP_LEVEL_KEYS)
		{
			if (key.equalsIgnoreCase(name))
			{
				return new RegistryKey(key);
			}
		}

		return null;
	}
}
