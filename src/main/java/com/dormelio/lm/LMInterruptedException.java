package com.dormelio.lm;

/**
 * An exception signaling that a license request was interrupted.
 */
public class LMInterruptedException
  extends LMException
{
  /**
   * Create a new <code>LMInterruptedException</code> exception.
   */
  public LMInterruptedException()
  {
    super(FAIL_INTERRUPTED, "", 0);
  }

  public String getMessage()
  {
    return i18n.getString(StringsProperties.LMINTERRUPTEDEXCEPTION_MSG);
  }
}
