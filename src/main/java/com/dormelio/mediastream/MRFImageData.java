package com.dormelio.mediastream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One compressed 16 x 16 image tile of a feed.
 * <p>
 * Record type 3; its data is written as: short feedIndex, short tileNumber, byte[] data, long time.
 */
public class MRFImageData extends MRFRecord
{
    public static final byte TYPE = 3;

    private short feedIndex;
    private short tileNumber;
    private byte[] data;
    private long time;

    public MRFImageData(short feedIndex, short tileNumber, byte[] data, long time)
    {
        this.feedIndex = feedIndex;
        this.tileNumber = tileNumber;
        this.data = data;
        this.time = time;
    }

    public byte getType()
    {
        return TYPE;
    }

    protected void writeData(DataOutputStream out) throws IOException
    {
        out.writeShort(feedIndex);
        out.writeShort(tileNumber);
        out.writeInt(data.length);
        out.write(data);
        out.writeLong(time);
    }
}
