package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * The expiration date of a license key.
 * <p>
 * Encoded as an eight-byte time in milliseconds since the epoch; a time of
 * zero means the license does not expire.
 */
public class ExpiryDate
{
  private long time;

  private ExpiryDate(long time)
  {
    this.time = time;
  }

  /**
   * Read an expiry date from the given stream.
   *
   * @param istr the stream to read from
   *
   * @return the expiry date
   *
   * @exception IOException if the date cannot be read
   */
  public static ExpiryDate read(DataInputStream istr)
    throws IOException
  {
    return new ExpiryDate(istr.readLong());
  }

  /**
   * Return the expiry time in milliseconds since the epoch, or zero if the
   * license does not expire.
   *
   * @return the expiry time
   */
  public long getTime()
  {
    return time;
  }

  public String toString()
  {
    if (time == 0)
      return "never";
    return DateFormat.getDateInstance(DateFormat.LONG).format(new Date(time));
  }
}
