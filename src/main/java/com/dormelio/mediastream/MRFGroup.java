package com.dormelio.mediastream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A group event: action 1 create, 2 delete, 3 rename.
 * <p>
 * Record type 12; its data is written as: String groupName, short groupId, String oldGroupName, short oldGroupId, byte action, long time.
 */
public class MRFGroup extends MRFRecord
{
    public static final byte TYPE = 12;

    private String groupName;
    private short groupId;
    private String oldGroupName;
    private short oldGroupId;
    private byte action;
    private long time;

    public MRFGroup(String groupName, short groupId, String oldGroupName, short oldGroupId, byte action, long time)
    {
        this.groupName = groupName;
        this.groupId = groupId;
        this.oldGroupName = oldGroupName;
        this.oldGroupId = oldGroupId;
        this.action = action;
        this.time = time;
    }

    public byte getType()
    {
        return TYPE;
    }

    protected void writeData(DataOutputStream out) throws IOException
    {
        out.writeUTF(groupName);
        out.writeShort(groupId);
        out.writeUTF(oldGroupName);
        out.writeShort(oldGroupId);
        out.writeByte(action);
        out.writeLong(time);
    }
}
