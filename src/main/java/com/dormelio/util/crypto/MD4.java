package com.dormelio.util.crypto;

/**
 * A secure hash implementation using the MD4 Message Digest
 * algorithm.
 */
public class MD4 implements SecureHash
{
    interface RoundFunc {
        int exec(int a, int b, int c, int d, int k, int s);
    }

    /**
     * Round 1 MD4 algorithm transformation.
     */
    private class Round1 implements RoundFunc
    {
        public int exec(int a, int b, int c, int d, int k, int s)
        {
            return rotl(a + F(b, c, d) + k, s);
        }
    }

    /**
     * Round 2 MD4 algorithm transformation.
     */
    private class Round2 implements RoundFunc
    {
        public int exec(int a, int b, int c, int d, int k, int s)
        {
            return rotl(a + G(b, c, d) + k + 0x5A827999, s);
        }
    }

    /**
     * Round 3 MD4 algorithm transformation.
     */
    private class Round3 implements RoundFunc
    {
        public int exec(int a, int b, int c, int d, int k, int s)
        {
            return rotl(a + H(b, c, d) + k + 0x6ED9EBA1, s);
        }
    }

    /**
     * The padding array used by MD4 to pad any missing bits at the end of
     * the source input stream.
     */
    private static final byte[] PAD = new byte[] {
        (byte)0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00,       0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00,       0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00,       0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00,       0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00,       0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00,       0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00,       0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    /**
     * MD4 rotations for round 1 - make a single rotating list, use
     * asynchronous rotation mod 4.
     */
    private static final int[] SHIFT1 = new int[] {
        3, 7, 11, 19,          // Modded 0 round
        3, 7, 11, 19,          // Modded 1 round
        3, 7, 11, 19,          // Modded 2 round
        3, 7, 11, 19           // Modded 3 round
    };

    /**
     * MD4 rotations for round 2 - make a single rotating list, use
     * asynchronous rotation mod 4.
     */
    private static final int[] SHIFT2 = new int[] {
        3, 5, 9, 13,           // Modded 0 round
        3, 5, 9, 13,           // Modded 1 round
        3, 5, 9, 13,           // Modded 2 round
        3, 5, 9, 13            // Modded 3 round
    };

    /**
     * MD4 rotations for round 3 - make a single rotating list, use
     * asynchronous rotation mod 4.
     */
    private static final int[] SHIFT3 = new int[] {
        3, 9, 11, 15,          // Modded 0 round
        3, 9, 11, 15,          // Modded 1 round
        3, 9, 11, 15,          // Modded 2 round
        3, 9, 11, 15           // Modded 3 round
    };

    /**
     * Sequence offsets for round 1.
     */
    private static final int[] SEQ1 = new int[] {
        0,  1,  2,  3,
        4,  5,  6,  7,
        8,  9,  10, 11,
        12, 13, 14, 15
    };

    /**
     * Sequence offsets for round 2.
     */
    private static final int[] SEQ2 = new int[] {
        0, 4, 8, 12,
        1, 5, 9, 13,
        2, 6, 10, 14,
        3, 7, 11, 15
    };

    /**
     * Sequence offsets for round 3.
     */
    private static final int[] SEQ3 = new int[] {
        0, 8, 4, 12,
        2, 10, 6, 14,
        1, 9, 5, 13,
        3, 11, 7, 15
    };

    private int A = 0x67452301;
    private int B = 0xEFCDAB89;
    private int C = 0x98BADCFE;
    private int D = 0x10325476;

    private long total = 0;
    private int[] buf = new int[16];
    private int word = 0;
    private int shift = 0;

    private RoundFunc FF = new Round1();
    private RoundFunc GG = new Round2();
    private RoundFunc HH = new Round3();

    /**
     * Create and initialize a new MD4 instance.
     */
    public MD4()
    {
        for (int i = 0; i < buf.length; i++)
            buf[i] = 0;
    }

    /**
     * Return the name of this particular algorithm.
     *
     * @return the name of this particular algorithm.
     */
    public String getName()
    {
        return "MD4";
    }

    /**
     * Resets the MD4 algorithm to its initial state.
     */
    public void reset()
    {
        A = 0x67452301;
        B = 0xEFCDAB89;
        C = 0x98BADCFE;
        D = 0x10325476;

        total = 0;
        word = 0;
        shift = 0;

        for (int i = 0; i < buf.length; i++)
            buf[i] = 0;
    }

    /**
     * Process the abstract object's byte array. The results can then be
     * fetched from the {@link #hash()} method. Once the hash value is
     * retrieved, the object is re-initialized. Adding data to be processed
     * is accomplished using a series of successive process method calls.
     *
     * @param data the byte array that contains the data to be processed.
     */
    public void process(byte[] data)
    {
        doProcess(data, 0, data.length, true);
    }

    /**
     * Process the abstract object's byte array. The results can then be
     * fetched from the {@link #hash()} method. Once the hash value is
     * retrieved, the object is re-initialized. Adding data to be processed
     * is accomplished using a series of successive process method calls.
     *
     * @param data the byte array that contains the data to be processed.
     * @param off the index of the first byte to process.
     * @param len the number of bytes to process.
     */
    public void process(byte[] data, int off, int len)
    {
        doProcess(data, off, len, true);
    }

    /**
     * Performs the final computation of the MD4 algorithm. This does some
     * computation on the trailing chunk that was not a padded event and
     * then returns the hash value.
     *
     * @return the final 16 byte hash computed by performing a final
     *         computation of the MD4 algorithm.
     */
    public byte[] hash()
    {
        pad();

        byte[] hash = new byte[16];
        writeInt(A, hash, 0);
        writeInt(B, hash, 4);
        writeInt(C, hash, 8);
        writeInt(D, hash, 12);

        reset();

        return hash;
    }

    /**
     * Return the byte length of the hash provided by this instance.
     * @return the byte length of the hash provided by this instance.
     */
    public int hashByteLength()
    {
        return 16;
    }

    /**
     * Return the bit length of the hash provided by this instance.
     * @return the bit length of the hash provided by this instance.
     */
    public int hashBitLength()
    {
        return 128;
    }

    /**
     * MD4 128-bit transformation function F.
     */
    private int F(int X, int Y, int Z)
    {
        return (X & Y) | (~X & Z);
    }

    /**
     * MD4 128-bit transformation function G.
     */
    private int G(int X, int Y, int Z)
    {
        return (X & Y) | (X & Z) | (Y & Z);
    }

    /**
     * MD4 128-bit transformation function H.
     */
    private int H(int X, int Y, int Z)
    {
        return X ^ Y ^ Z;
    }

    private int rotl(int X, int N)
    {
        return (X << N) | (X >>> (32 - N));
    }

    /**
     * Do the MD4 compute frame - run the three MD4 rounds over the
     * current 16-word block and add the result into the state.
     */
    private void compute()
    {
        int AA = A;
        int BB = B;
        int CC = C;
        int DD = D;

        doRound(FF, SEQ1, SHIFT1);
        doRound(GG, SEQ2, SHIFT2);
        doRound(HH, SEQ3, SHIFT3);

        A += AA;
        B += BB;
        C += CC;
        D += DD;
    }

    private void dumpState(String prefix)
    {
        System.out.println(prefix + Hex.toString(A) + "," +
            Hex.toString(B) + "," + Hex.toString(C) + "," +
            Hex.toString(D));
    }

    private void doRound(RoundFunc func, int[] seq, int[] shifts)
    {
        for (int i = 0; i < 16; i++) {
            A = func.exec(A, B, C, D, buf[seq[i]], shifts[i]);
            D = func.exec(D, A, B, C, buf[seq[++i]], shifts[i]);
            C = func.exec(C, D, A, B, buf[seq[++i]], shifts[i]);
            B = func.exec(B, C, D, A, buf[seq[++i]], shifts[i]);
        }
    }

    private void doProcess(byte[] data, int off, int len, boolean count)
    {
        while (len > 0) {
            buf[word] |= (data[off++] & 0xFF) << shift;
            len--;

            shift += 8;
            if (shift == 32) {
                shift = 0;
                word++;
            }

            if (word == 16) {
                compute();

                for (int i = 0; i < buf.length; i++)
                    buf[i] = 0;

                word = 0;
            }

            if (count)
                total += 8;
        }
    }

    /**
     * Fill out the remaining MD4 block to the correct length and then add
     * the message length at the end.
     */
    private void pad()
    {
        // Compute the amount of padding required to get all the bits
        // to line up 64 bits short of a 512-bit boundary.
        int at = (int)(total % 512) / 8;
        int len;

        if (at < 56)
            len = 56 - at;
        else
            len = 120 - at;

        // Add in all the pad needed to get us to the size length bit
        // mark of 448 bits from the last 512 bit boundary.
        doProcess(PAD, 0, len, false);

        // Add in the length (64-bits).
        byte[] bits = new byte[8];

        for (int i = 0; i < bits.length; i++)
            bits[i] = (byte)(total >> (8 * i) & 0xFF);

        doProcess(bits, 0, bits.length, false);
    }

    /**
     * Copy a 32-bit integer into a byte array at a given offset. This
     * places the integer into the array in little-endian format.
     *
     * @param V   the integer to copy.
     * @param buf the buffer to copy the integer into.
     * @param off the offset at which to store the integer.
     */
    private void writeInt(int V, byte[] buf, int off)
    {
        for (int i = 0; i < 4; i++)
            buf[off + i] = (byte)((V >> (i * 8)) & 0xFF);
    }
}
