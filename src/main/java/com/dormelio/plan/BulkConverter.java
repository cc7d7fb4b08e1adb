package com.dormelio.plan;

import com.dormelio.groupware.imps.FileConversionAPI;
import com.dormelio.groupware.imps.WhiteboardInteractionAPI;
import com.dormelio.gui.component.OperationDialog;
import com.dormelio.imps.Imps;
import com.dormelio.util.I18n;
import com.dormelio.util.ProcessUtils;
import com.dormelio.util.event.Operation;
import com.dormelio.util.event.OperationProgressException;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JFrame;

/**
 * File conversion provider that runs the external wbdconvert tool to turn supported files into WBD
 * files. If the tool cannot be found, no conversions are offered.
 */
class BulkConverter implements FileConversionAPI {
	private JFrame mainFrame;
	private I18n i18n;
	private File tool;
	private File outputDirectory;
	private ArrayList convertibleTypes;

	/**
	 * Creates a new BulkConverter object for the given main window, and 
	 * internationalization instance.
	 * 
	 * @param mainFrame the main window where the feature is created.
	 * @param i18n the internationalization instance.
	 */
	public BulkConverter(JFrame mainFrame, I18n i18n) {
		this.mainFrame = mainFrame;
		this.i18n = i18n;
		
		// Locate the core
		tool = locateTool();

		// Determine the correct place to store the converted files: 
		// Typically something like /tmp/BulkConverter/
		outputDirectory = 
			new File(System.getProperty("java.io.tmpdir"), getWrapperName());
	}
	
	/**
	 * Returns the name of this wrapper, as defined by the class name.
	 * 
	 * @return wrapper name.
	 */
	public String getWrapperName() {
		// Uses the runtime class, so a subclass gets its own name, e.g.
		// "com.dormelio.plan.BulkConverter" gives "BulkConverter". A name ending in '.' is
		// returned as is.
		String name = getClass().getName();
		int pos = name.lastIndexOf('.');
		if ((pos != -1) && (pos != name.length() - 1)) {
			name = name.substring(pos + 1);
		}
		return name;
	}

	/**
	 * Returns the core tool, or null if the tool cannot be located.
	 * 
	 * @return the core tool; or null if not found.
	 */
	private static File locateTool() {
		// Search order is lib under the working directory, then each PATH entry, then "Whiteboard
		// Converter/bin" under the working directory. The first existing regular file wins.
		String toolName = "wbdconvert";
		if (System.getProperty("os.name").startsWith("Windows")) {
			toolName += ".exe";
		}
		
		// First look in the lib folder
		File dir = new File(System.getProperty("user.dir"), "lib");
		File tool = new File(dir, toolName);
		if (tool.exists() && tool.isFile()) {
			return tool;
		}
		
		// Then look in the $PATH
		String path = System.getenv("PATH");
		if (path != null) {
			StringTokenizer st = new StringTokenizer(path, File.pathSeparator);
			while (st.hasMoreTokens()) {
				dir = new File(st.nextToken());
				tool = new File(dir, toolName);
				if (tool.exists() && tool.isFile()) {
					return tool;
				}
			}
		}
		
		// Then look in the Whiteboard Converter folder
		File parentDir = 
			new File(System.getProperty("user.dir"), 
				"Whiteboard Converter");
		File binDir = new File(parentDir, "bin");
		tool = new File(binDir, toolName);
		if (tool.exists() && tool.isFile()) {
			return tool;
		}
		
		System.err.println(toolName + " tool not found");
		
		return null;
	}
	
	/**
	 * Execute the core to get the valid conversion file extensions.
	 * 
	 * @param tool the tool
	 * @return a string array of file extensions for valid file type
	 * conversions.
	 * 
	 * @throws IOException on error.
	 */
	private static String[] executeConvertibleTypes(File tool) 
		throws IOException 
	{
		
		ArrayList cmd = new ArrayList();
		cmd.add(tool.getAbsolutePath());
		cmd.add("-formats");
		
		// Run the core and gather the output
		StringBuffer out = new StringBuffer();
		StringBuffer err = new StringBuffer();
		Process p = 
			Runtime.getRuntime().exec((String[])cmd.toArray(new String[0]));
		// The output is a semicolon-separated list. Trimming first removes the trailing newline,
		// so ".ppt;.pdf\n" gives {"ppt", "pdf"}. Empty output gives an empty array.
		ProcessUtils.getProcessOutput(p, out, err, -1, false);
		
		// Convert the semicolon separated output into an array of file
		// extensions, stripping any leading dot (.).
		ArrayList exts = new ArrayList();
		StringTokenizer st = new StringTokenizer(out.toString().trim(), ";");
		while (st.hasMoreTokens()) {
			String ext = st.nextToken();
			if (ext.startsWith(".")) {
				ext = ext.substring(1);
			}
			exts.add(ext);
		}
		
		return (String[])exts.toArray(new String[0]);
	}
	
	/**
	 * Execute the core to convert a non-WBD file to a WBD file.
	 * 
	 * @param tool the tool
	 * @param inputFile the input file.
	 * @param screenSize the screen size for the output file.
	 * @param outputDirectory the output directory for the output file.
	 * @param outputHandler the output handler to track conversion progress.
	 * 
	 * @throws IOException on error.
	 */
	private static void executeConversion(File tool, File inputFile, 
		Dimension screenSize, File outputDirectory, 
		ProcessUtils.OutputHandler outputHandler) throws IOException 
	{
		
		// Construct command line arguments
		ArrayList cmd = new ArrayList();
		cmd.add(tool.getAbsolutePath());
		cmd.add("-maxwidth");
		cmd.add(String.valueOf(screenSize.width));
		cmd.add("-maxheight");
		cmd.add(String.valueOf(screenSize.height));
		cmd.add("-outputfolder");
		cmd.add(outputDirectory.getAbsolutePath());
		cmd.add("-createfolder");
		cmd.add("-logprogress");
		cmd.add(inputFile.getAbsolutePath());
		
		// Run the core and gather the output
		StringBuffer err = new StringBuffer();
		ProcessUtils.StringOutputHandler errHandler =
			new ProcessUtils.StringOutputHandler(err);
		Process p = 
			Runtime.getRuntime().exec((String[])cmd.toArray(new String[0]));
		int result = 
			ProcessUtils.trackProcessOutput(
				p, outputHandler, errHandler, -1, false);
		// Only an exit code above zero is treated as failure, and the collected stderr text
		// becomes the exception message.
		if (result >0) {
			throw new IOException(err.toString());
		}
	}
	
	/**
	 * Returns the filename extension from the given filename.
	 * 
	 * @param fileName the filename to return the extension.
	 * @return the filename extension; or null if none.
	 */
	private static String getFileNameExtension(String fileName) {
		// "slides.PDF" gives "PDF". "slides." and "slides" both give null, which canConvert
		// rejects.
		int pos = fileName.lastIndexOf('.');
		if ((pos != -1) && (pos < fileName.length() - 1)) {
			return fileName.substring(pos + 1);
		} else {
			return null;
		}
	}
	
	/**
	 * @see com.dormelio.groupware.imps.FileConversionAPI#getProvider()
	 */
	public String getProvider() {
		return "BulkConverter";
	}
	
	/**
	 * @see com.dormelio.groupware.imps.FileConversionAPI#getTier()
	 */
	public byte getTier() {
		return 32;
	}
	
	/**
	 * @see com.dormelio.groupware.imps.FileConversionAPI#
	 * canConvert(java.lang.String)
	 */
	public boolean canConvert(String fromExtension) {
		// Just bail if we can not locate the core.
		if (tool == null) {
			return false;
		}
		
		// A file without an extension cannot be converted.
		if (fromExtension == null) {
			return false;
		}
		
		// The tool is queried only once. The list is assigned before the query, so a failed query
		// leaves it empty and it is never retried. Matching ignores case.
		synchronized (this) {
			if (convertibleTypes == null) {
				convertibleTypes = new ArrayList();
				try {
					String[] types = executeConvertibleTypes(tool);
					if (types != null) {
						for (int i = 0; i < types.length; i++) {
							convertibleTypes.add(types[i].toLowerCase());
						}
					}
				} catch (IOException ex) {
					// Ignore exception for now
				}
			}
		}
		
		return convertibleTypes.contains(fromExtension.toLowerCase());
	}
	
	/**
	 * @see com.dormelio.groupware.imps.FileConversionAPI#
	 * convert(java.io.File, String, Map)
	 */
	public File convert(File file, String toExtension, Map options) 
		throws IOException 
	{
		String ext = getFileNameExtension(file.getName());
		// Checks run in this order so that unsupported input or output fails before the user is
		// asked for a screen size.
		if (!canConvert(ext)) {
			throw new IOException(
				"File cannot be converted, unsupported file type: " + ext);
		}
		
		if (!toExtension.toLowerCase().equals("wbd")) {
			throw new IOException("Unsupported output type: " + toExtension);
		}
		
		// Ask the user for the screen size.
		WhiteboardInteractionAPI api = 
			(WhiteboardInteractionAPI)Imps.findBest(
				WhiteboardInteractionAPI.class);
		if (api == null) {
			throw new IOException("Could not ask the user the screen size");
		}
		// The screen size chosen here becomes the tool's maximum page width and height.
		Dimension size = api.showScreenSizeDialog(mainFrame);
		if (size == null) {
			// User cancelled, just bail now.
			return null;
		}
		
		// Convert the file with a progress window
		ConversionOperation op = 
			new ConversionOperation(
				file, 
				size, 
				i18n.getString(StringsProperties
					.BULKCONVERTER_CONVERSIONMESSAGE, file.getName()));
		op.start();
		OperationDialog.trackProgressAndWait(op, mainFrame);
		
		// Cancelling the progress dialog is reported as null, like cancelling the size dialog, not
		// as an error.
		if (op.isCanceled()) {
			// User cancelled, return null
			return null;
		} 
		
		// Grab the converted file.
		File f = op.getConvertedFile(); 
		// Null here means the tool never reported a "Finished File" line naming an existing file.
		if (f == null) {
			throw new IOException(
				"WBD file could not be generated for " + file);
		}
		
		return f; 
	}

	/**
	 * The ConversionOperation tracks the progress of the conversion.
	 */
	private class ConversionOperation extends Operation {
		private File file;
		private Dimension size;
		private File convertedFile;
		
		/**
		 * Creates a new ConversionOperation object for the given file, 
		 * screen size and progress indicator message.
		 * 
		 * @param file the file to convert.
		 * @param size the screen size for the page content.
		 * @param name the progress indicator message.
		 */
		public ConversionOperation(File file, Dimension size, String name) {
			super(file, name);

			this.file = file;
			this.size = size;
						
			setProgressStatus(
				i18n.getString(StringsProperties
					.BULKCONVERTER_CONVERSIONSTATUSSTARTING));			
		}

		/**
		 * @see com.dormelio.util.event.Operation#perform()
		 */
		protected void perform() throws OperationProgressException {
			try {
				executeConversion(
					tool, file, size, outputDirectory, new OutputHandler());
				checkCanceled();
			} catch (IOException ex) {
				throw new OperationProgressException(ex.getMessage());
			}
		}

		/**
		 * Returns the converted WBD file, or null if an error occured or the
		 * user canceled the read.
		 *  
		 * @return the converted WBD file, or null if an error occured or the
		 * user canceled the read.
		 */
		public File getConvertedFile() {
			// convertedFile is set only by the output handler while the tool runs.
			return (!isCanceled()) ? convertedFile : null;
		}
		
		private class OutputHandler implements ProcessUtils.OutputHandler {
			private StringBuffer buffer = new StringBuffer();
			
			/**
			 * @see 
			 * com.dormelio.util.ProcessUtils.OutputHandler#
			 * start()
			 */
			public void start() {
			}
			
			/**
			 * @see 
			 * com.dormelio.util.ProcessUtils.OutputHandler#
			 * stop()
			 */
			public void stop() {
			}
			
			/**
			 * @see 
			 * com.dormelio.util.ProcessUtils.OutputHandler#
			 * outputReceived(byte[], int, int)
			 */
			public void outputReceived(byte[] data, int pos, int byteCount) {
				if (byteCount == 0) {
					return;
				}
								
				processOutput(new String(data, pos, byteCount));
			}
			
			/**
			 * Process the line-by-line output of the core. Lines are terminated
			 * with a newline character (\n).
			 * 
			 * @param output the (partial) output data to process.
			 */
			private void processOutput(String output) {
				// Output arrives in arbitrary chunks, so text is buffered and only complete
				// newline-terminated lines are handled. A trailing partial line waits for the next
				// chunk.
				buffer.append(output);
				
				int pos = buffer.indexOf("\n");
				while (pos != -1) {
					String line = buffer.substring(0, pos + 1).trim();
					buffer.replace(0, buffer.length(), buffer.substring(pos + 1));
					// Lines look like "x;step;value", e.g. "0;page count;12" calls setSize(12) and
					// "0;parse page;3" advances progress to 3. Lines with fewer than three fields
					// and unknown steps are ignored.
					String[] toks= line.split(";", 0);
					if (toks.length >= 3) {
						String step = toks[1].trim();
						if (step.equalsIgnoreCase("page count")) {
							try {
								int pageCount = Integer.parseInt(toks[2].trim());
								setSize(pageCount);
							} catch (NumberFormatException ex) {
								// Ignore
							}
						} else if (step.equalsIgnoreCase("parse page")) {
							try {
								int page = Integer.parseInt(toks[2].trim());
								setProgressSize(page);
								setProgressStatus(
									i18n.getString(StringsProperties
										.BULKCONVERTER_CONVERSIONSTATUSREADINGSCREEN,
										page));
							} catch (NumberFormatException ex) {
								// Ignore
							}
						} else if (step.equalsIgnoreCase("Screen count")) {
							setProgressStatus(
								i18n.getString(StringsProperties
									.BULKCONVERTER_CONVERSIONSTATUSWRITINGFILE));
						} else if (step.equalsIgnoreCase("Finished File")) {
							File f = new File(toks[2].trim());
							if (f.exists()) {
								// The converted file is deleted when the JVM exits, so callers
								// must use or copy it before then.
								f.deleteOnExit(); // Cleanup the temp file
								convertedFile = f;
							} else {
								System.err.println(
									"Converted file not found: " + line);	
							}
						}
					}
					pos = buffer.indexOf("\n");
				}
				
			}
		}
	}
}
