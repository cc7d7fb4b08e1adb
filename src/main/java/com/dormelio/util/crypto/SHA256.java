package com.dormelio.util.crypto;

/**
 * The SHA-256 secure hash (256 bits), computed by the JDK.
 */
public class SHA256 extends JdkSecureHash
{
    public SHA256()
    {
        super("SHA256", "SHA-256");
    }
}
