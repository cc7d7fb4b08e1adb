package com.dormelio.lm;

import java.util.Date;

/**
 * An exception signaling that a license has expired.
 */
public class LMExpiredException
  extends LMException
{
  private Date expiry;

  /**
   * Create a new <code>LMExpiredException</code> exception.
   *
   * @param lic the expired license target name
   * @param at the epiration time
   */
  public LMExpiredException(final String lic, final long at)
  {
    super(FAIL_LICENSE_EXPIRED, lic, at);
    // The limit field carries the expiry in milliseconds since the epoch; the Date is built once
    // here for getMessage and getExpiryTime.
    expiry = new Date(at);
  }

  /**
   * Return the expiry time of the expired license.
   *
   * @return the expiry time of the expired license
   */
  public Date getExpiryTime()
  {
    return expiry;
  }

  public String getMessage()
  {
    return i18n.getString(StringsProperties.LMEXPIREDEXCEPTION_MSG, getArg(),
      expiry.toString());
  }
}
