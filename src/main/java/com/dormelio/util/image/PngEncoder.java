package com.dormelio.util.image;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

/**
 * Encodes an image as PNG, with or without its alpha channel, at a zlib
 * compression level from 0 (none) to 9 (best).
 */
public class PngEncoder
{
	private final Image image;
	private boolean encodeAlpha;
	private final int filter;
	private final int compressionLevel;

	/**
	 * @param image the image
	 * @param encodeAlpha true to keep the alpha channel
	 * @param filter the PNG filter (the encoder chooses it per row)
	 * @param compressionLevel 0 to 9
	 */
	public PngEncoder(Image image, boolean encodeAlpha, int filter, int compressionLevel)
	{
		this.image = image;
		this.encodeAlpha = encodeAlpha;
		this.filter = filter;
		this.compressionLevel = Math.max(0, Math.min(9, compressionLevel));
	}

	/**
	 * @param encodeAlpha true to keep the alpha channel
	 * @return the PNG bytes, or null if the image cannot be encoded
	 */
	public byte[] pngEncode(boolean encodeAlpha)
	{
		this.encodeAlpha = encodeAlpha;
		return pngEncode();
	}

	public byte[] pngEncode()
	{
		if (image == null)
			return null;
		new ImageIcon(image);
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		if (width <= 0 || height <= 0)
			return null;
		BufferedImage buffered = new BufferedImage(width, height,
			encodeAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = buffered.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();

		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("png");
		if (!writers.hasNext())
			return null;
		ImageWriter writer = writers.next();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			ImageOutputStream ios = ImageIO.createImageOutputStream(out);
			writer.setOutput(ios);
			ImageWriteParam param = writer.getDefaultWriteParam();
			if (param.canWriteCompressed())
			{
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionQuality(1.0f - compressionLevel / 9.0f);
			}
			writer.write(null, new IIOImage(buffered, null, null), param);
			ios.close();
		}
		catch (IOException ex)
		{
			return null;
		}
		finally
		{
			writer.dispose();
		}
		return out.toByteArray();
	}
}
