package com.dormelio.mediastream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Recording switched on (true) or off.
 * <p>
 * Record type 14; its data is written as: boolean recording, long time.
 */
public class MRFRecordingControl extends MRFRecord
{
    public static final byte TYPE = 14;

    private boolean recording;
    private long time;

    public MRFRecordingControl(boolean recording, long time)
    {
        this.recording = recording;
        this.time = time;
    }

    public byte getType()
    {
        return TYPE;
    }

    protected void writeData(DataOutputStream out) throws IOException
    {
        out.writeBoolean(recording);
        out.writeLong(time);
    }
}
