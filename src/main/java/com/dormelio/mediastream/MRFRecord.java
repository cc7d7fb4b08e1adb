package com.dormelio.mediastream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One record of a recording: MRFile writes its type byte, the length of its data (int) and the
 * data.
 */
public abstract class MRFRecord
{
    public abstract byte getType();

    protected abstract void writeData(DataOutputStream out) throws IOException;
}
