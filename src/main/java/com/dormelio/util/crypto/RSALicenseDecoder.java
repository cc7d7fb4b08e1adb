package com.dormelio.util.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Input stream that recovers a license key block with the RSA public key
 * embedded in the licensed application.
 * <p>
 * The encrypted block is a sequence of cipher blocks, each as long as the
 * modulus in bytes. Each block is turned back into its plain block with the
 * public exponent and modulus (<code>m = c<sup>e</sup> mod n</code>). A plain
 * block, written at the full modulus length, is laid out as
 * <blockquote><pre>
 * FORMAT   1 byte   key block format (1 or 2), the same in every block
 * LENGTH   1 byte   count of data bytes that follow (1 to modulus length - 2)
 * DATA     n bytes  the next part of the key structure
 * (rest)            filler up to the modulus length
 * </pre></blockquote>
 * The stream returns the data parts in block order. A block that does not
 * decode to this layout means the key was not issued for this public key or
 * has been changed, and the constructor throws an <code>IOException</code>.
 */
public class RSALicenseDecoder extends InputStream
{
  private static final byte FORMAT_V1 = 1;
  private static final byte FORMAT_V2 = 2;

  private byte[] data;
  private int pos = 0;
  private byte format;

  /**
   * Create a decoder for the given encrypted key block.
   *
   * @param block the encrypted key block
   * @param exponent the public exponent
   * @param modulus the modulus
   *
   * @exception IOException if the block cannot be decoded with this key
   */
  public RSALicenseDecoder(byte[] block, BigInteger exponent, BigInteger modulus)
    throws IOException
  {
    int size = (modulus.bitLength() + 7) / 8;
    if (block.length == 0 || block.length % size != 0)
      throw new IOException("The license key has been tampered with.");

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] cipher = new byte[size];
    for (int off = 0; off < block.length; off += size)
    {
      System.arraycopy(block, off, cipher, 0, size);
      BigInteger c = new BigInteger(1, cipher);
      if (c.compareTo(modulus) >= 0)
        throw new IOException("The license key has been tampered with.");
      byte[] plain = toFixedLength(c.modPow(exponent, modulus), size);

      byte blockFormat = plain[0];
      int len = plain[1] & 0xFF;
      if ((blockFormat != FORMAT_V1 && blockFormat != FORMAT_V2) ||
          (off > 0 && blockFormat != format) ||
          len < 1 || len > size - 2)
        throw new IOException("The license key has been tampered with.");
      format = blockFormat;
      out.write(plain, 2, len);
    }
    data = out.toByteArray();
  }

  /**
   * Return the key block format found in the decoded blocks.
   *
   * @return the format
   */
  public byte getFormat()
  {
    return format;
  }

  public int read()
  {
    if (pos >= data.length)
      return -1;
    return data[pos++] & 0xFF;
  }

  /**
   * Return the value as a big-endian array of exactly <code>size</code>
   * bytes.
   */
  private static byte[] toFixedLength(BigInteger value, int size)
  {
    byte[] raw = value.toByteArray();
    byte[] result = new byte[size];
    // toByteArray may carry a leading sign byte, or be shorter than size.
    int n = Math.min(raw.length, size);
    System.arraycopy(raw, raw.length - n, result, size - n, n);
    return result;
  }
}
