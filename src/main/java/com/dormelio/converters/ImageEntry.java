package com.dormelio.converters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * This class creates an internal object that represents the proposed image, which includes
 * image height and width and the imageByte[] data with the proper compression.
 */
public class ImageEntry {
	/**
	 * Shared by all instances, giving temp names image0.cvw, image1.cvw and so on within one VM.
	 */
	private static int imageSequence = 0;

	private File imageFile;
	private String imageName;
	private int imageSize;
	private String fileName;
	private int imageWidth;
	private int imageHeight;

	/**
	 * Constructor. Save it out to a temporary file which is deleted on exit of the VM.
	 *
	 * @param buffer	The byte array that defines this image.
	 * @param fileName	The name of the image.
	 * @param width		The width of the image.
	 * @param height	The height of the image.
	 */
	public ImageEntry(byte[] buffer, String fileName, int width, int height) {
		// Only the size is kept in memory; the bytes live in the temp file until dispose. A null
		// buffer throws here.
		imageSize = buffer.length;
		this.fileName = fileName;
		imageWidth = width;
		imageHeight = height;
		imageName = System.getProperty("java.io.tmpdir", "") + "/image" + imageSequence++ + ".cvw";
		imageFile = new File(imageName);
		try {
			FileOutputStream oStream = new FileOutputStream(imageName);
			oStream.write(buffer);
			oStream.close();
			imageFile.deleteOnExit();
		}
		catch (Exception e) {
			throw new RuntimeException("ImageEntry creating: " + imageName + "\n" + e.getMessage());
		}
	}

	/**
	 * Return the byte[] for this image.
	 *
	 * @return	the byte[] for this image.
	 */
	public byte[] getImageBytes() {
		FileInputStream iStream = null;
		try {
			// Reads back at most the recorded size. After dispose, or on any read error, an empty
			// array is returned.
			byte[] buffer = new byte[imageSize];
			iStream = new FileInputStream(imageName);
			int off = 0;
			int read = 0;
			do {
				read = iStream.read(buffer, off, buffer.length - off);
				off += read;
			} while (read > 0);
			return buffer;
		}
		catch (Exception e) {
			return new byte[0];
		}
		finally {
			if (iStream != null) {
				try {
					iStream.close();
				}
				catch (Exception e) {}
			}
		}
	}

	/**
	 * Get the byte size of this image.
	 * 
	 * @return The byte size of this image.
	 */
	public int getImageSize() {
		return imageSize;
	}

	/**
	 * Get the width of this image.
	 * 
	 * @return The width of this image.
	 */
	public int getImageWidth() {
		return imageWidth;
	}

	/**
	 * Get the height of this image.
	 * 
	 * @return The height of this image.
	 */
	public int getImageHeight() {
		return imageHeight;
	}
	
	public String getFilename() {
		return fileName;
	}
	
	/**
	 * Deletes the temp file at once; deleteOnExit covers entries never disposed.
	 */
	public void dispose() {
		if (imageFile != null) {
			imageFile.delete();
		}
	}

	@Override
	public String toString() {
		return ("imageSize: " + imageSize +
				", imageName: " + imageName +
				", fileName: " + fileName +
				", imageWidth: " + imageWidth +
				", imageHeight: " + imageHeight);
	}
}
