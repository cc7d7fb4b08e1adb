package com.dormelio.mediastream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Condition data of a feed; the first byte names the condition.
 * <p>
 * Record type 10; its data is written as: short feedIndex, byte[] data.
 */
public class MRFConditionFeed extends MRFRecord
{
    public static final byte TYPE = 10;

    private short feedIndex;
    private byte[] data;

    public MRFConditionFeed(short feedIndex, byte[] data)
    {
        this.feedIndex = feedIndex;
        this.data = data;
    }

    public byte getType()
    {
        return TYPE;
    }

    protected void writeData(DataOutputStream out) throws IOException
    {
        out.writeShort(feedIndex);
        out.writeInt(data.length);
        out.write(data);
    }
}
