package com.dormelio.mediastream.imageprocessing;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Tile geometry and tile compression shared by the attendee service, the thin client and the
 * recorder. An image is cut into 16 x 16 tiles numbered row by row, TILES_PER_ROW to a row, so a
 * tile number gives its position without knowing the image width. A tile's data is planar: 256
 * alpha bytes, then 256 red, 256 green and 256 blue bytes, deflated for sending.
 */
public class ImageUtilities
{
	public static final int TILE_SIZE = 16;
	/** Tiles in one row of the numbering: images up to 2048 pixels wide and 4096 high. */
	public static final int TILES_PER_ROW = 128;
	private static final int PLANE = TILE_SIZE * TILE_SIZE;

	private ImageUtilities()
	{
	}

	public static int getTileNumberFromPixel(int x, int y)
	{
		return (y / TILE_SIZE) * TILES_PER_ROW + (x / TILE_SIZE);
	}

	/**
	 * @return the upper left pixel of the tile
	 */
	public static Point getPixelFloorFromTileNumber(int tileNumber)
	{
		return new Point((tileNumber % TILES_PER_ROW) * TILE_SIZE,
			(tileNumber / TILES_PER_ROW) * TILE_SIZE);
	}

	/**
	 * Scales a rectangle, flooring its origin and ceiling its far edge so every touched pixel is
	 * covered.
	 */
	public static Rectangle getScaledRect(Rectangle rect, double scaleX, double scaleY)
	{
		int x = (int)Math.floor(rect.x * scaleX);
		int y = (int)Math.floor(rect.y * scaleY);
		int x2 = (int)Math.ceil((rect.x + rect.width) * scaleX);
		int y2 = (int)Math.ceil((rect.y + rect.height) * scaleY);
		return new Rectangle(x, y, x2 - x, y2 - y);
	}

	/**
	 * Deflates 1024 planar tile bytes.
	 */
	public static CompressedTile compressTileData(byte[] tileData)
	{
		Deflater deflater = new Deflater(Deflater.BEST_SPEED);
		deflater.setInput(tileData);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(256);
		byte[] buf = new byte[1024];
		while (!deflater.finished())
		{
			int n = deflater.deflate(buf);
			out.write(buf, 0, n);
		}
		deflater.end();
		return new CompressedTile(out.toByteArray());
	}

	/**
	 * Draws an image (such as a feed icon) into one tile, scaled to 16 x 16, and compresses it.
	 */
	public static CompressedTile compressTileData(Image image)
	{
		BufferedImage tile = new BufferedImage(TILE_SIZE, TILE_SIZE, BufferedImage.TYPE_INT_ARGB);
		if (image != null)
		{
			Graphics2D g = tile.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(image, 0, 0, TILE_SIZE, TILE_SIZE, null);
			g.dispose();
		}
		int[] pixels = tile.getRGB(0, 0, TILE_SIZE, TILE_SIZE, null, 0, TILE_SIZE);
		byte[] planar = new byte[4 * PLANE];
		for (int i = 0; i < PLANE; i++)
		{
			planar[i] = (byte)(pixels[i] >> 24);
			planar[PLANE + i] = (byte)(pixels[i] >> 16);
			planar[2 * PLANE + i] = (byte)(pixels[i] >> 8);
			planar[3 * PLANE + i] = (byte)pixels[i];
		}
		return compressTileData(planar);
	}

	/**
	 * Inflates a compressed tile into 256 ARGB pixels, row by row.
	 */
	public static int[] decompressTileData(byte[] compressed)
	{
		byte[] planar = new byte[4 * PLANE];
		Inflater inflater = new Inflater();
		inflater.setInput(compressed);
		try
		{
			int n = 0;
			while (n < planar.length && !inflater.finished())
			{
				int got = inflater.inflate(planar, n, planar.length - n);
				if (got == 0 && (inflater.needsInput() || inflater.needsDictionary()))
				{
					break;
				}
				n += got;
			}
		}
		catch (DataFormatException e)
		{
			throw new IllegalArgumentException("Bad tile data", e);
		}
		finally
		{
			inflater.end();
		}
		int[] pixels = new int[PLANE];
		for (int i = 0; i < PLANE; i++)
		{
			pixels[i] = ((planar[i] & 0xFF) << 24) | ((planar[PLANE + i] & 0xFF) << 16)
				| ((planar[2 * PLANE + i] & 0xFF) << 8) | (planar[3 * PLANE + i] & 0xFF);
		}
		return pixels;
	}

	/**
	 * @param pixels 256 ARGB pixels, row by row
	 * @return a 16 x 16 image of the tile
	 */
	public static Image getImageForTile(int[] pixels)
	{
		BufferedImage image = new BufferedImage(TILE_SIZE, TILE_SIZE, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, TILE_SIZE, TILE_SIZE, pixels, 0, TILE_SIZE);
		return image;
	}

	/**
	 * @param compressed a compressed tile, as sent in feed and image packets
	 * @return a 16 x 16 image of the tile
	 */
	public static Image getImageForTile(byte[] compressed)
	{
		return getImageForTile(decompressTileData(compressed));
	}
}
