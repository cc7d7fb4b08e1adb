package com.dormelio.lm;

/**
 * An exception signaling that a license message exceeds the allowed size.
 */
public class LMMessageSizeException
  extends LMException
{
  /**
   * Create a new <code>LMMessageSizeException</code> exception.
   */
  public LMMessageSizeException()
  {
    super(FAIL_MESSAGE_SIZE, "", 0);
  }

  public String getMessage()
  {
    return i18n.getString(StringsProperties.LMMESSAGESIZEEXCEPTION_MSG);
  }
}
