package com.dormelio.util.image;

import com.dormelio.util.image.jimi.JimiImageProvider;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.Deflater;

import javax.swing.ImageIcon;

/**
 * Decodes and encodes images through the image provider, refusing images
 * of more pixels than the set maximum.
 */
public class ImageSupport
{
	private static int maxPixels = 4000000;
	private static ImageProviderAPI provider = null;

	/**
	 * Thrown when an image has more pixels than the maximum.
	 */
	public static class OversizeImageException extends RuntimeException
	{
		public OversizeImageException(int maxPixels)
		{
			super("The image has more than " + maxPixels + " pixels.");
		}
	}

	private ImageSupport()
	{
	}

	private static synchronized ImageProviderAPI getProvider()
	{
		if (provider == null)
		{
			provider = new JimiImageProvider();
			provider.setMaxPixels(maxPixels);
		}
		return provider;
	}

	public static int getMaxPixels()
	{
		return maxPixels;
	}

	public static synchronized void setMaxPixels(int pixels)
	{
		maxPixels = pixels;
		if (provider != null)
			provider.setMaxPixels(pixels);
	}

	/**
	 * Decodes image bytes.
	 * @param mimeType the image's type
	 * @param bytes the image file's bytes
	 * @return the image, or null if the bytes are no image
	 * @throws OversizeImageException if the image has too many pixels
	 */
	public static Image loadImage(String mimeType, byte[] bytes) throws IOException
	{
		return getProvider().loadImage(bytes, mimeType);
	}

	/**
	 * Decodes an image file.
	 * @throws OversizeImageException if the image has too many pixels
	 */
	public static Image loadImage(File file) throws IOException
	{
		return getProvider().loadImage(file);
	}

	/**
	 * @return true once the image is loaded and has a size
	 */
	public static boolean waitForImage(Image image)
	{
		if (image == null)
			return false;
		if (!(image instanceof BufferedImage))
			new ImageIcon(image);
		return image.getWidth(null) > 0 && image.getHeight(null) > 0;
	}

	/**
	 * @return the image as a buffered image, the image itself if it is one
	 */
	public static BufferedImage toBufferedImage(Image image)
	{
		if (image instanceof BufferedImage)
			return (BufferedImage)image;
		waitForImage(image);
		BufferedImage result = new BufferedImage(image.getWidth(null), image.getHeight(null),
			BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return result;
	}

	/**
	 * @return the image as PNG bytes, at the default compression
	 */
	public static byte[] encodeAsPNG(Image image) throws IOException
	{
		return encodeAsPNG(image, Deflater.DEFAULT_COMPRESSION);
	}

	/**
	 * @param compression the zlib level, 1 to 9 (others mean the default)
	 * @return the image as PNG bytes
	 */
	public static byte[] encodeAsPNG(Image image, int compression) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		getProvider().storeImage(image, out, "image/png",
			(compression < 1 || compression > 9) ? 6 : compression);
		return out.toByteArray();
	}
}
