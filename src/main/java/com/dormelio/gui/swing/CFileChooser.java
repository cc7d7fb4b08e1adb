package com.dormelio.gui.swing;

import com.dormelio.gui.AccessibilityUtils;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * A {@link JFileChooser} that fills in its missing accessible name when it is added to
 * a container (see {@link AccessibilityUtils#initComponent}).
 */
public class CFileChooser extends JFileChooser
{
	public CFileChooser()
	{
		super();
	}

	/**
	 * @param file the current directory, or a file whose directory is
	 *             shown and which is selected; null for the default directory
	 */
	public CFileChooser(File file)
	{
		super(file);
		if (file != null && file.isFile())
			setSelectedFile(file);
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		AccessibilityUtils.initComponent(this);
	}
}
