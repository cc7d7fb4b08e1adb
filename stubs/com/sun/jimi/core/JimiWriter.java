/*
 * Stand-in for com.sun.jimi.core.JimiWriter (the JIMI image library is not served by a
 * registry): writes an image of a mime type with javax.imageio.
 */
package com.sun.jimi.core;

import com.sun.jimi.core.options.JPGOptions;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

/**
 * Encodes through the first javax.imageio writer for the mime type, so the output depends on the
 * installed ImageIO plugins; of JPGOptions only the quality is used, divided by 100, and only for
 * image/jpeg.
 */
public class JimiWriter
{
	private final String mime;
	private Image source = null;
	private JPGOptions options = null;

	JimiWriter(String mime)
	{
		this.mime = mime;
	}

	public void setOptions(JPGOptions options)
	{
		this.options = options;
	}

	public void setSource(Image source)
	{
		this.source = source;
	}

	public void putImage(OutputStream out) throws JimiException
	{
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByMIMEType(mime);
		if (!writers.hasNext())
			throw new JimiException("No encoder for " + mime);
		ImageWriter writer = writers.next();
		boolean jpeg = "image/jpeg".equalsIgnoreCase(mime);
		BufferedImage image = toBufferedImage(source, jpeg);
		try
		{
			ImageOutputStream ios = ImageIO.createImageOutputStream(out);
			writer.setOutput(ios);
			ImageWriteParam param = writer.getDefaultWriteParam();
			if (jpeg && options != null)
			{
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionQuality(options.getQuality() / 100.0f);
			}
			writer.write(null, new IIOImage(image, null, null), param);
			ios.flush();
		}
		catch (IOException ex)
		{
			throw new JimiException(ex.getMessage());
		}
		finally
		{
			writer.dispose();
		}
	}

	static BufferedImage toBufferedImage(Image image, boolean opaque)
	{
		int type = (opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		if (image instanceof BufferedImage && ((BufferedImage)image).getType() == type)
			return (BufferedImage)image;
		new ImageIcon(image);
		BufferedImage result = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
		Graphics2D g = result.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return result;
	}
}
