package com.dormelio.util.crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream than can generate a secure hash on data written
 * to the stream. This class will work with any implementation of
 * the SecureHash interface.
 */
public class HashedOutputStream extends FilterOutputStream
{
    private SecureHash hash = null;
    private byte[] buffer = new byte[1];

    /**
     * Create a new HashedOutputStream instance.
     *
     * @param out the output stream to wrap.
     * @param h   the SecureHash implementation to use.
     */
    public HashedOutputStream(OutputStream out, SecureHash h)
    {
        super(out);
        hash = h;
    }

    /**
     * Update the hash with the given data and write the byte to the
     * output stream.
     *
     * @param b the byte to write.
     *
     * @throws java.io.IOException propagated from the wrapped stream.
     */
    public void write(int b) throws IOException
    {
        buffer[0] = (byte)(b & 0xFF);
        hash.process(buffer);
        out.write(b);
    }

    /**
     * Update the hash with the given data and write the data into the
     * output stream. Implemented as:
     *
     * <pre>
     *      if ((off | len | (b.length - (len + off)) | (off + len)) < 0)
     *          throw new IndexOutOfBoundsException();
     *      hash.process(b, off, len);
     *      out.write(b, off, len);
     * </pre>
     *
     * @param b the buffer of bytes to write to the stream.
     * @param off the index of the first byte to write.
     * @param len the number of bytes to write.
     *
     * @throws java.io.IOException propagated from the wrapped
     *   stream.
     */
    public void write(byte[] b, int off, int len) throws IOException
    {
        if ((off | len | (b.length - (len + off)) | (off + len)) < 0)
            throw new IndexOutOfBoundsException();

        hash.process(b, off, len);
        out.write(b, off, len);
    }

    /**
     * Return the hash of the bytes written.
     *
     * @return the hash of the bytes written.
     */
    public byte[] getHash()
    {
        return hash.hash();
    }

    /**
     * Return the bit length of the hash.
     * 
     * @return the bit length of the hash.
     */
    public int getHashBitLength()
    {
        return hash.hashBitLength();
    }

    /**
     * Return the byte length of the hash provided by this instance.
     *
     * @return the byte length of the hash provided by this instance.
     */
    public int getHashByteLength()
    {
        return hash.hashByteLength();
    }
}
