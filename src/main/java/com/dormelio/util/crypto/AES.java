package com.dormelio.util.crypto;

/**
 * The AES block cipher (128-bit blocks), computed by the JDK. The key
 * size is 128 bits unless given: "AES-192" through the factory, or
 * <code>new AES(192)</code>.
 */
public class AES extends JdkBlkCipher
{
    /**
     * Create an AES cipher with 128-bit keys.
     */
    public AES()
    {
        this(128);
    }

    /**
     * Create an AES cipher.
     *
     * @param keyBits the key size: 128, 192 or 256.
     * @throws IllegalArgumentException for any other key size.
     */
    public AES(int keyBits)
    {
        super("AES-" + check(keyBits), "AES", keyBits / 8);
    }

    private static int check(int keyBits)
    {
        if (keyBits != 128 && keyBits != 192 && keyBits != 256)
            throw new IllegalArgumentException("AES has no " + keyBits + "-bit keys.");
        return keyBits;
    }
}
