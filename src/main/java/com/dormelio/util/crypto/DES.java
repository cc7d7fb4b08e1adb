package com.dormelio.util.crypto;

/**
 * The DES block cipher (64-bit blocks, 8-byte keys), computed by the JDK.
 */
public class DES extends JdkBlkCipher
{
    public DES()
    {
        super("DES", "DES", 8);
    }
}
