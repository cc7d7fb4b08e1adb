package com.dormelio.lm;

/**
 * An exception signaling invalid or incomplete limits were given for a new
 * license.
 */
public class LMInvalidLimitException
  extends LMException
{
  /**
   * Create a new <code>LMInvalidLimitException</code> exception.
   *
   * @param part  the partition without limits
   * @param limit the entitlement limit
   */
  public LMInvalidLimitException(final String part, final int limit)
  {
    // The int widens into the long limit field; getIntLimit narrows it back for the message.
    super(FAIL_INVALID_LIMITS, part, limit);
  }

  public String getMessage()
  {
    return i18n.getString(StringsProperties.LMINVALIDLIMITEXCEPTION_MSG,
      getArg(), getIntLimit());
  }
}
