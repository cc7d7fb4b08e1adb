package com.dormelio.groupware.whiteboard;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter of the files of one suffix, and folders.
 */
public abstract class AbstractWBFileFilter extends FileFilter
{
	private final String suffix;
	private final String description;

	/**
	 * @param suffix the suffix, without the dot
	 * @param description the description shown in the chooser
	 */
	public AbstractWBFileFilter(String suffix, String description)
	{
		this.suffix = suffix;
		this.description = description;
	}

	/**
	 * @return true for a folder or a file whose name ends in the suffix, in
	 * any case
	 */
	public boolean accept(File file)
	{
		if (file == null)
			return false;
		if (file.isDirectory())
			return true;
		return file.getName().toLowerCase().endsWith("." + suffix.toLowerCase());
	}

	public String getDescription()
	{
		return description;
	}

	public String getSuffix()
	{
		return suffix;
	}

	/**
	 * Adds this filter to the chooser's filters.
	 */
	public void addChoosableFileFilter(JFileChooser chooser)
	{
		chooser.addChoosableFileFilter(this);
	}
}
