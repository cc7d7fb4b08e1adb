package com.dormelio.mediastream.imageprocessing;

/**
 * The deflated form of one 16 x 16 image tile, as ImageUtilities.compressTileData makes it.
 */
public class CompressedTile
{
	private byte[] compressedTile;

	public CompressedTile(byte[] compressedTile)
	{
		this.compressedTile = compressedTile;
	}

	/**
	 * @return the deflated planar tile bytes (alpha, red, green, blue planes of 256 bytes each)
	 */
	public byte[] getCompressedTile()
	{
		return compressedTile;
	}

	public String toString()
	{
		return "CompressedTile: " + compressedTile.length + " bytes";
	}
}
