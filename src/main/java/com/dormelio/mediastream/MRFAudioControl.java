package com.dormelio.mediastream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The floor of an audio feed granted to or taken from a talker.
 * <p>
 * Record type 8; its data is written as: short feedIndex, boolean granted, short talker, long time.
 */
public class MRFAudioControl extends MRFRecord
{
    public static final byte TYPE = 8;

    private short feedIndex;
    private boolean granted;
    private short talker;
    private long time;

    public MRFAudioControl(short feedIndex, boolean granted, short talker, long time)
    {
        this.feedIndex = feedIndex;
        this.granted = granted;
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
        out.writeBoolean(granted);
        out.writeShort(talker);
        out.writeLong(time);
    }
}
