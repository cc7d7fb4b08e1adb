package com.dormelio.mediastream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An index mark set by a module.
 * <p>
 * Record type 15; its data is written as: String moduleName, String kind, String detail, long time.
 */
public class MRFIndexMark extends MRFRecord
{
    public static final byte TYPE = 15;

    private String moduleName;
    private String kind;
    private String detail;
    private long time;

    public MRFIndexMark(String moduleName, String kind, String detail, long time)
    {
        this.moduleName = moduleName;
        this.kind = kind;
        this.detail = detail;
        this.time = time;
    }

    public byte getType()
    {
        return TYPE;
    }

    protected void writeData(DataOutputStream out) throws IOException
    {
        out.writeUTF(moduleName);
        out.writeUTF(kind);
        out.writeUTF(detail);
        out.writeLong(time);
    }
}
