package com.dormelio.thinClient.client;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/**
 * An Image wrapping an AWT image created from a hidden frame.
 */
public class ImageBuffer extends Image
{
	public static final int TYPE_INT_RGB = 1;
	public static final int TYPE_INT_ARGB = 2;
	
	/* Frame used to create images; made displayable in the static initializer. */
	private static Frame dummyFrame = new Frame();
	
	private int height;
	private int imageType;
	public Image image;
	private int width;
	
	static
	{
		// Component.createImage(width, height) returns null unless the component is displayable.
		// addNotify makes the hidden frame displayable without showing it.
		dummyFrame.addNotify();
	}
	
	/**
	 * The image type is checked and stored, but the frame creates the same kind of image for both
	 * types.
	 */
	public ImageBuffer(int width, int height, int imageType)
	{
		if (width < 1)
		{
			throw new IllegalArgumentException("width < 1");
		}
		if (height < 1)
		{
			throw new IllegalArgumentException("height < 1");
		}
		if (imageType != TYPE_INT_RGB && imageType != TYPE_INT_ARGB)
		{
			throw new IllegalArgumentException("unsupported image type");
		}
		
		this.width = width;
		this.height = height;
		this.imageType = imageType;
		image = dummyFrame.createImage(width, height);
	}
	
	public static Image createImage(int width, int height)
	{
		return dummyFrame.createImage(width, height);
	}
	
	public void flush()
	{
		image.flush();
	}
	
	public Graphics getGraphics()
	{
		return image.getGraphics();
	}
	
	/**
	 * Returns the requested height. The observer form asks the wrapped image instead.
	 */
	public int getHeight()
	{
		return height;
	}
	
	public int getHeight(ImageObserver observer)
	{
		return image.getHeight(observer);
	}
	
	public Object getProperty(String name, ImageObserver observer)
	{
		return image.getProperty(name, observer);
	}
	
	public ImageProducer getSource()
	{
		return image.getSource();
	}
	
	public Image getAWTImage()
	{
		return image;
	}
	
	/**
	 * Gets a sub-image from the master. This is used to get the sub-regions stored by the imager.
	 *
	 * @param image the containing image
	 * @param x     horizontal subimage start offset within containing image
	 * @param y     vertical subimage start offset within containing image
	 * @param w     width of subimage
	 * @param h     height of subimage
	 * @return the subimage requested; a RuntimeException is thrown if it cannot be extracted.
	 */
	public static ImageBuffer getSubimage(Image image, int x, int y, int w, int h)
	{
		
		if (image == null)
		{
			throw new IllegalStateException("No image data");
		}
		
		// Width and height are checked against the whole image, not against the image minus the
		// offset.
		if (w < 1)
		{
			throw new IllegalArgumentException("width < 1: " + w);
		}
		
		if (w > image.getWidth(null))
		{
			throw new IllegalArgumentException("subimage width exceeds image width: " + w + " > " + image.getWidth(null));
		}
		
		if (h < 1)
		{
			throw new IllegalArgumentException("height < 1: " + h);
		}
		
		if (h > image.getHeight(null))
		{
			throw new IllegalArgumentException("subimage height exceeds image height: " + h + " > " + image.getHeight(null));
		}
		
		boolean imageOK = false;
		int grabStatus = 0;
		int[] pixData = null;
		ImageBuffer result = null;
		Image subimg;
		
		try
		{
			// Pixels are packed row by row with a scan size of w, so index y * w + x.
			pixData = new int[w * h];
			PixelGrabber grab = new PixelGrabber(image, x, y, w, h, pixData, 0, w);
			// grabPixels blocks until the grab ends and returns false if it aborted or failed.
			imageOK = grab.grabPixels();
			grabStatus = grab.getStatus();
			
			if (imageOK)
			{
				subimg = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w, h, pixData, 0, w));
				
				// The copy is drawn into a new buffer so the result does not share pixels with the
				// source.
				result = new ImageBuffer(w, h, ImageBuffer.TYPE_INT_ARGB);
				Graphics g = result.getGraphics();
				g.drawImage(subimg, 0, 0, null);
				g.dispose();
			}
		}
		catch (Throwable ex)
		{
			// Any failure, including an interrupt while grabbing, is rethrown unchecked with its
			// message.
			throw new RuntimeException("Error while extracting subimage: " + ex);
		}
		
		if (!imageOK)
		{
			// The status holds ImageObserver flag bits and is shown in hex.
			throw new RuntimeException("Unable to extract subimage: " + Integer.toHexString(grabStatus));
		}
		
		return result;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	
	public int getWidth(ImageObserver observer)
	{
		return image.getWidth(observer);
	}
}
