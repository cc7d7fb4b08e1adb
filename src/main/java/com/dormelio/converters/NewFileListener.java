/*
 * Callback that FolderMonitor's scan thread calls with each matching file that is new or newer
 * than last seen, and that FolderMonitor.cancel() invokes.
 */
package com.dormelio.converters;

import java.io.File;

interface NewFileListener { 
	public void newFile(File file);
	public void cancel();
}
