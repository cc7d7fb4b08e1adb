package com.dormelio.postinstall.utility;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for license key files.
 */
public class KeyFileFilter extends FileFilter {
	public boolean accept(File f) {
		// Matches any name ending in "ekey" in any case, with or without a dot, such as
		// "reg.EKEY".
		String extension = "(?i).*ekey"; // regex for case-insensitive suffix
		// accept all directories and all
		// files ending with .ekey
		return ((f.getName().matches(extension) || f.isDirectory()));
	}

	public String getDescription() {
		return "Dormelio Key Files (*.ekey)";
	}
}
