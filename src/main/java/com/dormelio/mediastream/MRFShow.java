package com.dormelio.mediastream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A feed shown or hidden.
 * <p>
 * Record type 9; its data is written as: short feedIndex, boolean visible, long time.
 */
public class MRFShow extends MRFRecord
{
    public static final byte TYPE = 9;

    private short feedIndex;
    private boolean visible;
    private long time;

    public MRFShow(short feedIndex, boolean visible, long time)
    {
        this.feedIndex = feedIndex;
        this.visible = visible;
        this.time = time;
    }

    public byte getType()
    {
        return TYPE;
    }

    protected void writeData(DataOutputStream out) throws IOException
    {
        out.writeShort(feedIndex);
        out.writeBoolean(visible);
        out.writeLong(time);
    }
}
