package com.dormelio.mediastream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A feed that was recorded: later records name it by its index.
 * <p>
 * Record type 2; its data is written as: String feedName, short feedIndex, short moduleIndex, byte feedType.
 */
public class MRFFeed extends MRFRecord
{
    public static final byte TYPE = 2;

    private String feedName;
    private short feedIndex;
    private short moduleIndex;
    private byte feedType;

    public MRFFeed(String feedName, short feedIndex, short moduleIndex, byte feedType)
    {
        this.feedName = feedName;
        this.feedIndex = feedIndex;
        this.moduleIndex = moduleIndex;
        this.feedType = feedType;
    }

    public byte getType()
    {
        return TYPE;
    }

    protected void writeData(DataOutputStream out) throws IOException
    {
        out.writeUTF(feedName);
        out.writeShort(feedIndex);
        out.writeShort(moduleIndex);
        out.writeByte(feedType);
    }

    /**
     * The name a feed is chosen by in the recorder's -feeds list: the lower-case feed name with
     * everything but letters and digits left out, so "Whiteboard Screen" is "whiteboardscreen".
     */
    public static String getFeedsName(String feedName)
    {
        StringBuffer buf = new StringBuffer();
        String lower = feedName.toLowerCase();
        for (int i = 0; i < lower.length(); i++)
        {
            char c = lower.charAt(i);
            if (Character.isLetterOrDigit(c))
                buf.append(c);
        }
        return buf.toString();
    }
}
