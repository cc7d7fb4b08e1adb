package com.dormelio.groupware.agenda.module;

import com.dormelio.platform.Platform;
import com.dormelio.util.I18n;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for applications that can be shared: .exe files on Windows,
 * .app bundles on the Macintosh and executable files elsewhere. Folders are always
 * shown so the user can browse.
 */
class ApplicationFilter extends FileFilter
{
	private int platform;
	private String description;

	ApplicationFilter(I18n i18n)
	{
		platform = Platform.getPlatform();
		switch(platform)
		{
			case Platform.PLATFORM_WINDOWS:
				description = i18n.getString(
					StringsProperties.EXECUTABLETASK_WINDOWSAPPLICATIONFILTERDESCRIPTION);
				break;
			case Platform.PLATFORM_MACINTOSH:
				description = i18n.getString(
					StringsProperties.EXECUTABLETASK_MACAPPLICATIONFILTERDESCRIPTION);
				break;
			default:
				description = i18n.getString(
					StringsProperties.EXECUTABLETASK_UNIXAPPLICATIONFILTERDESCRIPTION);
		}
	}

	public boolean accept(File f)
	{
		String name = f.getName().toLowerCase();
		switch(platform)
		{
			case Platform.PLATFORM_WINDOWS:
				return f.isDirectory() || name.endsWith(".exe");
			case Platform.PLATFORM_MACINTOSH:
				return f.isDirectory();
			default:
				return f.isDirectory() || (f.isFile() && f.canExecute());
		}
	}

	public String getDescription()
	{
		return description;
	}
}
