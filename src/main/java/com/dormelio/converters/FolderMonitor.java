package com.dormelio.converters;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Monitors a folder for new files that match the supplied FileNameFilter[]s. When one of these
 * files is found, the NewFileListener is informed of the file.
 */
class FolderMonitor {
	/**
	 * Recorded time for a file not seen before. Any real modification time is later, so a new file
	 * fires once. lastModified returns 0 for a file that vanished, which never fires.
	 */
	private static final long NO_TIME = new Long(0L);
	private static final int PRIORITY = Thread.NORM_PRIORITY;

	private HashMap<String, Long> fileMap = new HashMap<String, Long>();
	private ArrayList<ConversionEngine> filters;
	private String folderName;
	private File monitoredFolder;
	private boolean monitorRunning = false;
	private Thread monitorThread;
	private NewFileListener newFileListener = null;
	private int scanPeriod;
	private ThreadGroup threadGroup;

	/**
	 * Constructor
	 */
	public FolderMonitor(String folderName, boolean create, int scanPeriod, ArrayList<ConversionEngine> filters, ThreadGroup threadGroup) {
		this.scanPeriod = scanPeriod;
		this.folderName = folderName;
		this.filters = filters;
		this.threadGroup = threadGroup;
		monitoredFolder = new File(folderName);
		// A missing folder is created only when asked. mkdir makes just the last level, so a
		// missing parent fails.
		if (!monitoredFolder.exists() && create && !monitoredFolder.mkdir()) {
			throw new RuntimeException("Cannot create folder: " + folderName);
		}
		if (!monitoredFolder.isDirectory()) {
			throw new RuntimeException(folderName + ", is not an existing folder.");
		}
		defineMonitor();
	}

	/**
	 * Define the runnable task to use to monitor the folder.
	 */
	private void defineMonitor() {
		// The listener is called on this thread, one call per new or changed file.
		monitorThread = new Thread(threadGroup, new Runnable() {
			@Override
			public void run() {
				ArrayList<File> fileArray = new ArrayList<File>();
				HashMap<String, Long> newFileMap = new HashMap<String, Long>();
				monitorRunning = true;
				while (monitorRunning && !Thread.interrupted()) {
					// Only check the files found by this scan.
					fileArray.clear();
					newFileMap = new HashMap<String, Long>();
					for (int i = 0; i < filters.size(); i++) {
						File[] files = monitoredFolder.listFiles(filters.get(i));
						if (files == null) {
							continue;
						}
						for (int j = 0; j < files.length; j++) {
							// A file matched by two filters is listed twice. The second time its
							// time is already recorded, so the listener fires once.
							Long lastTimeMod = fileMap.get(files[j].getName());
							if (lastTimeMod == null) {
								lastTimeMod = NO_TIME;
							}
							newFileMap.put(files[j].getName(), lastTimeMod);
							fileArray.add(files[j]);
						}
					}
					// Update the fileMap with the current state of the folder being monitored.
					fileMap = newFileMap;
					Iterator<File> fileIter = fileArray.iterator();
					while (monitorRunning && fileIter.hasNext()) {
						File newFile = fileIter.next();
						// Fires both for new files and for files modified since the last call.
						if (newFile.lastModified() > newFileMap.get(newFile.getName())) {
							newFileMap.put(newFile.getName(), new Long(newFile.lastModified()));
							newFileListener.newFile(newFile);
						}
					}
					// Wait for the scan period before scanning again.
					synchronized (this) {
						try {
							wait(scanPeriod * 1000);
						}
						catch (InterruptedException ex) {}
					}
				}
			}
		}, "Monitor input folder; " + folderName);
		// Daemon, so the monitor alone does not keep the VM running.
		monitorThread.setDaemon(true);
		monitorThread.setPriority(PRIORITY);
	}

	/**
	 * Cancel the FolderMonitor thread.
	 */
	public void cancel() {
		if (monitorThread != null) {
			monitorRunning = false;
			monitorThread.interrupt();
			// newFileListener is set only by start, so cancel is meant for a started monitor.
			newFileListener.cancel();
		}
	}

	/**
	 * Start the FolderMonitor thread.
	 *
	 * @param l The NewFileListener to be informed when the monitored folder gets a new file that
	 * matches the filter.
	 */
	public void start(NewFileListener l) {
		if (l == null) {
			throw new RuntimeException("Pointless to have no NewFileListener.");
		}
		else {
			newFileListener = l;
			// A Thread can start only once, so a monitor cannot be restarted after cancel.
			monitorThread.start();
		}
	}
}
