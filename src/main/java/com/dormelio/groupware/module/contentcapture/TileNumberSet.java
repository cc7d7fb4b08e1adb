package com.dormelio.groupware.module.contentcapture;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Data structure to represent a unique set of tile numbers and also maintain
 * a reference to a tile shared between the numbers in the set
 */
public class TileNumberSet
{
	private Tile tile;
	private HashSet tileNumberSet;

	/**
	 * The set starts with the tile's own number, so a new set is never empty.
	 */
	public TileNumberSet(Tile tile)
	{
		tileNumberSet = new HashSet();
		this.tile = tile;
		tileNumberSet.add(tile.getTileNumber());
	}

	public Tile getTile()
	{
		return tile;
	}

	public boolean isEmpty()
	{
		return tileNumberSet.isEmpty();
	}

	public boolean addTileNumber(Integer tileNumber)
	{
		return tileNumberSet.add(tileNumber);
	}

	/**
	 * Removing the last number empties the set but keeps the tile reference.
	 */
	public boolean removeTileNumber(Integer tileNumber)
	{
		return tileNumberSet.remove(tileNumber);
	}

	public Iterator iterator()
	{
		return tileNumberSet.iterator();
	}

	public int tileCount()
	{
		return tileNumberSet.size();
	}
}
