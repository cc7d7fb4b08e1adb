package com.dormelio.mediastream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The session's name.
 * <p>
 * Record type 13; its data is written as: long time, String name.
 */
public class MRFSessionName extends MRFRecord
{
    public static final byte TYPE = 13;

    private long time;
    private String name;

    public MRFSessionName(long time, String name)
    {
        this.time = time;
        this.name = name;
    }

    public byte getType()
    {
        return TYPE;
    }

    protected void writeData(DataOutputStream out) throws IOException
    {
        out.writeLong(time);
        out.writeUTF(name);
    }
}
