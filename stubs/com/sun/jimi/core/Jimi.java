/*
 * Stand-in for com.sun.jimi.core.Jimi (the JIMI image library is not served by a registry):
 * decodes and encodes with javax.imageio. An image of more pixels than the maximum is refused
 * with the library's "Image at: (...)" message.
 */
package com.sun.jimi.core;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Decodes and encodes through javax.imageio rather than JIMI's own codecs, so the formats are
 * whatever ImageIO has installed; getImage ignores its mime argument and picks the reader from the
 * bytes, and createJimiWriter ignores its stream.
 */
public class Jimi
{
	private static int maxPixels = Integer.MAX_VALUE;

	private Jimi()
	{
	}

	public static String[] getDecoderTypes()
	{
		return ImageIO.getReaderMIMETypes();
	}

	public static void setMaxPixels(int pixels)
	{
		maxPixels = pixels;
	}

	public static Image getImage(InputStream in, String mime)
	{
		try
		{
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) > 0; )
				buffer.write(chunk, 0, n);
			return decode(buffer.toByteArray(), mime);
		}
		catch (IOException ex)
		{
			return null;
		}
	}

	public static Image getImage(URL url)
	{
		try
		{
			InputStream in = url.openStream();
			try
			{
				return getImage(in, null);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException ex)
		{
			return null;
		}
	}

	public static Image getImage(String path)
	{
		try
		{
			InputStream in = new FileInputStream(new File(path));
			try
			{
				return getImage(in, null);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException ex)
		{
			return null;
		}
	}

	public static JimiWriter createJimiWriter(String mime, OutputStream out) throws JimiException
	{
		if (!ImageIO.getImageWritersByMIMEType(mime).hasNext())
			throw new JimiException("No encoder for " + mime);
		return new JimiWriter(mime);
	}

	private static Image decode(byte[] bytes, String mime) throws IOException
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
				int width = reader.getWidth(0);
				int height = reader.getHeight(0);
				if ((long)width * height > maxPixels)
					throw new RuntimeException("Image at: (" + width + "," + height +
						") has more than " + maxPixels + " pixels");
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
}
