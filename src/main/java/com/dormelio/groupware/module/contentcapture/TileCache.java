package com.dormelio.groupware.module.contentcapture;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * The tile cache encapsulates all the logic and synchronization required to
 * store tiles and their data.
 */
public class TileCache
{
	/** Debug flag for the tile cache. */
	public static final boolean DEBUG_TILE_CACHE = false;

	/** Maps the tile CRC to the tile number entry. */
	private Hashtable crcTileMap = new Hashtable();

	/** Maps the tile number to the complete tile information. */
	private HashMap tileMap = new HashMap();

	/**
	 * Add a new tile to the cache.
	 *
	 * @param tile the tile to add
	 */
	public synchronized void addTile(Tile tile)
	{
		// A tile with the same number and the same CRC is dropped and the existing tile kept. With
		// a different CRC, the old tile's number is first unlinked from its CRC entry.
		Tile oldTile = (Tile)tileMap.get(tile.getTileNumber());
		if (oldTile != null)
		{
			// if tile in the same location with the same CRC is attempted to be added- trash it.
			Integer oldCRC = oldTile.getTileCRC();
			boolean updateCRC = true;
			// An old tile without a CRC has no entry to unlink. The new tile simply replaces it in
			// tileMap below.
			if (oldCRC != null)
			{
				updateCRC = !oldCRC.equals(tile.getTileCRC());
				if (updateCRC == false)
				{
					return;
				}
				// CRC'S differ, but location is the same... we've got an overwrite.
				removeCRCEntry(oldCRC, tile.getTileNumber());
			}
		}

		// Tiles with equal CRCs share one entry. The tile must have a CRC, because Hashtable
		// throws NullPointerException on a null key.
		CRCMapEntry entry = (CRCMapEntry)crcTileMap.get(tile.getTileCRC());
		if (entry == null)
		{
			// no other entry of this nature yet: create a new entry
			entry = new CRCMapEntry(tile);
			// Only the first tile for a CRC, which becomes the entry's template, is compressed
			// here.
			tile.getCompressedTile();
			crcTileMap.put(tile.getTileCRC(), entry);
		}
		else
		{
			entry.addTile(tile);
		}
		tileMap.put(tile.getTileNumber(), tile);
	}

	/**
	 * Clears this cache.
	 *
	 */
	public synchronized void clear()
	{
		tileMap.clear();
		crcTileMap.clear();
	}

	/**
	 * Tests if the specified tile number is stored in the cache.
	 *
	 * @param tileNumber the tile number in question
	 *
	 * @return true if the tile number is stored, false if not
	 */
	public synchronized boolean contains(Integer tileNumber)
	{
		return tileMap.get(tileNumber) != null;
	}

	/**
	 * Returns the Tile object for the tile number, if stored.
	 *
	 * @param tileNumber the tile number for the Tile object in question
	 *
	 * @return the requested tile object.
	 */
	public synchronized Tile getTile(Integer tileNumber)
	{
		return (Tile)tileMap.get(tileNumber);
	}

	/**
	 * Retrieves an entire set of tile numbers for a given CRC value
	 */
	public synchronized Set getTileSet(Integer crc)
	{
		CRCMapEntry entry = (CRCMapEntry)crcTileMap.get(crc);
		if (entry == null)
		{
			return null;
		}
		// The entry's live set is returned, not a copy.
		return entry.tileNumberSet;
	}

	/**
	 * Remove the tile number from a tile entry when a new tile begins
	 * occupying the tile number -- decrease that tile's reference count
	 * and dispose as necessary. Remove all traces of the tile number
	 * from the tileMap.
	 *
	 * @param crc the CRC key to examine
	 * @param tileNumber the number of the tile to remove from the counter
	 */
	private synchronized void removeCRCEntry(Integer crc, Integer tileNumber)
	{
		if (crc != null)
		{
			CRCMapEntry entry = (CRCMapEntry)crcTileMap.get(crc);
			if (entry != null)
			{
				entry.removeTile(tileNumber);
				// The number leaves tileMap as well. The CRC entry is dropped once no tile number
				// refers to it.
				tileMap.remove(tileNumber);
				if (entry.isEmpty())
				{
					crcTileMap.remove(crc);
				}
			}
		}
	}

	/**
	 * Removes a tile from this cache. Because of the internal implementation
	 * the requested tile number that is linked to the tile is removed, but
	 * additional tile numbers may still point to the shared tile image data.
	 *
	 * @param tileNumber the tile number that points to the tile to remove
	 */
	public synchronized void removeTile(Integer tileNumber)
	{
		// Unknown tile numbers are ignored.
		Tile tile = (Tile)tileMap.get(tileNumber);
		if (tile == null)
		{
			return;
		}

		Integer crc = tile.getTileCRC();
		removeCRCEntry(crc, tileNumber);
	}


	/**
	 * Groups every tile number whose data has the same CRC, keeping the first such tile as the
	 * template.
	 */
	class CRCMapEntry
	{
		/** The initial capacity of the set used to hold tile numbers. */
		private static final int INITIAL_CAPACITY = 10;

		/** The load factor when the set will be reloaded. */
		private static final float LOAD_FACTOR = .75f;

		Tile tileTemplate;

		HashSet tileNumberSet;

		/**
		 * Largest set size seen since the set was last rebuilt.
		 */
		float peakEntries;

		public CRCMapEntry(Tile tileTemplate)
		{
			tileNumberSet = new HashSet(INITIAL_CAPACITY, LOAD_FACTOR);
			peakEntries = 0;
			synchronized (this)
			{
				// use a template with a valid tile number
				this.tileTemplate = tileTemplate;
				tileNumberSet.add(tileTemplate.getTileNumber());
			}
		}

		public Tile getTile()
		{
			return tileTemplate;
		}

		public boolean contains(Integer tileNumber)
		{
			synchronized (this)
			{
				return tileNumberSet.contains(tileNumber);
			}
		}

		public boolean isEmpty()
		{
			synchronized (this)
			{
				return tileNumberSet.isEmpty();
			}
		}

		public boolean addTile(Tile tile)
		{
			synchronized (this)
			{

				boolean b = tileNumberSet.add(tile.getTileNumber());
				if (tileNumberSet.size() > peakEntries)
				{
					peakEntries = tileNumberSet.size();
				}

				return b;
			}
		}

		public boolean removeTile(Integer tileNumber)
		{
			synchronized (this)
			{
				boolean b = tileNumberSet.remove(tileNumber);
				// The set is rebuilt once its size falls below three quarters of the peak, with
				// sizes under 10 counted as 10. For example, with a peak of 40, removing down to
				// 29 (below 30) rebuilds it and resets the peak to 29.
				if (Math.max(tileNumberSet.size(), INITIAL_CAPACITY) < (peakEntries * LOAD_FACTOR))
				{
					// set load factor dropped compared to a peak load factor
					// at the initial capacity: resize the set backing array
					tileNumberSet = new HashSet(tileNumberSet);
					peakEntries = tileNumberSet.size();
				}
				return b;
			}
		}
	}
}
