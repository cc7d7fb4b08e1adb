package com.dormelio.util.crypto;

/**
 * A secure hash (message digest) algorithm. Data is fed in with the
 * process methods; {@link #hash()} returns the digest of everything fed
 * in since the last reset and resets the hash for the next message.
 * Instances are made by name through {@link CryptoFactory#getHash}.
 */
public interface SecureHash
{
    /**
     * Return the name of the algorithm, for example "MD4".
     *
     * @return the name of the algorithm.
     */
    public String getName();

    /**
     * Discard the data processed so far and start a new message.
     */
    public void reset();

    /**
     * Add all bytes of the array to the message.
     *
     * @param data the bytes to add.
     */
    public void process(byte[] data);

    /**
     * Add part of an array to the message.
     *
     * @param data the bytes to add.
     * @param off  the index of the first byte to add.
     * @param len  the number of bytes to add.
     */
    public void process(byte[] data, int off, int len);

    /**
     * Finish the message and return its hash. The hash is reset for the
     * next message.
     *
     * @return the hash of the message, {@link #hashByteLength()} bytes.
     */
    public byte[] hash();

    /**
     * @return the length of the hash in bytes.
     */
    public int hashByteLength();

    /**
     * @return the length of the hash in bits.
     */
    public int hashBitLength();
}
