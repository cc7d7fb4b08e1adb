package com.dormelio.mediastream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A participant that joined (added) or left.
 * <p>
 * Record type 11; its data is written as: String name, short address, String displayName, short groupId, boolean added, long time.
 */
public class MRFClient extends MRFRecord
{
    public static final byte TYPE = 11;

    private String name;
    private short address;
    private String displayName;
    private short groupId;
    private boolean added;
    private long time;

    public MRFClient(String name, short address, String displayName, short groupId, boolean added, long time)
    {
        this.name = name;
        this.address = address;
        this.displayName = displayName;
        this.groupId = groupId;
        this.added = added;
        this.time = time;
    }

    public byte getType()
    {
        return TYPE;
    }

    protected void writeData(DataOutputStream out) throws IOException
    {
        out.writeUTF(name);
        out.writeShort(address);
        out.writeUTF(displayName);
        out.writeShort(groupId);
        out.writeBoolean(added);
        out.writeLong(time);
    }
}
