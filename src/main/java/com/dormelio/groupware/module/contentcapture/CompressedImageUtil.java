/*
 * Writes a rectangle of int pixels as one framed message: a marker byte, a four-byte big-endian
 * length, then the deflated x, y, width and height followed by the pixels.
 */
package com.dormelio.groupware.module.contentcapture;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

public class CompressedImageUtil
{
  public static final byte[] IMAGE = new byte[] {
    (byte) 0x00 };
  public static final boolean STATISTICS = false;

  public static void sendCompressedImage(
    int x,
    int y,
    int w,
    int h,
    int[] data,
    OutputStream dataOut,
    boolean reset) throws IOException
  {
    // An empty pixel array writes nothing at all.
    if (data.length > 0)
    {
      ByteArrayOutputStream deflated = new ByteArrayOutputStream();
      OutputStream dOut =
        new BufferedOutputStream(new DeflaterOutputStream(deflated));

      sendInt(dOut, x);
      sendInt(dOut, y);
      // A reset is signalled by sending the width negated.
      sendInt(dOut, (reset) ? -w : w);
      sendInt(dOut, h);
      sendInts(dOut, data);

      if (STATISTICS)
        System.out.println("data length: " + data.length * 4);
      // Closing flushes the buffer and finishes the deflate stream, so the byte array is complete
      // only after this call.
      dOut.close();
      byte[] bytes = deflated.toByteArray();

      dataOut.write(IMAGE);
      sendInt(dataOut, bytes.length);
      if (STATISTICS)
        System.out.println("compressed data length: " + bytes.length);
      dataOut.write(bytes);
      dataOut.flush();
    }
  }

  /**
   * Big-endian, so 258 is written as 00 00 01 02.
   */
  private static void sendInt(OutputStream dOut, int value)
    throws IOException
  {
    byte[] bytes = new byte[4];
    bytes[0] = (byte) (0xff & value >> 24);
    bytes[1] = (byte) (0xff & value >> 16);
    bytes[2] = (byte) (0xff & value >> 8);
    bytes[3] = (byte) (0xff & value >> 0);
    dOut.write(bytes);

  }

  private static void sendInts(OutputStream dOut, int[] values)
    throws IOException
  {
    byte[] bytes = new byte[values.length * 4];
    int index = 0;
    for (int i = 0; i < values.length; i++)
    {
      int value = values[i];
      bytes[index++] = (byte) (0xff & value >> 24);
      bytes[index++] = (byte) (0xff & value >> 16);
      bytes[index++] = (byte) (0xff & value >> 8);
      bytes[index++] = (byte) (0xff & value >> 0);
    }
    dOut.write(bytes);
  }
}
