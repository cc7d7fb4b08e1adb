package com.dormelio.lm;

/**
 * An exception signaling that a license partition name was not found in
 * the license.
 */
public class LMPartitionNameException
  extends LMException
{
  /**
   * Create a new <code>LMPartitionNameException</code> exception.
   *
   * @param part the unknown partition name
   */
  public LMPartitionNameException(final String part)
  {
    // The unknown name is the argument, so getPartitionName returns what was given, or an empty
    // string for null.
    super(FAIL_UNKNOWN_PARTITION, part, 0);
  }

  /**
   * Return the unknown partition name.
   *
   * @return the unknown partition name
   */
  public String getPartitionName()
  {
    return getArg();
  }

  public String getMessage()
  {
    return i18n.getString(StringsProperties.LMPARTITIONNAMEEXCEPTION_MSG, getArg());
  }
}
