/*
 * Describes one font table by tag, checksum, offset and length, with optional in-memory bytes.
 * Non-null data from setData sets offset to -1 and length to the array length; null restores the
 * values given at construction.
 */
package org.icepdf.core.pobjects.fonts.nfont;

public class TableEntry
{

    public int tag;
    public int checksum;
    public int offset;
    private int originalOffset;
    public int length;
    private int originalLength;
    int index;
    byte[] data = null;

    TableEntry(int tag, int checksum, int offset, int length)
    {
        this.tag = tag;
        this.checksum = checksum;
        this.originalOffset = offset;
        this.offset = offset;
        this.originalLength = length;
        this.length = length;
        this.data = null;
    }

    /**
     * originalLength is -1 and originalOffset stays 0 here, so a later setData(null) leaves offset
     * 0 and length -1.
     */
    TableEntry(int tag, byte[] data)
    {
        this.tag = tag;
        this.originalLength = -1;
        setData(data);
    }

    public void setData(byte[] data)
    {
        if (data != null) {
            this.offset = -1;
            this.length = data.length;
        } else {
            this.offset = originalOffset;
            this.length = originalLength;
        }
        this.data = data;
    }

    @Override
    public String toString()
    {
        return b.i.a(tag) + " @ " + Integer.toHexString(offset) +
                                                " .. +" + length;
    }
}
