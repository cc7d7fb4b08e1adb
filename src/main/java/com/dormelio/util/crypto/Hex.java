package com.dormelio.util.crypto;

/**
 * A quick little class for converting binary to a hex string.
 */
public class Hex
{
    /**
     * String containing the hex digit characters.
     */
    private final static String HEX = "0123456789abcdef";

    /**
     * Private constructor prevents instantiation.
     */
    private Hex()
    {
    }

    /**
     * Return a short in byte hex format (big endian, base 16).
     *
     * @param v the short to convert.
     *
     * @return the byte hex string.
     */
    public static String toString(short v)
    {
        StringBuffer buf = new StringBuffer();

        for (int i = 1; i >= 0; i--) {
            byte b = (byte)(v >> (8 * i) & 0xFF);
            buf.append(toString(b));
        }

        return buf.toString();
    }

    /**
     * Return an int in byte hex format (big endian, base 16).
     *
     * @param v the integer to convert.
     *
     * @return the byte hex string.
     */
    public static String toString(int v)
    {
        StringBuffer buf = new StringBuffer();

        for (int i = 3; i >= 0; i--) {
            byte b = (byte)(v >> (8 * i) & 0xFF);
            buf.append(toString(b));
        }

        return buf.toString();
    }

    /**
     * Return a long in byte hex format (big endian, base 16).
     *
     * @param v the long to convert.
     *
     * @return the byte hex string.
     */
    public static String toString(long v)
    {
        StringBuffer buf = new StringBuffer();

        for (int i = 7; i >= 0; i--) {
            byte b = (byte)(v >> (8 * i) & 0xFF);
            buf.append(toString(b));
        }

        return buf.toString();
    }

    /**
     * Return a byte in hex format (base 16).
     *
     * @return the hex string.
     */
    public static String toString(byte v)
    {
        int l = v & 0xF;
        int u = (v >> 4) & 0xF;

        return HEX.substring(u, u + 1) + HEX.substring(l, l + 1);
    }

    /**
     * Return a byte array in hex format (base 16).
     *
     * @return the hex string.
     */
    public static String toString(byte[] v)
    {
        return toString(v, 0, v.length);
    }

    /**
     * Return a subset of a byte array in hex format (base 16).
     *
     * @return the hex string.
     */
    public static String toString(byte[] v, int o, int l)
    {
        StringBuffer buf = new StringBuffer();

        for (int i = o; i < o + l; i++)
            buf.append(toString(v[i]));

        return buf.toString();
    }
}
