package com.dormelio.lm;

/**
 * An exception signaling that a license entitlement limit for licenses or
 * seats has been exceeded.
 */
public class LMLimitException
  extends LMException
{
  /**
   * Create a new <code>LMLimitException</code> for the default partition.
   *
   * @param limit the entitlement limit
   */
  public LMLimitException(final int limit)
  {
    // The null argument is stored as an empty string, so getPartition returns "" for license
    // limits.
    super(FAIL_LICENSE_LIMIT, null, limit);
  }

  /**
   * Create a new <code>LMLimitException</code> for the given partition.
   *
   * @param part the partition whose limit was exceeded
   * @param limit the entitlement limit
   */
  public LMLimitException(final String part, final int limit)
  {
    super(FAIL_PARTITION_LIMIT, part, limit);
  }

  /**
   * Return true if this exception signals an exceeded partition limit; return
   * false if it signals an exceeded license limit.
   *
   * @return true if this exception signals an exceeded partition limit
   */
  public boolean isPartitionLimit()
  {
    // Only the reason code, not the argument, tells a partition limit from a license limit.
    return getReason() == FAIL_PARTITION_LIMIT;
  }

  /**
   * Return the partition whose limit was exceeded.  If
   * <code>isPartitionLimit()</code> returns false, this returns an empty
   * string.
   *
   * @return the partition whose limit was exceeded
   */
  public String getPartition()
  {
    return getArg();
  }

  public String getMessage()
  {
    if (isPartitionLimit())
    {
      // A partition limit with an empty name gets the default-partition message; license limits
      // never reach this branch.
      if (getArg().equals(""))
        return i18n.getString(StringsProperties.LMLIMITEXCEPTION_DFT, getIntLimit());
      else
        return i18n.getString(StringsProperties.LMLIMITEXCEPTION_PART, getArg(), getIntLimit());
    }
    else
      return i18n.getString(StringsProperties.LMLIMITEXCEPTION_LIC, getIntLimit());
  }
}
