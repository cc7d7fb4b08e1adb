package com.dormelio.util.crypto;

/**
 * The MD5 secure hash (128 bits), computed by the JDK.
 */
public class MD5 extends JdkSecureHash
{
    public MD5()
    {
        super("MD5", "MD5");
    }
}
