package com.dormelio.lm;

/**
 * Encoding helpers for license manager messages.
 */
public class LMIO
{
  private LMIO()
  {
  }

  /**
   * Return the number of bytes <code>DataOutputStream.writeUTF</code> writes
   * for the given string: the two-byte length followed by the string in
   * modified UTF-8.
   *
   * @param s the string to measure
   *
   * @return the encoded length in bytes
   */
  public static int UTFLength(String s)
  {
    int len = 2;
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      // Modified UTF-8 writes NUL in two bytes, like the other characters up to 0x7FF.
      if (c >= 0x0001 && c <= 0x007F)
        len += 1;
      else if (c <= 0x07FF)
        len += 2;
      else
        len += 3;
    }
    return len;
  }
}
