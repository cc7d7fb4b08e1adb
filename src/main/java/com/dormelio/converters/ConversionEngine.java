package com.dormelio.converters;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

/**
 * Base for engines that turn an input file into .wbd whiteboard files; as a FilenameFilter it
 * accepts existing files whose names end with one of the engine's suffixes.
 */
public abstract class ConversionEngine implements FilenameFilter {
	public static final String DEFAULT_SCREEN_NAME = "Screen ";

	// Used for bytesToHex(byte[] buffer) to convert a byte array into a hex string.  Used in creating the XML for the .wbd files.
	static final char[] hexChars = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

	/** 
	 * For image conversion.  CreateJPEGImage creates a JPEG image.
	 */
	public static final int JPEG = 0;

	/**
	 * For image conversion.  GIF image format.
	 */
	public static final int GIF = 1;

	/**
	 * For image conversion.  createPNGImage creates a PNG image.
	 */
	public static final int PNG = 2;

	protected static String WbdSuffix = ".wbd";

	protected boolean debugFiles = false;

	/*
	 * If this file is a bundle with multiple input files, baseName will be the core names
	 * for the file.  If only one image file is involved, it will will be the inputFile.
	 */
	protected String baseName;
	protected int imageFormat;
	protected File inputFile;
	protected boolean interrupted = false;

	/**
	 * User supplied height of the whiteboard in pixels.
	 */
	protected int maxHeight;

	/**
	 * User supplied width of the whiteboard in pixels.
	 */
	protected int maxWidth;

	/**
	 * If this file is a bundle with multiple input files, outputFolder will be instance
	 * data that defines the user selected input or output folder.
	 */
	protected String outputFolder;

	/**
	 * Control over .wbd file overwrite.
	 */
	protected boolean overwrite = false;

	protected LinkedList<PageEntry> pageEntryList = new LinkedList<PageEntry>();

	/**
	 *  The limit in bytes for the size of .wbd files to be created.  When this limit
	 * is exceeded the current .wbd file is completed and a new .wbd is started if
	 * there is more content to be converted.
	 */
	protected long splitLimit;
	protected boolean stopping = false;

	/**
	 * Defines the valid file suffixes that can be mapped to this conversion engine, e.g. ".pdf", ".doc".
	 */
	protected String[] suffixes = new String[0];

	protected static boolean SUPPORTS_GIF;

	static {
		// Checking support for extended features.  We need JVM 1.6 or greater.
		Iterator<?> iter = ImageIO.getImageWritersByFormatName("GIF");
		// True only when ImageIO has a GIF writer; setImageFormat and getImageFormats both depend
		// on this flag.
		SUPPORTS_GIF = iter.hasNext();
	}

	/**
	 * Constructor.
	 */
	public ConversionEngine() {
		// Default to png image format.
		setImageFormat(PNG);
	}

	/**
	 * Create a whiteboard file using the pages defined by calls to addPageEntry.
	 */
	public void createWBDFile() {
		// inputFile must have been set by init before this call. The engine's own page list is
		// emptied as pages are written.
		createWBDFile(pageEntryList, baseName, inputFile.getPath());
	}

	/**
	 * Return the base name for this file.
	 *
	 * @return		the base name for this file.
	 */
	public String getBaseName() {
		return baseName;
	}

	/**
	 * Return the input file, which may be a bundling file name.
	 *
	 * @return		The input file, which may be a bundling file name.
	 */
	public File getInputFile() {
		return inputFile;
	}

	/**
	 * Return the page entry list being used for the conversion.
	 *
	 * @return		The page entry list being used for the conversion.
	 */
	public List<PageEntry> getPageEntryList() {
		return pageEntryList;
	}

	/**
	 * Based on the format input parameter the imageFormat is set to JPEG, GIF, PNG.
	 *
	 * @throws RuntimeException
	 * @param format	String defining the desired image format.
	 */
	public static int parseImageFormat(String format) {
		// Matching ignores case. A null or unknown name falls through to the exception.
		if ("gif".equalsIgnoreCase(format)) {
			return ConversionEngine.GIF;
		}
		else if ("jpg".equalsIgnoreCase(format) || "jpeg".equalsIgnoreCase(format)) {
			return ConversionEngine.JPEG;
		}
		else if ("png".equalsIgnoreCase(format)) {
			return ConversionEngine.PNG;
		}
		else {
			throw new RuntimeException("Unknown image type: " + format);
		}
	}

	/**
	 * This readonly method should return <CODE>true</CODE> if the file being accepted has
	 * some engine type suffix AND the file exists
	 * @see java.io.FilenameFilter#accept
	 */
	public boolean accept(File dir, String fileName) {
		// Only the name is lower-cased, so suffixes must be lower-case to match. The existence
		// check uses the name as given.
		String name = fileName.toLowerCase();
		File file = new File(dir, fileName);
		for (int i = 0; i < suffixes.length; i++) {
			// Only return if file exists.
			if (name.endsWith(suffixes[i]) && file.exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Add a PageEntry object to the end of the current PageEntry list.
	 *
	 * @param pageEntry	The PageEntry object to be added.
	 */
	public synchronized void addPageEntry(PageEntry pageEntry) {
		addPageEntry(pageEntryList.size(), pageEntry);
	}

	/**
	 * Add a PageEntry object to the specified location in the current PageEntry list.
	 *
	 * @param index The location where the PageEntry should be added.
	 * @param pageEntry	The PageEntry object to be added.
	 */
	public synchronized void addPageEntry(int index, PageEntry pageEntry) {
		// Out-of-range indexes are clamped rather than rejected: negative inserts at the front,
		// past the end appends.
		if (index <= 0) {
			pageEntryList.add(0, pageEntry);
		}
		else if (index >= pageEntryList.size()) {
			pageEntryList.add(pageEntry);
		}
		else {
			pageEntryList.add(index, pageEntry);
		}
	}

	/**
	 * UTIL METHOD.
	 * <br>This is called from the createWBDFile method to convert the image
	 * byte data to a hex string which is then stored in the XML as text data in the .wbd file.  The
	 * data muct be decoded from hex back to bytes image data when reading the .wbd file.
	 *
	 * @param buffer	array of bytes to be converted to hex representatin.
	 * @return	String containing the hex representaion of the input param.
	 */
	public static String bytesToHex(byte[] buffer) {
		// Null gives an empty string. The mask drops the sign bits that >> copies from a negative
		// byte: (byte)0xF0 is -16, -16 >> 4 is -1, and -1 & 0x0F is 15, giving "F0".
		if (buffer == null) return "";
		char[] hex = new char[buffer.length * 2];
		for (int i = 0; i < buffer.length; i++) {
			hex[i * 2] = hexChars[(buffer[i] >> 4) & 0x0F];
			hex[i * 2 + 1] = hexChars[buffer[i] & 0x0F];
		}
		return new String(hex);
	}

	/**
	 * Factory method similar to the init() method, except that it returns an instance of the
	 * ConversionEngine.
	 *
	 * @see com.dormelio.converters.ConversionEngine#init(java.io.File, java.lang.String, java.lang.String, long, int, int, boolean)
	 */
	public abstract ConversionEngine engineFactory(File inputFile, String outputFolder, String baseName, long splitLimit, int maxWidth,
			int maxHeight, boolean debugFiles) throws Exception;

	/**
	 * UTIL METHOD.
	 * <br>Writes the image in the given format.
	 *
	 * @param renderedImage	The BufferedImage to be written as image.
	 * @param type	The image format name.
	 * @return	byte[] of the image data.
	 */
	public static byte[] createImage(BufferedImage renderedImage, String type) throws IOException {
		// Output the image to the byte array.
		ByteArrayOutputStream bostr = new ByteArrayOutputStream();
		// If no writer handles the format name, ImageIO.write returns false and the array comes
		// back empty.
		ImageIO.write(renderedImage, type.toUpperCase(), bostr);
		bostr.close();
		return bostr.toByteArray();
	}

	/**
	 * UTIL METHOD.
	 * <br>Create a jpeg image from a renderedImage.
	 *
	 * @param renderedImage	The BufferedImage to be written as image.
	 * @param compression	An int between 0 and 100 indicating how much compression should be
	 * 						performed on the jpeg image.
	 * @return	byte[] of the image data.
	 */
	public static byte[] createJPEGImage(BufferedImage renderedImage, int compression) throws IOException {
		ByteArrayOutputStream bostr = new ByteArrayOutputStream();
		try {
			ImageWriter writer = null;
			// Returns null when no JPEG writer is installed or when writing fails.
			Iterator<?> iter = ImageIO.getImageWritersByFormatName("jpg");
			if (iter.hasNext()) writer = (ImageWriter)iter.next();
			else return null;

			ImageOutputStream iostr = ImageIO.createImageOutputStream(bostr);
			try {
				writer.setOutput(iostr);
				ImageWriteParam iwparam = new JPEGImageWriteParam(null);
				iwparam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				// Maps 0..100 to ImageIO's 0.0..1.0 quality scale, so 75 becomes 0.75.
				iwparam.setCompressionQuality(compression / 100f);
				writer.write(null, new IIOImage(renderedImage, null, null), iwparam);
				iostr.flush();
			}
			finally {
				writer.dispose();
				iostr.close();
			}
			ImageIO.createImageInputStream(renderedImage);
			bostr.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bostr.toByteArray();
	}

	/**
	 * UTIL METHOD.
	 * <br>PNG image format. The compression parameter is not used.
	 *
	 * @param renderedImage	The BufferedImage to be written as image.
	 * @return	byte[] of the image bytes.
	 */
	public static byte[] createPNGImage(BufferedImage renderedImage, int compression) {
		// Stays null if encoding throws, so callers must check for null.
		byte[] bytesCompressed = null;
		try {
			ByteArrayOutputStream ostr = new ByteArrayOutputStream();
			ImageIO.write(renderedImage, "png", ostr);
			bytesCompressed = ostr.toByteArray();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return bytesCompressed;
	}

	/**
	 * Writes the given pages to one or more .wbd files, splitting by size.
	 *
	 * @param pageEntryList	the pages to write; entries are removed as they are written
	 * @param baseName	the folder of the output files
	 * @param inputPath	the path of the input file
	 */
	public void createWBDFile(LinkedList<PageEntry> pageEntryList, String baseName, String inputPath) {
		// Makes two passes. The first only counts how many files will be written, which decides
		// whether names carry a part number. The second writes the files and removes each page and
		// image as it goes.
		BufferedOutputStream outputStream = null;
		DataOutputStream data = null;
		boolean emitHeader = true;
		int partitionNumber = 1;
		String outputWBDPath = "default";
		int screenSizeSum = 0;
		int splitCount = 0;
		Iterator<PageEntry> iter = pageEntryList.iterator();

		// Computes the split count to identify how many output .wbd files will be written.
		while (iter.hasNext() && !(interrupted |= Thread.currentThread().isInterrupted())) {
			PageEntry pageEntry = iter.next();

			// The screens should not break up to big for a file, or a screen within a file.
			if ((screenSizeSum > 0 && pageEntry.breakOutput()) || (screenSizeSum * 2) > splitLimit) {
				splitCount++;
				screenSizeSum = 0;
			}
			int screenSize = 0;
			Iterator<?> imageEntryIterator = pageEntry.imageEntryIterator();
			while (imageEntryIterator.hasNext()) {
				ImageEntry imageEntry = (ImageEntry)imageEntryIterator.next();
				if (imageEntry != null) screenSize += imageEntry.getImageSize();
			}
			screenSizeSum += screenSize;
		}

		// The last group counts only if it holds image bytes. An empty list leaves splitCount 0,
		// so names get no part number.
		if (screenSizeSum > 0) splitCount++;
		int screenCount = pageEntryList.size();
		BulkConverter.log(3, "Screen count; " + screenCount + "; " + inputPath);

		if (screenSizeSum > splitLimit) BulkConverter.log(3, "Splitting due to size; " + screenSizeSum + "; " + inputPath);
		/*
		 * Get the output path with out the suffix and replace it with ".<part>.wbd", e.g. ".2.wbd".
		 */
		String suffix = inputPath.substring(inputPath.lastIndexOf("."));
		File outputFileBase = new File(baseName, new File(inputPath).getName());
		String outputPath = outputFileBase.getPath();
		String deSuffixedPath = outputPath.substring(0, outputPath.length()-suffix.length());

		// Performs the conversion.
		int objectId = 1;
		int screenSizesInFile = 0;

		try {
			iter = pageEntryList.iterator();
			// Used for logging.
			int screenNumber = 1;

			// Plain assignment here: the flag reflects the latest check.
			while (iter.hasNext() && !(interrupted = Thread.currentThread().isInterrupted())) {
				BulkConverter.log(3, "create screen; " + screenNumber + "; " + inputPath);
				PageEntry pageEntry = iter.next();

				// A file is opened for the first page, for a page that forces a break, and after a
				// page that set emitHeader on the size check below.
				if (emitHeader || pageEntry.breakOutput()) {
					screenSizesInFile = 0;

					// The previous file gets its closing root tag before the next one is opened.
					if (data != null) {
						data.writeBytes("</Whiteboard>\n");
						data.close();
						BulkConverter.log(3, "Finished File; " + outputWBDPath);
					}
					// If splitLimit has occurred, create a new file with the incremental naming.
					if (splitCount > 1) {
						outputWBDPath = deSuffixedPath + "." + partitionNumber++ + WbdSuffix;
					}
					else {
						outputWBDPath = deSuffixedPath + WbdSuffix;
					}

					File outputFile = new File(outputWBDPath);

					// Without overwrite, each name clash tries the next sequence, e.g.
					// "/out/deck._1.wbd", then "/out/deck._2.wbd".
					if (overwrite) {
						outputFile.delete();
					}
					else {
						// If the file already exists, create an incremental file name.
						int sequence = 1;
						while (outputFile.exists()) {
							if (splitCount > 1) {
								outputWBDPath = deSuffixedPath + "._" + sequence + "." + (partitionNumber - 1) + WbdSuffix;
							}
							else {
								outputWBDPath = deSuffixedPath + "._" + sequence + WbdSuffix;
							}
							outputFile = new File(outputWBDPath);
							sequence++;
						}
					}

					// Create the converted .wbd file.
					outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
					data = new DataOutputStream(outputStream);
					// Output header.
					data.writeBytes("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Whiteboard>\n");
					emitHeader = false;
				}

				// Output each page in the .wbd file, with special formatting for paper size.
				String pageDimension = "" + pageEntry.getPageWidth() + "," + pageEntry.getPageHeight();
				data.writeBytes("<screen size=\"" + pageDimension + "\" name=\"" + Utilities.stringToXML(pageEntry.getTitle()) + "\">\n");
				/*
				 * Remove the linked list entry. This is important to save memory (and
				 * avoid OOMs).
				 */
				iter.remove();
				Iterator<?> imageEntryIterator = pageEntry.imageEntryIterator();

				// Output the image and coordinate data for the page.
				while (imageEntryIterator.hasNext()) {
					ImageEntry imageEntry = (ImageEntry)imageEntryIterator.next();

					screenSizesInFile += imageEntry.getImageSize();
					int x = 0;
					int y = 0;

					// Centering applies per axis, only when asked and only when the image is
					// smaller. A 600-wide image on an 800-wide page gets x = 100; otherwise it
					// sits at 0.
					if (imageEntry.getImageWidth() < pageEntry.getPageWidth() && pageEntry.shouldCenterImage()) {
						x = (pageEntry.getPageWidth() - imageEntry.getImageWidth()) / 2;
					}
					if (imageEntry.getImageHeight() < pageEntry.getPageHeight() && pageEntry.shouldCenterImage()) {
						y = (pageEntry.getPageHeight() - imageEntry.getImageHeight()) / 2;
					}

					String imageDimension = "" + imageEntry.getImageWidth() + "," + imageEntry.getImageHeight();
					String location = "" + x + "," + y;

					// Output the image to the XML.  The raw data is output in hex format and will need to be converted back to bytes for use.
					data.writeBytes("<background id=\"" + (objectId++) + "\" rect=\"" + location + "," + imageDimension + "\">\n"
							+ "<imagetool id=\"" + (objectId++) + "\" rect=\"" + location + "," + imageDimension + "\">\n"
							+ "<toolstroke WIDTH=\"1.0\" CAP=\"2\" JOIN=\"2\" />\n"
							+ "<bordercolor />\n" + "<image name=\"" + Utilities.stringToXML(imageEntry.getFilename()) + "\" size=\""
							+ imageEntry.getImageBytes().length + "\" w=\"" + imageEntry.getImageWidth() + "\" h=\"" + imageEntry.getImageHeight() + "\">");
					data.writeBytes(bytesToHex(imageEntry.getImageBytes()));
					data.writeBytes("</image>\n" + "</imagetool>\n" + "</background>\n");
					// getImageBytes is called twice above and reads the temp file each time.
					// dispose must come after both, because it deletes that file.
					imageEntry.dispose();
					imageEntryIterator.remove();
				}
				// Close the screen element.
				data.writeBytes("</screen>\n");

				// Start a new file once this file's image data exceeds half the split limit.
				if ((screenSizesInFile * 2) > splitLimit) {
					emitHeader = true;
				}
				screenNumber++;
			}
			// No file was opened if the list was empty or the loop was interrupted before the
			// first page.
			if (data != null) {
				data.writeBytes("</Whiteboard>\n");
			}
		}
		catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
		}
		finally {
			if (data != null) {
				try {
					data.close();
				}
				catch (IOException ex) {
					ex.printStackTrace();
				}
				BulkConverter.log(3, "Finished File; " + outputWBDPath);
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				}
				catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the image format used by the conversion engine.

	 * @return		the image format used by the conversion engine.
	 */
	public int getImageFormat() { return imageFormat; }

	/**
	 * Returns the image formats exposed by the engines converters which may be JPG, JPEG, PNG, GIF.
	 *
	 * @return		Return the image formats exposed by the engines converters.
	 */
	public static String getImageFormats() {
		// "gif" is offered only when a GIF writer exists.
		StringBuffer str = new StringBuffer();
		str.append("jpg;jpeg;png");
		if (SUPPORTS_GIF) str.append(";gif");
		return str.toString();
	}

	/**
	 * Returns a list of supported image output formats
	 * @return Array of supported image output formats
	 */
	public static String[] getImageOutputFormats()
	{
		return ImageIO.getWriterFormatNames();
	}

	/**
	 * Returns an array of valid file suffixes that this engine type manages, e.g. <CODE>.pdf</CODE>,
	 * <CODE>.doc</CODE>.
	 *
	 * @return	An array of valid file suffixes that this engine type manages
	 */
	public String[] getSuffixes() {
		return suffixes;
	}

	/**
	 * Return the user height scaling parameter.
	 *
	 * @return	user height scaling parameter.
	 */
	public int getUserHeight() {
		return maxHeight;
	}

	/**
	 * Return a version for this conversion engine.
	 */
	public abstract String getVersion();

	/**
	 * Return the user width scaling parameter.
	 *
	 * @return	user width scaling parameter.
	 */
	public int getUserWidth() {
		return maxWidth;
	}

	/**
	 * Reuturns the whiteboard document suffix, e.g. ".wbd".
	 *
	 * @return	The whiteboard document suffix, e.g. ".wbd".
	 */
	public static String getWBDSuffix() {
		return WbdSuffix;
	}

	/**
	 * Set the whiteboard document suffix.
	 */
	public static void setWBDSuffix(String suffix) {
		WbdSuffix = suffix;
	}

	/**
	 * Scans all classes accessible from the context class loader which belong to the given package.
	 *
	 * @param packageName	The base package
	 * @return	The classes
	 * @throws ClassNotFoundException
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Class[] getClasses(String packageName) throws ClassNotFoundException {
		// Lists only the package directory itself, not subpackages. A resource that resolves to
		// nothing, or to a path that is not a directory on disk, ends in ClassNotFoundException.
		ArrayList classes = new ArrayList();
		File directory = null;
		try {
			directory = new File(Thread.currentThread().getContextClassLoader()
					.getResource(packageName.replace('.', '/')).getFile());
		} catch (NullPointerException x) {
			throw new ClassNotFoundException(packageName + " does not appear to be a valid package");
		}
		if (directory.exists()) {
			String[] files = directory.list();
			for (int i = 0; i < files.length; i++) {
				if (files[i].endsWith(".class")) {
					// Strips ".class" (6 chars). Nested class files such as Foo$1.class are loaded
					// too.
					classes.add(Class.forName(packageName + '.' + files[i].substring(0, files[i].length() - 6)));
				}
			}
		} else {
			throw new ClassNotFoundException(packageName + " does not appear to be a valid package");
		}
		Class[] classesA = new Class[classes.size()];
		classes.toArray(classesA);
		return classesA;
	}

	/**
	 * Returns an array of engine objects <code>ConversionEngine</code>. No engines are collected
	 * from the scanned classes, so the array is empty.
	 */
	@SuppressWarnings("rawtypes")
	public static ConversionEngine[] getEngines() throws java.lang.ClassNotFoundException {
		ConversionEngine.class.getName();
		// The scan still runs, so a package that cannot be resolved throws even though the result
		// is always empty.
		Class[] classes = getClasses(ConversionEngine.class.getPackage().getName());
		LinkedList<ConversionEngine> engines = new LinkedList<ConversionEngine>();
		for (int i = 0; i < classes.length; i++) {
			classes[i].getGenericInterfaces();
		}
		ConversionEngine[] engineArray = new ConversionEngine[engines.size()];
		return engines.toArray(engineArray);
	}

	/**
	 * Initializes this engine.
	 *
	 * @param inputFile		the input file
	 * @param outputFolder	the output folder
	 * @param baseName		this is name of base name of the file, and is also name of bundled file.
	 * @param splitLimit	the output size limit
	 * @param maxWidth		max width of each image
	 * @param maxHeight		max height of each image
	 * @param debugFiles	do we create the raw background frames?
	 * @throws Exception
	 */
	public void init(File inputFile, String outputFolder, String baseName, long splitLimit, int maxWidth,
			int maxHeight, boolean debugFiles) throws Exception {
		// Values are stored as given, without checks. splitLimit, maxWidth and maxHeight are used
		// as-is by later steps.
		this.inputFile = inputFile;
		this.outputFolder = outputFolder;
		this.baseName = baseName;
		this.splitLimit = splitLimit;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.debugFiles = debugFiles;
	}

	/**
	 * Returns true if removing and existing file (name clash) is in sight.
	 *
	 * @return Returns true if removing and existing file (name clash) is in sight.
	 */
	public boolean isOverwrite() {
		return overwrite;
	}

	/**
	 * Returns the stopping flag.
	 *
	 * @return	<CODE>true</CODE> if the engine is stopping
	 */
	public boolean isStopping() {
		return stopping;
	}

	/**
	 * Process any command-line arguments that this instance might support.
	 *
	 * @param prefix	argument to process
	 * @param args		list of remaining arguments
	 * @param index		current position in argument list
	 * @return			the new current position in argument list
	 */
	public abstract int processArguments(String prefix, String[] args, int index);

	/**
	 * UTIL METHOD.
	 * <br>Utility routine that reads all bytes in an image and returns the bytes.
	 *
	 * @param file	The file to be read into a byte array.
	 * @return		The byte array contents of the file input.
	 */
	public static byte[] readImage(File file) throws IOException {
		// Create byte array for whole file.
		byte[] buf = new byte[(int)file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			new DataInputStream(in).readFully(buf);
		}
		finally {
			in.close();
		}
		return buf;
	}

	public abstract void run() throws Exception;

	/**
	 * Sets the desired image format for the conversion, which may be JPEG, PNG, GIF.
	 *
	 * @throws RuntimeException
	 * @param conversionMode	ConversionEngine.JPEG, PNG, or GIF
	 */
	public void setImageFormat(int conversionMode) {
		
		// 1 is GIF. Only GIF is checked; any other int is stored unchanged.
		if (conversionMode == 1 && ! SUPPORTS_GIF) throw new RuntimeException("Cannot support GIF format below Java 6.");
		imageFormat = conversionMode;
	}

	/**
	 * Control whether removing and existing file (name clash) is in sight.
	 *
	 * @param overwrite	true if an existing file may be removed.
	 */
	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}
}
