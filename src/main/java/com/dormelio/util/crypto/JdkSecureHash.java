package com.dormelio.util.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A SecureHash computed by one of the JDK's message digests.
 */
abstract class JdkSecureHash implements SecureHash
{
    private final String name;
    private final MessageDigest md;

    /**
     * @param name   the name returned by getName.
     * @param jdkAlg the JDK's name of the digest.
     */
    JdkSecureHash(String name, String jdkAlg)
    {
        this.name = name;
        try {
            md = MessageDigest.getInstance(jdkAlg);
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException("No " + jdkAlg + " message digest available.", ex);
        }
    }

    public String getName()
    {
        return name;
    }

    public void reset()
    {
        md.reset();
    }

    public void process(byte[] data)
    {
        md.update(data);
    }

    public void process(byte[] data, int off, int len)
    {
        md.update(data, off, len);
    }

    public byte[] hash()
    {
        return md.digest();
    }

    public int hashByteLength()
    {
        return md.getDigestLength();
    }

    public int hashBitLength()
    {
        return md.getDigestLength() * 8;
    }
}
