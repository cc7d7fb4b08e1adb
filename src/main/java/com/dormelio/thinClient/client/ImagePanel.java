package com.dormelio.thinClient.client;

import com.dormelio.mediastream.imageprocessing.ImageUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ImagePanel handles displaying a Java image.
 *
 * It implements an optimization to avoid repainting the entire
 * image whenever possible.  It keeps track of required repaints and
 * adds them to an existing dirty area, which is repainted once too many
 * repaints are outstanding or after a fixed delay.
 */
class ImagePanel extends JPanel
{
	/**
	 * The delay is in milliseconds. Every repaintImage call restarts the timer, so a dirty area is
	 * flushed 250 ms after the last request unless the count limit flushes it first.
	 */
	private static final int REPAINT_DELAY = 250;

	/**
	 * The check is "greater than", so the sixth merged request flushes immediately.
	 */
	private static final int MAX_OUTSTANDING_REPAINTS = 5;

	/** image presented on this panel. */
	Image displayImage;

	 /**
	  * Tiles are drawn through this Graphics. It is disposed and replaced whenever displayImage
	  * changes.
	  */
	 Graphics displayImageGraphics = null;

	/** when true, the image is automatically resized to fit the panel size */
	private boolean autoScale = false;

	/** scale to use to resize the image in autoscale mode. */
	private double scale = 1.0;

	/** alpha is the transparency value from 0 to 255 */
	private int alpha = 255;

	private JScrollPane scroller = null;

	private JViewport viewPort = null;

	/** size of the image */
	private Dimension imageSize = new Dimension(1, 1);

	/** component requesting repaints */
	private JComponent repaintComponent = null;

	/** name of this panel */
	private String name;

	/** timer that contains fixed delay before requesting the doRepaint */
	private Timer repaintTimer = null;

	/** dirty rectangle that needs repainting */
	private Rectangle repaintRect = null;

	/** number of repaints outstanding */
	private int repaintsOutstanding = 0;

	/** when true, image is repaint on arrival of every image tile */
	private boolean repaintEachTile = true;

	private int sequence = 0;

	/**
	 * Creates an ImagePanel
	 *
	 * @param  name              name of the panel
	 * @param repaintComponent      component requesting repaints
	 */
	public ImagePanel(String name, JComponent repaintComponent)
	{
		this.name = name;
		this.repaintComponent = repaintComponent;

		setBackground(java.awt.Color.black);
		setLayout(new BorderLayout());

		// The timer fires on the event thread. It locks the panel like repaintImage, so merging
		// and flushing never overlap.
		repaintTimer = new Timer(REPAINT_DELAY,
			new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					synchronized(ImagePanel.this)
					{
						// This is null when a count-triggered flush already ran after the last
						// request.
						if(repaintRect != null)
						{
							repaintWorker();
						}
					}
				}
			});
	}

	/**
	 * Requests a repaint of the dirty rectangle and resets it.
	 */
	private void repaintWorker()
	{
		// The rectangle is passed to the parent unchanged, in this panel's coordinates.
		if(this.getParent() instanceof JPanel)
		{
			((JPanel) this.getParent()).repaint(repaintRect);
		}
		else
		{
			super.repaint(repaintRect);
		}
		// The reset happens after the repaint request. Callers already hold this lock, and Java
		// locks are re-entrant.
		synchronized(this)
		{
			repaintsOutstanding = 0;
			repaintRect = null;
		}
	}

	/**
	 * setRepaintEachTile sets whether or not the image panel should
	 * request repaints on every tile that arrives or wait for
	 * complete screen image updates.  Defaults to true.
	 *
	 * @param  repaintEachTile  flag used to indicate whether to repaint on each tile
	 */
	public void setRepaintEachTile(boolean repaintEachTile)
	{
		this.repaintEachTile = repaintEachTile;
	}

	/**
	 * Sets the scroller container for this imagePanel.
	 *
	 * @param  scroller  the scroller containing this image panel.
	 */
	public void setScroller(JScrollPane scroller)
	{
		this.scroller = scroller;

		if(scroller != null)
		{
			viewPort = scroller.getViewport();

			if(viewPort != null)
			{
				// A resize or scroll of the viewport recomputes the autoscale factor.
				viewPort.addChangeListener(new ChangeListener()
					{
						public void stateChanged(ChangeEvent event)
						{
							setScale();
						}
					});
			}
		}
	}

	/**
	 * Paints the image
	 *
	 * @param  g  Graphics object used to draw the image.
	 */
	public void paint(Graphics g)
	{
		super.paint(g);

		if(displayImage != null)
		{
			// The image is drawn at the origin, sized by the same scale that repaintImage applies
			// to dirty rectangles (1.0 when autoscale is off).
			g.drawImage(displayImage, 0, 0, (int) Math.ceil(displayImage.getWidth(null) * scale),
				(int) Math.ceil(displayImage.getHeight(null) * scale), null);
		}
	}

	/**
	 * Sets the image to display.
	 *
	 * @param  time          timestamp of the image data.
	 * @param  displayImage  the new image to display.
	 */
	public void setImage(long time, ImageBuffer displayImage)
	{
		setDisplayImage(displayImage);

		// repaint image.
		validate();
		repaintComponent();
	}

	/**
	 * Sets the new displayImage
	 *
	 * @param  displayImage  Image to display (must be non-null)
	 */
	private void setDisplayImage(Image displayImage)
	{
		this.displayImage = displayImage;

		if(displayImageGraphics != null)
		{
			displayImageGraphics.dispose();
		}
		// This Graphics must always target the current displayImage, or tiles land in a discarded
		// image.
		displayImageGraphics = displayImage.getGraphics();
	}

	/**
	 * Sets the alpha value of the image panel.
	 *
	 * @param  alpha  alpha value in the range 0..255
	 */
	public void setAlpha(int alpha)
	{
		this.alpha = alpha;
		repaintComponent();
	}

	/**
	 * Does nothing; the containing component is not repainted from here.
	 */
	private void repaintComponent()
	{
	}

	/**
	 * Sets the size of the background image.
	 *
	 * @param width  the width of the new background image.
	 * @param height the height of the new background image.
	 */
	public void setImageSize(int width, int height)
	{
		int imageWidth = (width <= 0) ? 5 : width;
		int imageHeight = (height <= 0) ? 5 : height;

		// A zero or negative size leaves the image untouched, but the scale is still recomputed.
		if(width > 0 && height > 0)
		{
			// create a new image that is larger
			if((null == displayImage) || (displayImage.getWidth(null) != width) ||
				(displayImage.getHeight(null) != height))
			{
				try
				{
					// createImage returns null while the panel is not displayable. The resulting
					// exception is caught below and the old image stays.
					Image newImage = createImage(width, height);
					Graphics g = newImage.getGraphics();

					if(displayImage != null)
					{
						// Old content is copied to the top-left, so growing 320x240 to 640x480
						// keeps existing tiles in place.
						g.drawImage(displayImage, 0, 0, displayImage.getWidth(null),
							displayImage.getHeight(null), null);
					}
					else
					{
						g.setColor(Color.white);
						g.drawRect(0, 0, width, height);
					}

					g.dispose();

					setDisplayImage(newImage);
				}
				catch(Exception e)
				{
					System.err.println("Exception in setImageSize");
					e.printStackTrace();
				}
			}

			if(displayImage != null)
			{
				imageSize.setSize(displayImage.getWidth(null), displayImage.getHeight(null));
			}
		}

		setScale();
	}

	/**
	 * Draws an image tile for the given tile number or index into the displayImage.
	 *
	 * @param tileNumber index or id of image tile.
	 * @param imageData rgb or packed ints of the image data to draw.
	 */
	public void setTile(int tileNumber, int[] imageData, long time)
	{
		if(null != displayImage)
		{
			// The tile number maps to the tile's top-left pixel. Tiles are 16x16, matching the
			// repaint size below.
			Point loc = ImageUtilities.getPixelFloorFromTileNumber(tileNumber);

			Image image = ImageUtilities.getImageForTile(imageData);
			displayImageGraphics.drawImage(image, loc.x, loc.y, null);

			// When this flag is false the tile is only drawn offscreen; the screen updates on a
			// later repaint request.
			if(repaintEachTile)
			{
				repaintImage(loc.x, loc.y, 16, 16);
			}
		}
	}

	public void duplicateTiles(short[] tiles, long time)
	{
		Rectangle rect = new Rectangle();
		Rectangle repaintRect = null;

		// The image must hold at least one full 16x16 tile.
		if(displayImage != null && displayImage.getWidth(null) >= 16 &&
			displayImage.getHeight(null) >= 16)
		{
			Point masterLoc = ImageUtilities.getPixelFloorFromTileNumber(tiles[0]);
			// The master tile is clipped at the right and bottom edges. For a 100-pixel-wide image
			// with the master at x=96, width is 4.
			int width = Math.min(16,
					displayImage.getWidth(null) - masterLoc.x);
			int height = Math.min(16,
					displayImage.getHeight(null) - masterLoc.y);

			Image subImage = null;
			// A negative size means the master starts past the image edge.
			if(width < 0 || height < 0)
			{
				System.out.println("ImagePanel.duplicateTiles: master tile outside of image: " +
					masterLoc + ", width: " + width + ", height: " + height + ", displayImage: " +
					displayImage.getWidth(null) + ", " + displayImage.getHeight(null));
				return;
			}

			try
			{
				boolean imageOK = false;
				int grabStatus = 0;
				int[] pixData = null;
				try
				{
					// get sub-image rasters from master tile
					pixData = new int[width * height];
					// The pixels are copied out, so duplicates keep the master's content even if
					// one overlaps the master.
					PixelGrabber grab = new PixelGrabber(displayImage, masterLoc.x,
							masterLoc.y, width, height, pixData, 0, width);
					imageOK = grab.grabPixels();
					grabStatus = grab.getStatus();
					if(imageOK && pixData != null)
					{
						// set the rasters as a new image for possible reuse
						subImage = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width,
									height, pixData, 0, width));
					}
					else
					{
						System.out.println("ImagePanel.duplicateTiles: No sub-image: " +
							displayImage.getWidth(null) + " / " + masterLoc.x + ", " +
							displayImage.getHeight(null) + " / " + masterLoc.y);
					}
				}
				catch(Throwable e)
				{
					// Any Throwable, including an interrupted grab, is rethrown, logged by the
					// outer catch, and leaves subImage null so nothing is duplicated.
					throw new RuntimeException("Error while extracting subimage: " + e);
				}

			}
			catch(Exception e)
			{
				e.printStackTrace();
				System.err.println("ImagePanel.duplicateTiles: Exception in sub-image" +
					e.getMessage());
				System.err.println("masterLoc: " + masterLoc + ", width: " + width +
					", height: " + height + ", displayImage: " + displayImage.getWidth(null) +
					", " + displayImage.getHeight(null));
			}

			if(subImage != null)
			{
				synchronized(this)
				{
					// Index 0 is the master, so copying starts at 1. Every copy uses the master's
					// clipped size.
					for(int i = 1; i < tiles.length; i++)
					{
						Point dupLoc = ImageUtilities.getPixelFloorFromTileNumber(tiles[i]);

						try
						{
							displayImageGraphics.drawImage(subImage, dupLoc.x, dupLoc.y, null);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						rect.setBounds(dupLoc.x, dupLoc.y, width, height);

						// This local shadows the field. All copies are merged into one rectangle
						// and count as one outstanding repaint.
						if(repaintRect == null)
						{
							repaintRect = new Rectangle(rect);
						}
						else
						{
							repaintRect = repaintRect.union(rect);
						}
					}

					if(repaintRect != null)
					{
						repaintImage(repaintRect);
					}
				}
			}
		}
	}

	/**
	 * Sets the image repaint data.  It does not require doRepaint.
	 *
	 * @param  rect  Rectangle within the image that requires doRepaint
	 */
	public void repaintImage(Rectangle rect)
	{
		repaintImage(rect.x, rect.y, rect.width, rect.height);
	}

	/**
	 * Sets the image repaint data.  It does not require doRepaint.
	 *
	 * @param  x       x coordinate of image rect to repaint.
	 * @param  y       y coordinate of image rect to repaint.
	 * @param  width   width of image rect to repaint.
	 * @param  height  height of image rect to repaint.
	 */
	public void repaintImage(int x, int y, int width, int height)
	{
		repaintImage(0, x, y, width, height);
	}

	/**
	 * Sets the image repaint data.  It does not require doRepaint.
	 *
	 * @param  maxDelay  maximum allowed delay before the repaint; currently unused.
	 * @param  x       x coordinate of image rect to doRepaint.
	 * @param  y       y coordinate of image rect to doRepaint.
	 * @param  width   width of image rect to doRepaint.
	 * @param  height  height of image rect to doRepaint.
	 */
	public void repaintImage(long maxDelay, int x, int y, int width,
		int height)
	{
		int x1 = x, y1 = y, w1 = width, h1 = height;
		try
		{
			// With scale 0.5, tile (32,16,16,16) becomes (16,8,8,8) and is padded to (15,7,9,9).
			if(autoScale && scale != 1.0)
			{
				double newX = (double) x * scale;
				double newWidth = (double) width * scale;
				double newY = (double) y * scale;
				double newHeight = (double) height * scale;

				x1 = (int) Math.floor(newX);
				y1 = (int) Math.floor(newY);
				w1 = (int) Math.ceil(newWidth);
				h1 = (int) Math.ceil(newHeight);

				// pad the area a bit in case scale wouldn't be 100% accurate
				// after scaled
				x1--;
				y1--;
				w1++;
				h1++;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		Rectangle newRect = new Rectangle(x1, y1, w1, h1);

		synchronized(this)
		{
			// merge the new rect in with previous regions
			if(repaintRect == null)
			{
				repaintRect = newRect;
			}
			else
			{
				repaintRect = repaintRect.union(newRect);
			}

			repaintsOutstanding++;

			if(repaintsOutstanding > MAX_OUTSTANDING_REPAINTS)
			{
				// time to do doRepaint
				repaintWorker();
			}
		}

		// The timer is restarted outside the lock, and each request postpones the timed flush.
		repaintTimer.restart();
	}

	/**
	 * Returns the minimum size of this component.
	 *
	 * @return minimum size
	 */
	public Dimension getMinimumSize()
	{
		// In autoscale mode every size hint equals the viewport, so the scroll pane never needs to
		// scroll.
		if(autoScale && viewPort != null)
		{
			return viewPort.getSize();
		}
		else
		{
			return imageSize;
		}
	}

	/**
	 * Returns the maximum size of this component.  In autoscale
	 * mode the panel never asks for additional space.
	 *
	 * @return maximum size
	 */
	public Dimension getMaximumSize()
	{
		if(autoScale && viewPort != null)
		{
			return viewPort.getSize();
		}
		else
		{
			return imageSize;
		}
	}

	/**
	 * Returns the preferred size of this component.
	 *
	 * @return preferred size
	 */
	public Dimension getPreferredSize()
	{
		if(autoScale && viewPort != null)
		{
			return viewPort.getSize();
		}
		else
		{
			return imageSize;
		}
	}

	public Dimension getScrollerSize(JScrollPane scroller, int width, int height)
	{
		// In autoscale mode the scroller's insets are not added.
		if(autoScale)
		{
			return imageSize;
		}
		else
		{
			Insets insets = scroller.getInsets();
			int w = imageSize.width + insets.left + insets.right;
			int h = imageSize.height + insets.top + insets.bottom;

			return new Dimension(w, h);
		}
	}

	/**
	 * When set to true, the image is autoscaled to fit the panel size.
	 * This is typically done when the panel has been resized and
	 * in autoscaled mode.  The image is not resized.
	 *
	 * @param autoScale true for scaling.
	 */
	public void setAutoScale(boolean autoScale)
	{
		if(autoScale != this.autoScale)
		{
			this.autoScale = autoScale;

			// Autoscale fits the whole image in view, so scrollbars are hidden.
			if(autoScale && scroller != null)
			{
				scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			}
			else if(scroller != null)
			{
				scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			}

			setScale();
		}
	}

	private void setScale()
	{
		// figure out the horizontal and vertical scales
		// use the smallest scale for both.
		double oldScale = scale;

		if(autoScale && scroller != null && imageSize.width > 0 && imageSize.height > 0)
		{
			// Each axis gets its own ratio and the smaller one wins. A 400x300 viewport over an
			// 800x400 image gives 0.5 and 0.75, so 0.5.
			double xScale = ((double) viewPort.getSize().width) / ((double) imageSize.width);
			double yScale = ((double) viewPort.getSize().height) / ((double) imageSize.height);

			scale = (xScale < yScale) ? xScale : yScale;
		}
		else
		{
			scale = 1.0;
		}

		// Relayout happens only on change. That stops a loop when the layout fires the viewport
		// listener again with the same result.
		if(oldScale != scale)
		{
			validate();

			if(viewPort != null)
			{
				scroller.doLayout();
			}

			repaint();
			repaintComponent();
		}
	}
}
