package com.dormelio.lm;

/**
 * An exception signaling that authentication failure on the LM client.  This
 * exception should indicate that the LMC was not started from a trusted
 * process, and therefor the sensitive requested operation could not be allowed
 * to be performed.
 */
public class LMAuthException
extends LMException
{
  /**
   * Create a new <code>LMAuthException</code> exception.
   */
  public LMAuthException(final String message)
  {
    // The message text is kept as the argument, so write and read carry it across and the
    // localized message shows it.
    super(FAIL_AUTH_FAILED, message, 0);
  }

  public String getMessage()
  {
    return i18n.getString(StringsProperties.LMAUTHEXCEPTION_MSG, getArg());
  }
}
