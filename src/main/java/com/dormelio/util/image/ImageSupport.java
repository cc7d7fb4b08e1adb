package com.dormelio.util.image;

import com.dormelio.platform.Platform;
import com.dormelio.util.image.jimi.JimiImageProvider;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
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

	/**
	 * Thrown when an image's data is of no type, or no content, that can be
	 * decoded.
	 */
	public static class UnsupportedImageDataTypeOrContentException extends RuntimeException
	{
		public UnsupportedImageDataTypeOrContentException(String message, Throwable cause)
		{
			super(message, cause);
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
		try
		{
			return getProvider().loadImage(file);
		}
		catch (OversizeImageException ex)
		{
			throw ex;
		}
		catch (RuntimeException ex)
		{
			throw new UnsupportedImageDataTypeOrContentException(
				"Cannot decode " + file.getName() + ": " + ex.getMessage(), ex);
		}
	}

	/**
	 * Decodes the bytes of an image file.
	 * @param bytes the file's bytes
	 * @param file the file, whose name gives the image type
	 */
	public static Image loadImage(byte[] bytes, File file) throws IOException
	{
		return getProvider().loadImage(bytes, Platform.getMimeType(file.getName()));
	}

	/**
	 * @return the image's pixels, as ARGB, row by row
	 */
	public static int[] getImageArray(Image image)
	{
		BufferedImage buffered = toBufferedImage(image);
		int width = buffered.getWidth();
		int height = buffered.getHeight();
		return buffered.getRGB(0, 0, width, height, null, 0, width);
	}

	/**
	 * Encodes an image of a mime type into a stream.
	 * @param quality the JPEG quality (1 to 100) or PNG compression (1 to 9)
	 */
	public static boolean saveToStream(Image image, OutputStream out, String mimeType, int quality)
		throws IOException
	{
		return getProvider().storeImage(image, out, mimeType, quality);
	}

	/**
	 * Writes an image as a PNG file.
	 * @param compression 1 to 9
	 */
	public static void saveAsPNG(Image image, int compression, File file) throws IOException
	{
		saveToFile(image, "image/png", compression, file);
	}

	/**
	 * Writes an image as a JPEG file.
	 * @param quality 1 to 100
	 */
	public static void saveAsJPEG(Image image, int quality, File file) throws IOException
	{
		saveToFile(image, "image/jpeg", quality, file);
	}

	private static void saveToFile(Image image, String mimeType, int quality, File file)
		throws IOException
	{
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		boolean saved;
		try
		{
			saved = saveToStream(image, out, mimeType, quality);
		}
		finally
		{
			out.close();
		}
		if (!saved)
		{
			file.delete();
			throw new IOException("Cannot write " + mimeType + " to " + file.getName());
		}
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
	public static byte[] encodeAsPNG(Image image)
	{
		return encodeAsPNG(image, Deflater.DEFAULT_COMPRESSION);
	}

	/**
	 * @param compression the zlib level, 1 to 9 (others mean the default)
	 * @return the image as PNG bytes
	 * @throws UncheckedIOException when the image cannot be encoded
	 */
	public static byte[] encodeAsPNG(Image image, int compression)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			if (!getProvider().storeImage(image, out, "image/png",
				(compression < 1 || compression > 9) ? 6 : compression))
				throw new IOException("Cannot encode the image as image/png");
		}
		catch (IOException ex)
		{
			throw new UncheckedIOException(ex);
		}
		return out.toByteArray();
	}
}
