package com.dormelio.util;

import java.io.IOException;

/**
 * Base64 decoding of text blocks such as license keys.
 */
public class Base64
{
  private Base64()
  {
  }

  /**
   * Decode a Base64 string (standard alphabet, with or without padding,
   * line breaks and other whitespace ignored).
   *
   * @param s the encoded text
   *
   * @return the decoded bytes
   *
   * @exception IOException if the text is not valid Base64
   */
  public static byte[] decode(String s)
    throws IOException
  {
    StringBuilder buf = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (! Character.isWhitespace(c))
        buf.append(c);
    }
    try
    {
      return java.util.Base64.getDecoder().decode(buf.toString());
    }
    catch (IllegalArgumentException ex)
    {
      throw new IOException("Invalid Base64 data: " + ex.getMessage());
    }
  }
}
