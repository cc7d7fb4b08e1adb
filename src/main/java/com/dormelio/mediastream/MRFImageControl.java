package com.dormelio.mediastream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An image feed's control event: code 1 sets the image size, code 2 asks for a repaint.
 * <p>
 * Record type 4; its data is written as: short feedIndex, short width, short height, byte code, long time.
 */
public class MRFImageControl extends MRFRecord
{
    public static final byte TYPE = 4;

    private short feedIndex;
    private short width;
    private short height;
    private byte code;
    private long time;

    public MRFImageControl(short feedIndex, short width, short height, byte code, long time)
    {
        this.feedIndex = feedIndex;
        this.width = width;
        this.height = height;
        this.code = code;
        this.time = time;
    }

    public byte getType()
    {
        return TYPE;
    }

    protected void writeData(DataOutputStream out) throws IOException
    {
        out.writeShort(feedIndex);
        out.writeShort(width);
        out.writeShort(height);
        out.writeByte(code);
        out.writeLong(time);
    }
}
