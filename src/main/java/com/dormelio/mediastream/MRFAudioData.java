package com.dormelio.mediastream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One block of ECELP coded audio.
 * <p>
 * Record type 7; its data is written as: short feedIndex, byte[] data, short talker, long time.
 */
public class MRFAudioData extends MRFRecord
{
    public static final byte TYPE = 7;

    private short feedIndex;
    private byte[] data;
    private short talker;
    private long time;

    public MRFAudioData(short feedIndex, byte[] data, short talker, long time)
    {
        this.feedIndex = feedIndex;
        this.data = data;
        this.talker = talker;
        this.time = time;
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
        out.writeShort(talker);
        out.writeLong(time);
    }
}
