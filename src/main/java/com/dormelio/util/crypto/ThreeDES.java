package com.dormelio.util.crypto;

/**
 * The triple DES block cipher (DES-EDE, 64-bit blocks, 24-byte keys),
 * computed by the JDK.
 */
public class ThreeDES extends JdkBlkCipher
{
    public ThreeDES()
    {
        super("ThreeDES", "DESede", 24);
    }
}
