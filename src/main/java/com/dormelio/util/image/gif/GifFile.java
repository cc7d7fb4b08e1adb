/*
 * Decodes GIF bytes with the javax.imageio GIF reader into frames the size of the logical screen.
 * The constructor reads the image count and screen size once; getFrames opens a fresh reader,
 * draws each image onto one canvas at its offset, copies the canvas as that frame and caches the
 * list. Both go through open, which reads data, so after dispose the frames come back empty.
 */
package com.dormelio.util.image.gif;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Node;

/**
 * A GIF file's frames, each drawn over the ones before it at its place in
 * the logical screen. The header is read at once; the frames when they are
 * first asked for.
 */
public class GifFile
{
	private byte[] data;
	private final String name;
	private int width = 0;
	private int height = 0;
	private int imageCount = 0;
	/**
	 * Null until getFrames first runs, and again after dispose or an interrupted decode.
	 */
	private ArrayList<AnimationFrame> frames = null;

	public GifFile(byte[] data, String name)
	{
		this.data = data;
		this.name = name;
		try
		{
			ImageReader reader = open();
			try
			{
				// Passing true lets the reader scan the whole stream; this needs the input set
				// without seek-forward-only, as open does.
				imageCount = reader.getNumImages(true);
				width = reader.getWidth(0);
				height = reader.getHeight(0);
				Node screen = findNode(reader.getStreamMetadata(), "LogicalScreenDescriptor");
				if (screen != null)
				{
					// Widened to the logical screen so frames drawn at an offset fit the canvas.
					width = Math.max(width, intAttribute(screen, "logicalScreenWidth", 0));
					height = Math.max(height, intAttribute(screen, "logicalScreenHeight", 0));
				}
			}
			finally
			{
				// The input is fetched before dispose, since the reader is not used after it, and
				// is then closed here.
				Object input = reader.getInput();
				reader.dispose();
				if (input instanceof ImageInputStream)
					((ImageInputStream) input).close();
			}
		}
		catch (IOException ex)
		{
			// A failed header read leaves zero images, so getFrames decodes nothing.
			imageCount = 0;
		}
	}

	private ImageReader open() throws IOException
	{
		ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
		if (!readers.hasNext())
		{
			if (in != null)
				in.close();
			throw new IOException("No GIF reader");
		}
		ImageReader reader = readers.next();
		reader.setInput(in, false);
		return reader;
	}

	public String getName()
	{
		return name;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int getImageCount()
	{
		return imageCount;
	}

	/**
	 * @return the frames, decoded on the first call
	 * @throws InterruptedException if the decoding thread is interrupted
	 */
	public synchronized ArrayList<AnimationFrame> getFrames() throws InterruptedException
	{
		if (frames != null)
			return frames;
		frames = new ArrayList<AnimationFrame>();
		if (data == null || imageCount == 0)
			return frames;
		try
		{
			ImageReader reader = open();
			try
			{
				// At least 1x1, since BufferedImage rejects a zero size.
				BufferedImage canvas = new BufferedImage(Math.max(width, 1), Math.max(height, 1),
					BufferedImage.TYPE_INT_ARGB);
				for (int i = 0; i < imageCount; i++)
				{
					if (Thread.interrupted())
						throw new InterruptedException("GIF decoding interrupted: " + name);
					BufferedImage image = reader.read(i);
					IIOMetadata metadata = reader.getImageMetadata(i);
					Node descriptor = findNode(metadata, "ImageDescriptor");
					Node control = findNode(metadata, "GraphicControlExtension");
					int x = (descriptor == null ? 0 : intAttribute(descriptor, "imageLeftPosition", 0));
					int y = (descriptor == null ? 0 : intAttribute(descriptor, "imageTopPosition", 0));
					// GIF delays are in hundredths of a second: delayTime 5 gives 50 ms, and a
					// missing control block counts as 10, giving 100 ms.
					int delay = (control == null ? 10 : intAttribute(control, "delayTime", 10)) * 10;
					Graphics2D g = canvas.createGraphics();
					g.drawImage(image, x, y, null);
					g.dispose();
					// A copy, so later drawing on the canvas leaves stored frames unchanged.
					BufferedImage frame = new BufferedImage(canvas.getWidth(), canvas.getHeight(),
						BufferedImage.TYPE_INT_ARGB);
					Graphics2D fg = frame.createGraphics();
					fg.drawImage(canvas, 0, 0, null);
					fg.dispose();
					// Delays under 20 ms are raised to 20, so delayTime 0 or 1 shows for 20 ms.
					frames.add(new AnimationFrame(frame, Math.max(delay, 20)));
					String disposal = (control == null ? null :
						control.getAttributes().getNamedItem("disposalMethod") == null ? null :
						control.getAttributes().getNamedItem("disposalMethod").getNodeValue());
					// The area is cleared after the snapshot, so this frame keeps its pixels and
					// only the next sees it transparent; other disposal values leave the canvas as
					// drawn.
					if ("restoreToBackgroundColor".equals(disposal))
					{
						Graphics2D cg = canvas.createGraphics();
						cg.setComposite(java.awt.AlphaComposite.Clear);
						cg.fillRect(x, y, image.getWidth(), image.getHeight());
						cg.dispose();
					}
				}
			}
			finally
			{
				Object input = reader.getInput();
				reader.dispose();
				if (input instanceof ImageInputStream)
					((ImageInputStream) input).close();
			}
		}
		catch (IOException ex)
		{
			// the frames read so far are kept
		}
		catch (InterruptedException ex)
		{
			// Dropping the partial list makes the next call decode from the start; the interrupt
			// flag was already cleared by Thread.interrupted.
			frames = null;
			throw ex;
		}
		return frames;
	}

	/**
	 * Drops the file's bytes and frames.
	 */
	public synchronized void dispose()
	{
		data = null;
		frames = null;
	}

	private static Node findNode(IIOMetadata metadata, String name)
	{
		if (metadata == null)
			return null;
		return findNode(metadata.getAsTree(metadata.getNativeMetadataFormatName()), name);
	}

	private static Node findNode(Node node, String name)
	{
		if (node.getNodeName().equals(name))
			return node;
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			Node found = findNode(child, name);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Falls back to the default when the attribute is missing or not an integer.
	 */
	private static int intAttribute(Node node, String name, int defaultValue)
	{
		Node attribute = node.getAttributes().getNamedItem(name);
		if (attribute == null)
			return defaultValue;
		try
		{
			return Integer.parseInt(attribute.getNodeValue());
		}
		catch (NumberFormatException ex)
		{
			return defaultValue;
		}
	}
}
