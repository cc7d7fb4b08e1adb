package com.dormelio.lm;

/**
 * An exception signalling that a seat reservation was made in the wrong
 * service mode.
 */
public class LMModeException
  extends LMException
{
  /**
   * Create a new <code>LMModeException</code> exception.
   *
   * @param lic the license target name
   * @param mode the current service mode
   */
  public LMModeException(final String lic, final byte mode)
  {
    // The mode byte is stored in the limit field; getMode and read both narrow it back to a byte.
    super(FAIL_INVALID_MODE, lic, mode);
  }

  /**
   * Return the current service mode that is not valid in the current context.
   *
   * @return the current service mode
   */
  public byte getMode()
  {
    return (byte) getLimit();
  }

  public String getMessage()
  {
    // The mode is shown as a number through getIntLimit.
    return i18n.getString(StringsProperties.LMMODEEXCEPTION_MSG, getArg(),
      getIntLimit());
  }
}
