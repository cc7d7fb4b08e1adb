package com.dormelio.mediastream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Text sent on a text feed.
 * <p>
 * Record type 6; its data is written as: short feedIndex, short author, long time, String text.
 */
public class MRFTextData extends MRFRecord
{
    public static final byte TYPE = 6;

    private short feedIndex;
    private short author;
    private long time;
    private String text;

    public MRFTextData(short feedIndex, short author, long time, String text)
    {
        this.feedIndex = feedIndex;
        this.author = author;
        this.time = time;
        this.text = text;
    }

    public byte getType()
    {
        return TYPE;
    }

    protected void writeData(DataOutputStream out) throws IOException
    {
        out.writeShort(feedIndex);
        out.writeShort(author);
        out.writeLong(time);
        out.writeUTF(text);
    }
}
