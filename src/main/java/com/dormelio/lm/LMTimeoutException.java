package com.dormelio.lm;

/**
 * An exception signaling that the license server did not answer in time.
 */
public class LMTimeoutException
  extends LMException
{
  /**
   * Create a new <code>LMTimeoutException</code> exception.
   */
  public LMTimeoutException()
  {
    super(FAIL_TIMEOUT, "", 0);
  }

  public String getMessage()
  {
    return i18n.getString(StringsProperties.LMTIMEOUTEXCEPTION_MSG);
  }
}
