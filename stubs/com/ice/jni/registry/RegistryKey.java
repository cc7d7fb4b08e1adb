/*
 * Stand-in for com.ice.jni.registry.RegistryKey of the JNI Registry library (Windows registry
 * access through a native DLL), which no registry serves. Only the members the project calls
 * (platform.windows.WinAppLookup). Keys and values are read with Windows' "reg query" command.
 */
package com.ice.jni.registry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One key of the Windows registry, named by its full path.
 */
public class RegistryKey
{
	private final String path;

	RegistryKey(String path)
	{
		this.path = path;
	}

	/**
	 * Opens a key below this one.
	 *
	 * @param subKey the relative path, parts separated by '\'
	 * @param access the access wanted (only reading is done here)
	 * @return the key, or null if it does not exist
	 */
	public RegistryKey openSubKey(String subKey, int access)
	{
		String full = path + "\\" + subKey;

		return query(full, null) != null ? new RegistryKey(full) : null;
	}

	/**
	 * Reads a string value of this key.
	 *
	 * @param valueName the value's name; "" reads the key's default value
	 * @return the value, or null if the key has no such value
	 */
	public String getStringValue(String valueName)
	{
		List<String> lines = query(path, valueName);

		if (lines == null)
		{
			return null;
		}

		// A value line reads: <name> <4 spaces> REG_SZ <4 spaces> <data>
		for (String line : lines)
		{
			int type = line.indexOf("    REG_");

			if (type < 0)
			{
				continue;
			}

			int data = line.indexOf("    ", type + 4);

			return data < 0 ? "" : line.substring(data + 4);
		}

		return null;
	}

	/**
	 * Runs "reg query" on a key, for one value if valueName is given ("" = default value).
	 *
	 * @return the output lines, or null if the command failed (no such key or value)
	 */
	private static List<String> query(String key, String valueName)
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add("reg");
		cmd.add("query");
		cmd.add(key);

		if (valueName != null)
		{
			if (valueName.length() == 0)
			{
				cmd.add("/ve");
			}
			else
			{
				cmd.add("/v");
				cmd.add(valueName);
			}
		}

		try
		{
			Process proc = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			proc.getOutputStream().close();
			byte[] out = proc.getInputStream().readAllBytes();

			if (proc.waitFor() != 0)
			{
				return null;
			}

			List<String> lines = new ArrayList<String>();

			for (String line : new String(out).split("\r?\n"))
			{
				lines.add(line);
			}

			return lines;
		}
		catch (IOException ex)
		{
			return null;
		}
		catch (InterruptedException ex)
		{
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
