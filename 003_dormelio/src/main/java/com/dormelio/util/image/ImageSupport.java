package com.dormelio.util.image;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Decodes and encodes images with javax.imageio, refusing images of more
 * pixels than the set maximum.
 */
public class ImageSupport
{
	private static int maxPixels = 4000000;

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

	public static int getMaxPixels()
	{
		return maxPixels;
	}

	public static void setMaxPixels(int pixels)
	{
		maxPixels = pixels;
	}

	/**
	 * Decodes image bytes.
	 * @param mimeType the image's type (the decoder is chosen by content)
	 * @param bytes the image file's bytes
	 * @return the image, or null if the bytes are no image
	 * @throws OversizeImageException if the image has too many pixels
	 */
	public static Image loadImage(String mimeType, byte[] bytes) throws IOException
	{
		ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes));
		try
		{
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext())
				return null;
			ImageReader reader = readers.next();
			try
			{
				reader.setInput(in);
				long pixels = (long)reader.getWidth(0) * reader.getHeight(0);
				if (pixels > maxPixels)
					throw new OversizeImageException(maxPixels);
				return reader.read(0);
			}
			finally
			{
				reader.dispose();
			}
		}
		finally
		{
			in.close();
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
			new javax.swing.ImageIcon(image);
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
	 * @return the image as PNG bytes
	 */
	public static byte[] encodeAsPNG(Image image) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(toBufferedImage(image), "png", out);
		return out.toByteArray();
	}
}
