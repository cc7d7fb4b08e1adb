package com.dormelio.mediastream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A module that the recorded session offered.
 * <p>
 * Record type 1; its data is written as: String moduleName.
 */
public class MRFModule extends MRFRecord
{
    public static final byte TYPE = 1;

    private String moduleName;

    public MRFModule(String moduleName)
    {
        this.moduleName = moduleName;
    }

    public byte getType()
    {
        return TYPE;
    }

    protected void writeData(DataOutputStream out) throws IOException
    {
        out.writeUTF(moduleName);
    }
}
