package com.dormelio.groupware.module.contentcapture;

import com.dormelio.mediastream.imageprocessing.CompressedTile;
import com.dormelio.mediastream.imageprocessing.ImageUtilities;

import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * The smallest unit of change handled by the image sharing architecture.
 * All image data is broken into a grid of unique tiles that are compared
 * to a previous version using a 32 bit CRC.  If no change is detected, the
 * tile is ignored.  Tiles that need to be drawn are zipped and transmitted.
 *
 */
class Tile
{
	/** Used to compute the 32 bit tile CRC.  Synchronize on access. */
	private static CRC32 crc = new CRC32();

    /** Pixel value used to pad the parts of a tile lying outside the image. */
    static private int DEFAULT_FILL_COLOR = 0xFFFFFFFF;

	/** Vector location of the tile.  0,0 is the upper left corner. */
	private Point tileLoc;

	/** The number of the tile with 0 starting at the upper left corner. */
	private Integer tileNumber;

	/** The tile image data stored in the tile.  Null if compressedTile used */
	private byte[] tileData;

	/** The Java zipped tile data. Null if raw data used. */
	private CompressedTile compressedTile = null;

	/** The 32 bit unsigned tile CRC rolled up into a 32 bit java signed int */
	private Integer crcValue = null;

	/** session time when the tile was last changed */
	private long tileTime = 0l;

	/**
	 * Constructs an empty tile for the tile that contains the given pixel.
	 *
	 * @param x x-coordinate within the full image bitmap
	 * @param y y-coordinate within the full image bitmap
	 * @param tileTime the session time of when this tile was created
	 */
	public Tile(int x, int y, long tileTime)
	{
		// The tile number comes from any pixel inside the tile. The location is then snapped to
		// that tile's upper-left pixel.
		tileNumber = new Integer(ImageUtilities.getTileNumberFromPixel(x, y));
		tileLoc = ImageUtilities.getPixelFloorFromTileNumber(tileNumber);
		this.tileTime = tileTime;
		// A new tile holds no data and has a null CRC until one of the setTileData methods runs.
		setTileData((int[])null);
	}

	/**
	 * Constructs a tile using an existing tiles data
	 *
	 * @param tile to copy
	 * @param tileNumber the tile number of the new tile
	 */
	public Tile(Tile tile, Integer tileNumber)
	{
		this.tileNumber = tileNumber;
		tileLoc = ImageUtilities.getPixelFloorFromTileNumber(tileNumber);
		// The source tile's raw bytes and compressed form are shared, not copied. Only the number
		// and location differ.
		tileData = tile.tileData;
		compressedTile = tile.compressedTile;
		crcValue = tile.crcValue;
		tileTime = tile.getTileTime();
	}

	/**
	 * Returns a point indicating the upper left corner of the tile
	 * within the captured image.  The x and y are expressed in pixel
	 * offset from the upper left corner of the image.
	 *
	 * @return tile location
	 */
	public Point getLoc()
	{
		return tileLoc;
	}

	/**
	 * A single integer identifying the tile number given a grid of tiles marked
	 * from 0 to the maximum number of tiles starting in the upper left corner of
	 * of a captured image.
	 *
	 * @return the tile number using pixel position
	 */
	public Integer getTileNumber()
	{
		return tileNumber;
	}

	/**
	 * Return session time of when this tile was last changed
	 *
	 * @return the time
	 */
	public long getTileTime()
	{
		return tileTime;
	}

	/**
	 * Sets the raw image-tile data in the tile and also computes this tiles CRC.
	 *
	 * @param tileData pixel data to put into the tile
	 */
	public void setTileData(int tileData[])
	{
		if (tileData != null)
		{
			// Each int becomes four bytes, interleaved and high byte first. For example,
			// 0xFF102030 becomes FF 10 20 30. This differs from the planar layout used by
			// setTileData(int[], int, int), so the same pixels give different CRCs on the two
			// paths.
			this.tileData = new byte[tileData.length * 4];
			int j = 0;
			for (int i = 0; i < tileData.length; i++)
			{
				this.tileData[j++] = (byte)((tileData[i] >> 24) & 0xFF);
				this.tileData[j++] = (byte)((tileData[i] >> 16) & 0xFF);
				this.tileData[j++] = (byte)((tileData[i] >> 8) & 0xFF);
				this.tileData[j++] = (byte)(tileData[i] & 0xFF);
			}
			// The static CRC32 is shared by all tiles. Update, read and reset happen under one
			// lock so data from two tiles never mixes, and reset leaves it clean for the next
			// caller.
			synchronized (crc)
			{
				crc.update(this.tileData);
				// The cast keeps the low 32 bits, so a CRC above 0x7FFFFFFF is stored as a
				// negative Integer.
				crcValue = new Integer((int)crc.getValue());
				crc.reset();
			}
		}
		else
		{
			this.tileData = null;
			crcValue = null;
		}
		compressedTile = null;
	}

	/**
	 * Sets this tile's data from a larger image array of data. This
	 * method will automatically do padding when all tiles can not be
	 * constructed.
	 */
	public void setTileData(int imageData[], int imageWidth, int imageHeight) throws IOException
	{
		// The size is fixed at 16 x 16 pixels x 4 channels = 1024 bytes.
		tileData = new byte[1024];

		// Reads are clipped to the image. For a tile at x=624 in a 630-wide image, lastX is 630
		// and columns 630..639 are filled with DEFAULT_FILL_COLOR.
		int lastX = Math.min(tileLoc.x + 16, imageWidth);
		int lastY = Math.min(tileLoc.y + 16, imageHeight);

		int i = 0;
        // The layout is planar: alpha in bytes 0-255, red in 256-511, green in 512-767 and blue in
        // 768-1023. This matches the layout described on getCompressedTile.
        int mod = 256;
		int a = i;
		int r = a + mod;
		int g = r + mod;
		int b = g + mod;

		for (int y = tileLoc.y; y < tileLoc.y + 16; y++)
		{
			for (int x = tileLoc.x; x < tileLoc.x + 16; x++)
			{
				int pixel;

				if ((x < lastX) && (y < lastY))
				{
					// The image array is row-major, with imageWidth ints per row.
					pixel = imageData[x + (y * imageWidth)];
				}
				else
				{
					//XXX: Handle padding better!!!
					pixel = DEFAULT_FILL_COLOR;
				}

				tileData[a++] = (byte)((pixel >> 24) & 0xFF);
				tileData[r++] = (byte)((pixel >> 16) & 0xFF);
				tileData[g++] = (byte)((pixel >> 8) & 0xFF);
				tileData[b++] = (byte)(pixel & 0xFF);
			}
		}
		synchronized (crc)
		{
			crc.update(tileData);
			crcValue = new Integer((int)crc.getValue());
			crc.reset();
		}
		compressedTile = null;
	}

	/**
	 * Sets this tile's data from a buffered image
	 */
	public void setTileData(BufferedImage image)
	{
		// The image's pixels go through the array path, which stores the planar layout and pads
		// an edge tile with DEFAULT_FILL_COLOR.
		int width = image.getWidth();
		int height = image.getHeight();

		try
		{
			setTileData(image.getRGB(0, 0, width, height, null, 0, width), width, height);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		compressedTile = null;
	}

	/**
	 * Set the new tile change time for this tile once the tile has been identified as being
	 * changed
	 *
	 * @param tileTime the new tile change time
	 */
	public void setTileTime(long tileTime)
	{
		this.tileTime = tileTime;
	}

	/**
	 * Returns the tile data as a byte stream after it has been compressed. The
	 * source data is a stream of bytes divided into four processing planes - each
	 * 256 bytes in size.
	 * <br><br>
	 * plane 0 -> alpha 256 bytes<br>
	 * plane 1 -> red 256 bytes<br>
	 * plane 2 -> green 256 bytes<br>
	 * plane 3 -> blue 256 bytes<br>
	 *
	 * @return the compressed stream of image data
	 */
	public byte[] getCompressedTile()
	{
		// The data is compressed once, on first request. The raw bytes are then released until the
		// next setTileData call.
		if (compressedTile == null)
		{
			compressedTile = ImageUtilities.compressTileData(tileData);

			// Throw out the internal byte[]
			tileData = null;
		}
		return compressedTile.getCompressedTile();
	}

	/**
	 * Returns the CRC for the raw tile data stored in this tile.
	 *
	 * @return the CRC for this tile
	 */
	public Integer getTileCRC()
	{
		return crcValue;
	}

	/**
	 * Returns an image representation of this tile.
	 *
	 * @return the image representation of this tile
	 */
	public Image getTileImage()
	{
		return ImageUtilities.getImageForTile(tileData);
	}

	/**
	 * Returns a string representation of this Tile
	 *
	 * @return string representation of the tile
	 */
	@Override
	public String toString()
	{
		return "Tile: CRC: " + crcValue + ", compressedTile: " + compressedTile +
			", tileData: " + tileData + ", tileNumber: " + tileNumber +
			", tileLoc: " + tileLoc;
	}
}
