package com.dormelio.util;

import java.util.zip.Checksum;

/**
 * A rather weak hash calculator but fast hash calculator.  On the plus side,
 * it is very fast.
 */
public class QuickHash implements Checksum
{
    private long hash = 0L;

    public long getValue()
    {
        return hash;
    }

    public void reset()
    {
        hash = 0L;
    }

    public void update(int b)
    {
        // The value is added unmasked, unlike the array forms, which add b & 0xff; pass 0..255 to
        // get matching results.
        hash = hash * 31L + b;
    }

    public void update(byte[] b, int off, int len)
    {
        for (int ix = 0; ix < len; ix++)
        {
            // Masking makes byte 0x80 count as 128, not -128. Overflow wraps modulo 2^64. Bytes 01
            // 02 give 1 * 31 + 2 = 33.
            hash = hash * 31L + (b[off + ix] & 0xff);
        }
    }

    /**
     * This method is provided for byte arrays since it can be done in-line
     * by JIT versus method invocation on every count.  In other words,
     * this is a bit faster than calculating it with update() in a loop.
     *
     * @param b the array to hash.
     * @return the array's hashcode (long).
     */
    public static long hash(byte[] b)
    {
        return hash(b, 0, b.length);
    }

    /**
     * Use hash(byte[] b) as a hint to do this calculation inline.
     * 
     * @param b the byte array of interest.
     * @param off the offset to start at.
     * @param len the number of bytes to hash.
     * @return the computed value.
     */
    public static long hash(byte[] b, int off, int len)
    {
        // Starts from 0 like a new or reset instance, so the result equals update over the same
        // bytes. An empty range gives 0.
        long hash = 0L;
        for (int ix = off; ix < off + len; ix++)
        {
            hash = hash * 31L + (b[ix] & 0xff);
        }
        return hash;
    }

    public static void main(String[] args)
    {
        QuickHash hash = new QuickHash();
        StringBuilder buf = new StringBuilder();

        try
        {
            for (int ix = 0; ix < args.length; ix++)
            {
                // Keeps only the low byte, so "1ff" hashes as ff.
                int b = Integer.parseInt(args[ix], 16) & 0xff;

                hash.update(b);

                if (buf.length() > 0) buf.append(" ");
                if (b < 16) buf.append("0");
                buf.append(Integer.toHexString(b));
            }

            long val = hash.getValue();
            System.err.println("QuickHash (" + args.length + " bytes): " +
                               buf + " = " +
                               val + " = 0x" +
                               Long.toHexString(val));
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }
}
