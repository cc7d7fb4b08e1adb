package com.dormelio.mediastream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Tiles copied from the first tile number to the others.
 * <p>
 * Record type 5; its data is written as: short feedIndex, short[] tiles, long time.
 */
public class MRFDuplicateTiles extends MRFRecord
{
    public static final byte TYPE = 5;

    private short feedIndex;
    private short[] tiles;
    private long time;

    public MRFDuplicateTiles(short feedIndex, short[] tiles, long time)
    {
        this.feedIndex = feedIndex;
        this.tiles = tiles;
        this.time = time;
    }

    public byte getType()
    {
        return TYPE;
    }

    protected void writeData(DataOutputStream out) throws IOException
    {
        out.writeShort(feedIndex);
        out.writeShort(tiles.length);
        for (int i = 0; i < tiles.length; i++)
            out.writeShort(tiles[i]);
        out.writeLong(time);
    }
}
