package com.dormelio.lm;

/**
 * An exception signaling an unexpected server error condition.
 */
public class LMServerException
  extends LMException
{
  /**
   * Create a new <code>LMServerException</code> exception.
   *
   * @param msg a server error message
   */
  public LMServerException(final String msg)
  {
    // The server's message text is the argument and appears inside the localized message.
    super(FAIL_SERVER_ERROR, msg, 0);
  }

  public String getMessage()
  {
    return i18n.getString(StringsProperties.LMSERVEREXCEPTION_MSG, getArg());
  }
}
