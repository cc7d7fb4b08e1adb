package com.dormelio.util.crypto;

/**
 * A block cipher: it encrypts and decrypts single blocks of
 * {@link #getBlockSize()} bytes with the key that was set. Chaining of
 * blocks is left to the caller. Instances are made by name through
 * {@link CryptoFactory#getCipher}.
 */
public interface BlkCipher
{
    /**
     * Return the name of the algorithm, for example "AES-128".
     *
     * @return the name of the algorithm.
     */
    public String getName();

    /**
     * @return the size of a block in bytes.
     */
    public int getBlockSize();

    /**
     * Set the key for the following encryptions and decryptions.
     *
     * @param key the key bytes.
     * @throws CryptoException if the key does not suit the algorithm.
     */
    public void setKey(byte[] key) throws CryptoException;

    /**
     * Encrypt one block.
     *
     * @param in     the plain text.
     * @param inOff  the index of the block in <code>in</code>.
     * @param out    the buffer for the cipher text.
     * @param outOff the index at which the cipher text is stored.
     * @throws CryptoException if no key is set.
     */
    public void encrypt(byte[] in, int inOff, byte[] out, int outOff)
        throws CryptoException;

    /**
     * Decrypt one block.
     *
     * @param in     the cipher text.
     * @param inOff  the index of the block in <code>in</code>.
     * @param out    the buffer for the plain text.
     * @param outOff the index at which the plain text is stored.
     * @throws CryptoException if no key is set.
     */
    public void decrypt(byte[] in, int inOff, byte[] out, int outOff)
        throws CryptoException;
}
