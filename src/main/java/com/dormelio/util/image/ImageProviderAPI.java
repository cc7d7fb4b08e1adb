package com.dormelio.util.image;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

/**
 * A library that decodes and encodes images for ImageSupport.
 */
public interface ImageProviderAPI
{
	/**
	 * @return the mime types the provider decodes
	 */
	public String[] getInputTypes();

	/**
	 * @return the mime types the provider encodes
	 */
	public String[] getOutputTypes();

	public boolean isSupportedInputType(String mime);

	public boolean isSupportedOutputType(String mime);

	/**
	 * Sets the most pixels an image may have to be decoded.
	 */
	public void setMaxPixels(int pixels);

	/**
	 * @throws ImageSupport.OversizeImageException if the image has too many
	 * pixels
	 */
	public Image loadImage(byte[] imageData, String mime) throws IOException;

	public Image loadImage(URL url) throws IOException;

	public Image loadImage(File f) throws IOException;

	/**
	 * Encodes an image.
	 * @param quality the JPEG quality (1 to 100) or PNG compression (1 to 9)
	 * @return true if the image was written
	 */
	public boolean storeImage(Image img, OutputStream outStrm, String mime, int quality)
		throws IOException;
}
